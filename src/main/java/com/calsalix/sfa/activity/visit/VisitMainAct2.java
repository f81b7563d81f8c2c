/*
 * Shows the customers that have an unflagged visit started today and lets the user pick one to
 * continue. For each row it works out how many display-collection tasks are still open today and
 * whether a pending customer-add record exists. onResume starts a background thread that runs
 * getData with the query built in onCreate. getData posts message 2 to show a progress dialog,
 * enriches every row, then posts message 1 so the handler can swap the rows into Datalist on the
 * UI thread. Datalist and coordinates are the same list objects the adapter holds, and location
 * callbacks refresh the coordinates.
 */
package com.calsalix.sfa.activity.visit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitMainAct2 extends LocationBaseActivity {

	private TextView custtitle;
	private Button jumpover;
	private ListView listView; // 客户listview

	private DatabaseHelper myHelper;
	/**
	 * Built once in onCreate and rerun on every onResume, so today's date is fixed when the screen
	 * is created.
	 */
	private String sqls = null;
	/**
	 * Holds two entries, latitude then longitude. Its contents are replaced in place so the
	 * adapter, which holds this same list, sees new values.
	 */
	private ArrayList<Double> coordinates; // 坐标
	/**
	 * This is the list instance given to CustomerAdapter2. It is changed only in handler case 1,
	 * on the UI thread.
	 */
	private ArrayList<HashMap<String, String>> Datalist;
	private Button back;
	private CustomerAdapter2 listvistaAdapter;
	String dmsid = null;

	/**
	 * Taken from the intent extra "order" and false if absent. When true, the title changes and
	 * tapped rows open OrderMainAct.
	 */
	private boolean order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.visitmain2);
		custtitle = (TextView) findViewById(com.baidu.navisdk.R.id.route_desc_time);
		jumpover = (Button) findViewById(R.id.jumpover);
		listView = (ListView) findViewById(R.id.listVist);
		Datalist = new ArrayList<HashMap<String, String>>();
		dmsid = DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE);
		order = getIntent().getBooleanExtra("order", false);
		if (order)
			custtitle.setText("订单管理");

		setLocClient(new LocationClient(this));
		jumpover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(VisitMainAct2.this);
				builder.setTitle("提示");
				builder.setMessage("确定要跳过吗");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An "audit" account skips to AuditMainAct and any other account skips to
						// VisitMainAct. Both branches finish this screen.
						if (DataSource.getValue(VisitMainAct2.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("audit")) {
							startActivity(new Intent(VisitMainAct2.this, AuditMainAct.class));
							finish();
						} else {							
							Intent intent = new Intent(VisitMainAct2.this, VisitMainAct.class);
							startActivity(intent);
							finish();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		back = (Button) findViewById(com.baidu.navisdk.R.id.end_image);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}); 

		// Picks customers in the current dms_id with a non-empty class3 and a Visit whose flag is
		// null or empty and whose start_time falls on today. The checking_* and uncollect columns
		// are placeholders that getData overwrites.
		sqls = "SELECT DISTINCT a.code AS cust_code, a.name, a.xx, a.yy, a.type, e.name area_name, f.name type_name, a.src_code, ifnull(a.photo_name, '') photo_name,'N' AS checking, '' AS checking_photoname, '0.0' AS checking_xx, '0.0' AS checking_yy, '' AS checking_name, '' AS checking_type, '' AS route_date, a.class3, '' AS uncollect " + " FROM Customer a" + " LEFT JOIN CustomerArea e ON e.code = a.area AND e.dms_id = a.dms_id " + " LEFT JOIN Channel f ON f.code = a.type AND f.dms_id = a.dms_id " + " INNER JOIN Visit v ON v.cust_code = a.code" + " AND ifnull(v.flag, '') = ''" + " AND date(v.start_time) = '" + Common.getNowDateStr() + "' " + " AND a.dms_id = " + sqlText(dmsid) + " AND ifnull(a.class3, '') <> ''";

		System.out.println("dddddddddd:" + sqls);
		// Seeds the list with 0.0, 0.0 so the adapter has two entries before any location fix
		// arrives.
		coordinates = new ArrayList<Double>();
		coordinates.add(0.0);
		coordinates.add(0.0);
		// add custpic
		File destDir = new File(Common.getImageFolderPath(this) + "customer/");
		if (!destDir.exists())
			destDir.mkdirs();

		listvistaAdapter = new CustomerAdapter2(VisitMainAct2.this, Datalist, coordinates);
		listView.setAdapter(listvistaAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Copies the tapped row's fields into DataSource so the next screen can read them.
				DataSource.setValue(VisitMainAct2.this, "CUSTCODE", DataSource.CUSTCODE_VALUE, Datalist.get(position).get("cust_code"));
				DataSource.setValue(VisitMainAct2.this, "CUSTNAME", DataSource.CUSTNAME_VALUE, Datalist.get(position).get("name"));
				DataSource.setValue(VisitMainAct2.this, "CUSTTYPE", DataSource.CUSTTYPE_VALUE, Datalist.get(position).get("type"));
				DataSource.setValue(VisitMainAct2.this, "SRCCODE", DataSource.SRCCODE_VALUE, Datalist.get(position).get("src_code"));
				DataSource.setValue(VisitMainAct2.this, "COMPANY", DataSource.COMPANY_VALUE, Datalist.get(position).get("class3"));
				// Coordinates that cannot be parsed, including null, fall back to 0, and the
				// finally block then always picks a target. With positive xx and yy and a
				// non-empty photo_name, for example "121.5", "31.2" and "a.jpg", the target is
				// VisitSinaAct using the customer's own coordinates. Otherwise checking "N" opens
				// CustPicDialog, and checking "Y" opens VisitSinaAct using the pending add
				// record's coordinates.
				Double nxx = 0.0;
				Double nyy = 0.0;
				try {
					nxx = Double.parseDouble(Datalist.get(position).get("xx"));
					nyy = Double.parseDouble(Datalist.get(position).get("yy"));
				} catch (Exception e) {
					nxx = 0.0;
					nyy = 0.0;
				} finally {
					if (nxx > 0 && nyy > 0 && Datalist.get(position).get("photo_name").length() > 0) {
						DataSource.setValue(VisitMainAct2.this, "CUSTXX", DataSource.CUSTXX_VALUE, Datalist.get(position).get("xx"));
						DataSource.setValue(VisitMainAct2.this, "CUSTYY", DataSource.CUSTXX_VALUE, Datalist.get(position).get("yy"));
						intent.setClass(VisitMainAct2.this, VisitSinaAct.class);
					} else if (Datalist.get(position).get("checking").equals("N"))
						intent.setClass(VisitMainAct2.this, CustPicDialog.class);
					else {
						DataSource.setValue(VisitMainAct2.this, "CUSTXX", DataSource.CUSTXX_VALUE, Datalist.get(position).get("checking_xx"));
						DataSource.setValue(VisitMainAct2.this, "CUSTYY", DataSource.CUSTYY_VALUE, Datalist.get(position).get("checking_yy"));
						intent.setClass(VisitMainAct2.this, VisitSinaAct.class);
					}
				}
				// Order mode overrides whichever target was chosen above, but the DataSource
				// values already written stay in place.
				if (order) {
					intent.setClass(VisitMainAct2.this, OrderMainAct.class);
					intent.putExtra("order", true);
					VisitMainAct2.this.finish();
				}
				startActivity(intent);

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the query off the main thread, and the list reloads each time the screen resumes.
		new Thread() {
			@Override
			public void run() {
				getData(sqls, 0);
			}
		}.start();
	}

	/**
	 * Synchronized, so overlapping resumes run one after another. Only flag 0 computes uncollect
	 * and posts the result. It opens its own DatabaseHelper and closes it at the end.
	 */
	private synchronized void getData(String sql, int flag) {
		// Handler case 2 shows dialog 1, which case 1 dismisses.
		handler.sendEmptyMessage(2);
		myHelper = new DatabaseHelper(this, 0);
		List<Map<String, String>> data = new ArrayList<>();
		ArrayList<HashMap<String, String>> tempData = myHelper.query_maplist2(sql);
		for (int i = 0; i < tempData.size(); i++) {

			// The uncollect count is computed only for rows whose cust_code is not empty.
			if ((flag == 0) && (!tempData.get(i).get("cust_code").equals(""))) {
				// para_desc is a "$"-separated list that becomes a quoted IN list on collect_kind,
				// so "A$B" gives 'A','B'.
				String userType = myHelper.queryCloume("select ifnull(para_desc,'') from RoleChannel rc left join UserAccnt ua where ua.dsr_type=rc.para_value ");
				userType = " and dch.collect_kind in (" + sqlTextList(userType) + ")";
				String sub_division_code;
				// For accounts other than sales, heads must match one of the user's sub-divisions
				// or be second-display heads.
				if (!DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales"))
				{
					sub_division_code = myHelper.queryCloume("select ifnull(sub_division,'') from UserAccnt");
					sub_division_code = " (c.sub_division_code in (" + sqlTextList(sub_division_code) + ")  or dch.second_display='Y') and ";
				} 
				else 
				{				
					// Commas are turned into "$" so that sqlTextList splits the customer's
					// sub-division codes.
					String retex_sub_division_code = myHelper.queryCloume("select replace(distinct sub_division_code,',','$') from DisplayCollectCustomer where cust_code = " + sqlText(tempData.get(i).get("cust_code")) + " limit 1");
					// When there is no value (null, empty or "ERROR"), HPC customers are limited
					// to division 4 and FOODS customers to division 3. Other customers get no
					// filter, and second-display heads always pass.
					if ((retex_sub_division_code == null) || retex_sub_division_code.equals("") || retex_sub_division_code.equals("ERROR")) 
					{
						if(tempData.get(i).get("class3").equals("HPC"))
						{
							sub_division_code = " ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') and ";
						} else if (tempData.get(i).get("class3").equals("FOODS"))
						{
							sub_division_code = " ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') and ";
						} else 
						{
							sub_division_code = "";
						}
					} 
					else 
					{					
					// When sub-divisions are found, HPC gets '1' = '2', which matches nothing, so
					// its count is 0. Other customers get division 3 minus the listed
					// sub-divisions.
					retex_sub_division_code = "c.sub_division_code not in ("+ sqlTextList(retex_sub_division_code)+ ")";					
					if (tempData.get(i).get("class3").equals("HPC")) 
					{				
					  sub_division_code = " '1' = '2' and ";				
					} else {				
					  sub_division_code = " ((c.division_code='3' and dch.second_display <> 'Y' and "+retex_sub_division_code+") or dch.second_display = 'Y') and ";		
					 }
		            }
					}
				// Counts the distinct heads active today, taken from channel matches plus direct
				// assignments. It then subtracts the heads that got feedback today and those that
				// got second-display feedback today. ASSORTMENT and OSA heads count only for
				// categories mapped to the src_code. For example, 5 heads minus 2 minus 1 gives 3.
				String s = "select count(distinct dcc.dc_head_id)-count(distinct hdcf.dc_head_id)-count(distinct hsdcf.dc_head_id) as uncollect "
						+ " from (SELECT dc_head_id, "+sqlText(tempData.get(i).get("cust_code"))+" cust_code, dms_id FROM DisplayCollectHead dch LEFT JOIN UserAccnt WHERE channel_code LIKE (SELECT ('%' || c.type || '_' || lc.name || '%') FROM Customer c LEFT JOIN LinkageCustomer lc on lc.code = c.linkage_customer_code WHERE c.code = "+sqlText(tempData.get(i).get("cust_code"))+" "
						+") UNION SELECT dc_head_id, cust_code, dms_id FROM DisplayCollectCustomer) dcc " 
						+" left join DisplayCollectHead dch on dcc.dc_head_id = dch.dc_head_id "
						+" left JOIN DisplayCollectDetail dcd on dch.dc_head_id=dcd.dc_head_id "
						+" left join CategoryTree c on dcd.category_code = c.code "
						+" LEFT JOIN HistoryDisplayCollectFeedback hdcf on hdcf.dc_head_id=dcc.dc_head_id and hdcf.cust_code="+sqlText(tempData.get(i).get("cust_code"))+" and Date(hdcf.update_time)='"+Common.getNowDateStr()+"' "
						+" LEFT JOIN HistorySecondDisplayCollectFeedback hsdcf on hsdcf.dc_head_id=dcc.dc_head_id and hsdcf.cust_code="+sqlText(tempData.get(i).get("cust_code"))+" and Date(hsdcf.update_time)='"+Common.getNowDateStr()+"'"
						+" where "+sub_division_code+" dcc.cust_code = "+ sqlText(tempData.get(i).get("cust_code")) +userType+" and Date(dch.startdate) <= '"+Common.getNowDateStr()+"' and Date(dch.enddate) >=  '"+Common.getNowDateStr()+"'"
						+" and (dch.collect_kind not in ('ASSORTMENT','OSA') or (dch.collect_kind = 'ASSORTMENT' and c.code in (select prod_code from CustProductMapping where  src_code = "+sqlText(tempData.get(i).get("src_code"))+")) or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where  src_code = "+sqlText(tempData.get(i).get("src_code"))+"))) ";
				 // Stores the raw string from queryCloume under "uncollect".
				 tempData.get(i).put("uncollect", myHelper.queryCloume(s));
			}

			// Fetches the newest HistoryCustomerAdd row with flag 0 or 1 for this src_code.
			List<Map<String, String>> checkingData = myHelper.query_maplist("select ifnull(image_name_h,'') as image_name_h,ifnull(h_xx,'') as h_xx,ifnull(h_yy,'') as h_yy,ifnull(hca.name,'') as checking_name,ifnull(c.name,'') as checking_type,hca.flag as flag from " + "HistoryCustomerAdd hca " + "left join Channel c on c.code=hca.type " + "where src_code=" + sqlText(tempData.get(i).get("src_code")) + " and (flag = '0' OR flag='1') " + "order by hca.update_time desc " + "LIMIT 1");

			// Only a newest record with flag 0 sets checking to "Y". A flag of 1, or no record at
			// all, resets the row to "N" with coordinates of "0".
			if ((checkingData != null) && (checkingData.size() > 0) && (Integer.parseInt(checkingData.get(0).get("flag")) == 0)) {
				tempData.get(i).put("checking", "Y");
				tempData.get(i).put("checking_photoname", checkingData.get(0).get("image_name_h").toString());
				tempData.get(i).put("checking_xx", checkingData.get(0).get("h_xx").toString());
				tempData.get(i).put("checking_yy", checkingData.get(0).get("h_yy").toString());
				tempData.get(i).put("checking_name", checkingData.get(0).get("checking_name").toString());
				tempData.get(i).put("checking_type", checkingData.get(0).get("checking_type").toString());
			} else {
				tempData.get(i).put("checking", "N");
				tempData.get(i).put("checking_photoname", "");
				tempData.get(i).put("checking_xx", "0");
				tempData.get(i).put("checking_yy", "0");
				tempData.get(i).put("checking_name", "");
				tempData.get(i).put("checking_type", "");
			}
		}
		// The helper is closed before the rows are handed off.
		myHelper.close();
		if (flag == 0) {
			// Sends the enriched rows to handler case 1.
			handler.obtainMessage(1, tempData).sendToTarget();
		}
	}

	/**
	 * null becomes the text "null", which is then quoted with any inner quotes doubled, so O'Neil
	 * becomes 'O''Neil'.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Splits on "$" with limit -1 so trailing empty pieces are kept, then quotes each piece and
	 * joins them with commas, so "A$B$" gives 'A','B',''.
	 */
	private static String sqlTextList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String v : String.valueOf(values).split("\\$", -1)) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(DatabaseUtils.sqlEscapeString(v));
		}
		return sb.toString();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can touch views and Datalist.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dismissDialog(1);
				Datalist.clear();
				Datalist.addAll((List<HashMap<String, String>>) msg.obj);
				listvistaAdapter.notifyDataSetChanged();
				break;
			case 2:
				showDialog(1);
				break;
			default:

				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {

		// Only id 1 builds a dialog, a spinner the user cannot cancel. Any other id returns null.
		ProgressDialog checkUpdateIng = null;
		switch (id) {
		case 1:

			checkUpdateIng = new ProgressDialog(this);
			checkUpdateIng.setTitle("正在查询数据");
			checkUpdateIng.setMessage("请稍候...");
			checkUpdateIng.setCancelable(false);
			checkUpdateIng.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;

		}
		return checkUpdateIng;

	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		try {
			// Null fixes and fixes where latitude or longitude equals Double.MIN_VALUE are
			// ignored. Otherwise the coordinates are replaced and the list redraws.
			if ((location == null || location.getLatitude() == Double.MIN_VALUE) || location.getLongitude() == Double.MIN_VALUE) {
			} else {
				coordinates.clear();
				coordinates.add(location.getLatitude());
				coordinates.add(location.getLongitude());
				listvistaAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
