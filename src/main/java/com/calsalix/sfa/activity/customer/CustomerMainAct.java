/*
 * Lists the customers of the stored DMS id from the local database, filtered by the search box,
 * and opens the customer form for a new or tapped customer. onResume and each text edit call
 * bindListView, which builds SQL from the search text, refills the shared custMap list in place
 * and notifies the adapter, then sets the two tab labels with the list size and a count of recent
 * add requests. The adapter holds the same list object, so the list must be changed in place and
 * never replaced.
 */
package com.calsalix.sfa.activity.customer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.activity.visit.ImageListView;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.CustomEditText;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class CustomerMainAct extends BaseActivity {
	
	/**
	 * Reassigned by each query method and closed at its end, so no connection stays open between
	 * calls.
	 */
	private DatabaseHelper mDbHelper = null;
	
	private CustomEditText et_cust_text = null;
	private Button btn_cust_back;
	private TextView customermain_tv_applying, customermain_tv_all;
	private LinearLayout btn_cust_add;
	private ListView listView;
	
	private CustomerMainActAdapter adapter;
	/**
	 * Shared by reference with the adapter: created once in onCreate, then only cleared and
	 * refilled.
	 */
	private ArrayList<HashMap<String, Object>> custMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Hide the title bar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.customermain);
		
		et_cust_text = (CustomEditText) this.findViewById(R.id.et_cust_text);
		btn_cust_back = (Button) this.findViewById(R.id.btn_cust_back);
		customermain_tv_all = (TextView) this.findViewById(R.id.customermain_tv_all);
		customermain_tv_applying = (TextView) this.findViewById(R.id.customermain_tv_applying);
		listView = (ImageListView) findViewById(R.id.cust_cust_lv);
		
		btn_cust_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				CustomerMainAct.this.finish();
			}
		});
		
		// Tapping the request-count label switches to the add-request list with a fade and
		// finishes this screen.
		customermain_tv_applying.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CustomerMainAct.this, CustomerAddListAct.class));
				CustomerMainAct.this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_fade_in, com.baidu.navisdk.R.anim.nsdk_anim_fade_out);
				CustomerMainAct.this.finish();
			}
		});
		
		final File fileCache = new File(getCacheDir() + "/image");
		
		TextView tv_cust_add = (TextView) findViewById(R.id.tv_cust_add);
		tv_cust_add.getPaint().setFakeBoldText(true);
		btn_cust_add = (LinearLayout) this.findViewById(R.id.btn_cust_add);
		
		// Accounts of type retex get no add button.
		if (DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("retex")) {
			btn_cust_add.setVisibility(View.GONE);
		}
		
		btn_cust_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Wipes the AddCustotmerInfo preferences and the image cache folder so a new form
				// starts without leftover draft data or photos.
				SharedPreferences permissionsharedata = getSharedPreferences("AddCustotmerInfo", MODE_PRIVATE);
				SharedPreferences.Editor isRunEditor = permissionsharedata.edit();
				isRunEditor.clear().commit();
				Common.deleteFolder(fileCache);
				
				Intent intent = new Intent(CustomerMainAct.this, CustomerAddAct2.class);
				// collection_type 1 opens the form for a new customer; a random id prefixed with
				// Unaudited_ serves as both cust_code and src_code of the new record.
				intent.putExtra("collection_type", "1");
				String temp = "Unaudited_" + UUID.randomUUID().toString();
				intent.putExtra("cust_code", temp);
				intent.putExtra("src_code", temp);
				startActivity(intent);
			}
		});
		
		et_cust_text.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Drawable dbEtLeft = getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_assist_progress);
				Drawable dbEtRight = getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
				// The right-hand drawable shows only while the box holds text; an empty box shows
				// the left icon alone.
				if (s.length() == 0) {
					et_cust_text.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft, null, null, null);
				} else {
					et_cust_text.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft, null, dbEtRight, null);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Each edit re-queries the database, and a toast is shown when nothing matches.
			public void afterTextChanged(Editable s) {
				bindListView();
				
				if(custMap.size() == 0)
					Common.toastSearchResult0info(CustomerMainAct.this);
			}
		});
		
		listView = (ImageListView) findViewById(R.id.cust_cust_lv);
		custMap = new ArrayList<HashMap<String, Object>>();
		adapter = new CustomerMainActAdapter(this, custMap);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(CustomerMainAct.this, CustomerAddAct2.class);
				// collection_type 2 opens an existing customer; arg2 is the row position, which
				// equals the index in custMap because the adapter serves that list directly.
				intent.putExtra("collection_type", "2");
				intent.putExtra("cust_code", custMap.get(arg2).get("code").toString());
				intent.putExtra("src_code", custMap.get(arg2).get("src_code").toString());
				startActivity(intent);
			}
		});
	}

	private void bindListView() {
		getCust(this.getQuerySql());
		// Set after getCust, so the label counts the list just loaded.
		customermain_tv_all.setText("所有门店(" + custMap.size() + ")");
		customermain_tv_applying.setText("申请中的门店(" + getMobileAddCustCount() + ")");
	}
	
	/**
	 * Joins each customer to the latest HistoryCustomerAdd row of its src_code, found by an inner
	 * join on the maximum update_time. checking is Y when that row has flag 0, and only then do
	 * the checking_* columns carry its name, address and photo; otherwise they are empty strings.
	 * suspend is Y when class2 equals class3. Rows are limited to the stored DMSID and ordered by
	 * code.
	 */
	private String getQuerySql() {
		String selectSQL = "select c.code,c.name,ifnull(c.address1,'') as address1,c.photo_name,c.src_code,(case when hca.flag='0' then 'Y' ELSE 'N' END) as checking,hca.checking_photoname,hca.checking_name,hca.checking_address,  "
				         + "(case when class2 = class3 then 'Y' else 'N' end) as suspend "
				         + "from Customer c "
				         + "LEFT JOIN (select (case when a.flag='0' then image_name_h ELSE '' END ) as checking_photoname,(case when a.flag='0' then name ELSE '' END ) as checking_name,(case when a.flag='0' then address ELSE '' END ) as checking_address,a.src_code,a.flag,a.update_time "
				         + "\tfrom HistoryCustomerAdd a "
				         + " INNER JOIN (select src_code,max(update_time) update_time from HistoryCustomerAdd GROUP BY src_code) b "
				         + " ON a.src_code = b.src_code AND a.update_time = b.update_time) hca ON c.src_code=hca.src_code "
				         + "where 1=1 and c.dms_id = '"
				         + DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)
				         + "'";

		// Quotes are doubled so the search text stays inside the SQL literal
		String code = et_cust_text.getText().toString().trim().replace("'", "''");
		// An empty or blank search adds no filter. For example, input O'K becomes O''K and matches
		// codes or names containing it.
		if (!code.equals(""))
			selectSQL += " and (code like '%" + code + "%' or name like '%" + code + "%')";
		
		selectSQL += " order by code";
		
		return selectSQL;
	}
	
	/**
	 * Every column is read as a string into a map keyed by its column name or alias, which is how
	 * the adapter finds code, checking or photo_name. Rows collect in a local list first; the
	 * shared list is cleared and refilled only afterwards, then the adapter is notified. A null
	 * cursor leaves the list empty.
	 */
	private void getCust(String selectSQL) {
		ArrayList<HashMap<String, Object>> custMap = new ArrayList<HashMap<String, Object>>();
		mDbHelper = new DatabaseHelper(this, 0);
		Cursor cur = mDbHelper.rawQuery(selectSQL, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				custMap.add(map);
			}
			cur.close();
		}
		mDbHelper.close();
		this.custMap.clear();
		this.custMap.addAll(custMap);
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Counts distinct requests of the stored DSR code with flag 0 at any age, flag 1 updated
	 * within one month, or flag 2 within three months. For example, a flag 2 row updated two
	 * months ago counts, a flag 1 row of the same age does not. The count comes back as text for
	 * the label.
	 */
	private String getMobileAddCustCount() {
		mDbHelper = new DatabaseHelper(this, 0);
		String countSql = "select count(*) from (SELECT DISTINCT hca.name, datetime(hca.update_time) update_time, flag, image_name_h, refuse_reason, collect_type "
				+ " FROM HistoryCustomerAdd hca LEFT JOIN Channel ct ON hca.type = ct.code WHERE ( CASE WHEN flag = '0' OR"
				+ " ( flag = '1' AND date(hca.update_time) >= date(CURRENT_DATE, '-1 month')) OR ( flag = '2' AND date(hca.update_time) >= date(CURRENT_DATE, '-3 month'))"
				+ " THEN 'Y' ELSE 'N' END ) = 'Y' and hca.dsr_code='" + DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE) + "') aa";
		String customerCount = mDbHelper.queryCloume(countSql);
		mDbHelper.close();
		return customerCount;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// onCreate runs no query, so this is also the first load; it refreshes list and counts
		// again on return from the form.
		bindListView();
	}

}
