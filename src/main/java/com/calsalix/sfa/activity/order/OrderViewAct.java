/*
 * Shows one past order read-only: the order id from the launching intent selects one
 * HistoryOrderHead row, with storage and organization names joined in, to fill six text fields.
 * The matching HistoryOrderDetail rows, with product names joined in, go to OrderViewAdapter. All
 * database work runs once in onCreate on one helper, which is closed after the second query.
 */
package com.calsalix.sfa.activity.order;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

/**
 * 历史订单浏览
 */

public class OrderViewAct extends BaseActivity implements View.OnClickListener {

	private String tag = "OrderViewAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ordermain_orderview);

		findViewById(R.id.ordermain_orderview_btn_back).setOnClickListener(this);

		String order_id = getIntent().getStringExtra("order_id");

		Log.v(tag, "order_id:" + order_id);

		// Only an empty id skips both queries; a missing extra is null, passes this check, and
		// quote turns it into the text null.
		if (!"".equals(order_id)) {

			DatabaseHelper db = new DatabaseHelper(this, 0);
			// The shown total adds the discount quantity to the ordered one and treats a null
			// discount as 0, so 10 plus 2 shows 12. Both joins also match dms_id, so a code is
			// looked up only within the order's own dms_id.
			String sql = "select h.order_id,s.name,o.name,(h.tot_amount + ifnull(h.tot_disc_amount,0)) tot_amount,h.tot_money,h.comments from HistoryOrderHead h left join Organizations o on o.code=h.org_code and o.dms_id = h.dms_id left join Storage s on s.code=h.storage  and s.dms_id = h.dms_id where h.order_id=" + quote(order_id);
			Log.v(tag, sql);
			// The 6 matches the six selected columns, read below as data[0][0] to data[0][5]; only
			// the first row is used.
			String[][] data = db.query(sql, 6, 0, 0);
			if (data != null && data.length > 0) {
				((TextView) findViewById(R.id.ordermain_orderview_orderid)).setText(data[0][0]);
				((TextView) findViewById(R.id.ordermain_orderview_storage)).setText(data[0][1]);
				((TextView) findViewById(R.id.ordermain_orderview_organization)).setText(data[0][2]);
				((TextView) findViewById(R.id.ordermain_orderview_totamount)).setText(data[0][3]);
				((TextView) findViewById(R.id.ordermain_orderview_totmoney)).setText(data[0][4]);
				((TextView) findViewById(R.id.ordermain_orderview_memo)).setText(data[0][5]);
			} else {
				Log.i(sql, "fail to get the history order head");
			}

			// The seven columns come in the order OrderViewAdapter reads them, indexes 0 to 6.
			sql = "select p.name,h.prod_unit,h.piece_amount,h.case_amount,h.disc_unit,h.disc_piece_amount,h.disc_case_amount from HistoryOrderDetail h left join Product p on p.code=h.prod_code where order_id=" + quote(order_id) + ";";
			data = db.query(sql, 7, 0, 0);
			db.close();

			if (data != null) {
				((ListView) findViewById(R.id.ordermain_orderview_listview)).setAdapter(new OrderViewAdapter(this, data));
			} else {
				Log.i(sql, "fail to get the history order detail");
			}

		}

	}

	/**
	 * String.valueOf turns null into the text null, and sqlEscapeString wraps the value in single
	 * quotes and doubles any inner quote, so ab'c becomes 'ab''c'.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ordermain_orderview_btn_back:
			this.finish();
		}
	}

}
