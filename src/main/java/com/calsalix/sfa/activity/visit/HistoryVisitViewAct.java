/*
 * Shows the current customer's code and name, then lists that customer's past visits read from the
 * local HistoryVisit table. onCreate fills the header from DataSource, wires the back button to
 * finish, and calls getHisVisitByCode once to build the rows for HistoryVisitViewAdapter. The
 * query is filtered by both the customer code and the DMSID value that DataSource also supplies.
 * Each row is a map whose start_time and stop_time entries are bound to the two text views of the
 * row layout.
 */
package com.calsalix.sfa.activity.visit;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能：历史拜访查看画面
 */

public class HistoryVisitViewAct extends BaseActivity{
	
	private TextView tv_historyvisit_code = null;
	private TextView tv_historyvisit_name = null;
	private Button btn_historyvisit_back = null;
	private ListView listView;
	private LinearLayout ll;
	
	/**
	 * Opened and closed inside getHisVisitByCode; it stays null until the first query.
	 */
	private DatabaseHelper mDb = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, or Android rejects the window
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.historyvisit);
        
        tv_historyvisit_code = (TextView)findViewById(R.id.tv_historyvisit_code);
        
        tv_historyvisit_name = (TextView)findViewById(R.id.tv_historyvisit_name);
        
        // The header and the query below both read the same CUSTCODE key, so the code shown
        // matches the listed visits.
        tv_historyvisit_code.setText(DataSource.getValue(this,"CUSTCODE",DataSource.CUSTCODE_VALUE));
        
        tv_historyvisit_name.setText(DataSource.getValue(this,"CUSTNAME",DataSource.CUSTNAME_VALUE));
        
        btn_historyvisit_back = (Button)findViewById(R.id.btn_historyvisit_back);
        
        btn_historyvisit_back.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
        
        listView = (ListView)findViewById(R.id.lv_historyvisit);
        
        HistoryVisitViewAdapter adapter = new HistoryVisitViewAdapter(
    			this,
    			this.getHisVisitByCode(DataSource.getValue(this,"CUSTCODE",DataSource.CUSTCODE_VALUE)),
    			R.layout.historyvisitlistview,
    			new String[]{"start_time","stop_time"},
    			new int[]{R.id.tv_historyvisit_starttime,R.id.tv_historyvisit_stoptime});
    	
        listView.setAdapter(adapter);
    }    
    
    private List<Map<String,Object>> getHisVisitByCode(String custCode){
    	
    	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    	
    	mDb = new DatabaseHelper(this, 0);
    	
    	// SQLite's datetime() normalises both stored times to 'YYYY-MM-DD HH:MM:SS' text. The two
    	// placeholders take the customer code and the DMS id, in that order.
    	String sql = "select datetime(start_time) start_time," +
    			"datetime(stop_time) stop_time," +
    			"order_count,distribution,total_money from HistoryVisit where " +
    			"cust_code = ? and dms_id = ?";
    	
    	// String.valueOf binds a missing value as the text "null" rather than as a null argument.
    	Cursor cur = mDb.rawQuery(sql,new String[]{
    			String.valueOf(custCode),
    			String.valueOf(DataSource.getValue(this,"DMSID",DataSource.DMSID_VALUE))});
    	
    	// On an empty result moveToFirst leaves the cursor after the last row, so the loop does
    	// not run and an empty list is returned.
    	cur.moveToFirst();
    	
    	while(!cur.isAfterLast()){
    		
    		String start = cur.getString(cur.getColumnIndex("start_time"));
    		String stop = cur.getString(cur.getColumnIndex("stop_time"));
    		String order = cur.getString(cur.getColumnIndex("order_count"));
    		String distribution = cur.getString(cur.getColumnIndex("distribution"));
    		String money = cur.getString(cur.getColumnIndex("total_money"));
    		
    		Map<String,Object> map = new HashMap<String,Object>();
    		
    		map.put("start_time","开始拜访时间:" + start);
    		
    		// A visit without a stop time maps to an empty string, which keeps the label from
    		// ending in "null".
    		map.put("stop_time","结束拜访时间:" + ((stop == null) ? "":stop));
    		
    		// These three columns are not null-checked, so a missing value appears as "null"
    		// inside the summary text.
    		map.put("other","分销：" + distribution + "   订单：" + order + "   总金额：" + money);
    		
    		list.add(map);
    		
    		cur.moveToNext();
    	}
    	
    	// The cursor is closed before the helper, so no open cursor outlives its database.
    	cur.close();
    	
    	mDb.close();
    	
    	return list;
    } 
}
