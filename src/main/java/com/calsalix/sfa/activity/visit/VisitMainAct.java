/*
 * Lists a sales rep's stores for visiting or ordering in three tabs: route stores for today and
 * the next six days, stores off today's route, and an embedded map. getData runs local SQLite
 * queries on the calling thread, which is usually a worker thread. It adds each row's uncollected
 * display-task count and pending add-store check, then hands the rows to the adapters through
 * showRows on the UI thread, while handler messages show and dismiss the shared progress dialog.
 * Tapping a store saves it into DataSource and opens the visit, photo or order screen. Audit
 * accounts also get a province, city, county and town picker, filled from the server one level at
 * a time; its search downloads tables into the local database and reloads the off-route list.
 */
package com.calsalix.sfa.activity.visit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivityGroup;
import com.calsalix.sfa.common.XTextView;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class VisitMainAct extends LocationBaseActivityGroup

{
	
	/**
	 * Area lists fetched from the server: row i holds the ORG_CODE at [i][0] and the ORG_NAME at
	 * [i][1]. A null level means it has not been fetched yet, and confirming a new higher level
	 * sets the lower ones back to null so they are fetched again.
	 */
	private String[][] province;
	private String[][] city;
	private String[][] county;
	private String[][] town;

	/**
	 * Names parallel to the level arrays, given to the single-choice dialogs in mDialogHandler;
	 * index i here matches row i of the array of the same level.
	 */
	private String[] province_name;
	private String[] city_name;
	private String[] county_name;
	private String[] town_name;
	
	/**
	 * Base64 text of the chosen province name's bytes, set only by the province dialog's confirm
	 * button. The city request sends it URL-encoded, and the audit search decodes it as UTF-8 to
	 * find the province code again; the other three fields hold ORG_CODE values of the chosen
	 * rows.
	 */
	private String province_bcode;
	private String city_code;
	private String county_code;
	private String town_code;
	
	/**
	 * Picker views for the four levels, bound and given listeners only for audit accounts.
	 */
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_county;
	private TextView tv_town;
	
	/**
	 * Index last confirmed in each level's dialog, passed as the preselected item when the dialog
	 * reopens; confirming a higher level sets the lower indexes back to 0.
	 */
	private int province_which;
	private int city_which;
	private int county_which;
	private int town_which;

	// 当前选择对话框中选中的项
	private int which;
	
	/**
	 * Set by a loading dialog's cancel listener on the UI thread and read by that level's download
	 * thread once its response arrives; the thread then drops the result and clears the flag for
	 * the next attempt.
	 */
	private boolean cancel_down_province;
	private boolean cancel_down_city;
	private boolean cancel_down_county;
	private boolean cancel_down_town;
	
	/**
	 * Error text written by a download thread just before it posts message 0, whose handler shows
	 * it in a dialog.
	 */
	private String notice;
	
	/**
	 * Query text built once in onCreate with that day's date and the rep's DSR code and DMS id;
	 * the search box filter is appended to sql_wai at each load by getQuerySql, never stored here.
	 */
	private String sql_nei = null;
	private String sql_wai = null;
	String dmsid = null;
	String dsrcode = null;
	String CustImagePath = null;
	String tableName = null;
	
	/**
	 * True when the stored ACCOUNTTYPE is audit; it adds pjp_flag filters to both store queries
	 * and swaps the execution-rate panel for the area picker.
	 */
	private boolean isAudit;
	
	private EditText visit_main_et_search;
	private ImageListView list_nei;
	private CustomerAdapter adapter_nei;
	/**
	 * Row lists wrapped by the adapters; showRows clears and refills these same instances, so the
	 * adapters keep reading them.
	 */
	private ArrayList<HashMap<String, String>> neiData;

	private ImageListView list_wai;
	private CustomerAdapter adapter_wai;
	private ArrayList<HashMap<String, String>> waiData;

	/**
	 * Opened afresh by each getData(String, int) call and closed at its end.
	 */
	private DatabaseHelper myHelper;

	private TabHost tabHost;
	private TextView custtitle;
	/**
	 * True when launched with the order extra: the title changes and a tapped store opens
	 * OrderMainAct, closing this screen.
	 */
	private boolean order;

	private Button showpjp;
	private Button auditSelectbtn;
	private LinearLayout pjp;
	private LinearLayout audit_position;

	/**
	 * Latest latitude then longitude, starting at 0.0, 0.0. Both adapters are built around this
	 * same list, and onReceiveLocation rewrites its contents in place.
	 */
	private ArrayList<Double> location;
	
	/**
	 * Appends a code-or-name LIKE filter taken from the search box. Single quotes are doubled so
	 * the text stays inside the SQL literal, e.g. O'Brien becomes '%O''Brien%'; a blank or
	 * all-space box returns the SQL unchanged.
	 */
	private String getQuerySql(String sql)
	{
		String searchString = visit_main_et_search.getText().toString().trim().replace("'", "''");
		if(!searchString.equals(""))
		{
			sql = sql + " and (a.code like '%" + searchString + "%' " + "or a.name like '%" + searchString + "%')";
		}
		
		return sql;
	}
	
	/**
	 * Builds the screen: binds views, reads the rep's ids, builds both store queries, sets up the
	 * tabs and list click handlers, and for audit accounts wires the area picker. No store data is
	 * loaded here; onResume starts the first load for the current tab.
	 */
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.calsalix.sfa.activity.main.R.layout.visitmain);
		custtitle = (TextView) findViewById(R.id.route_desc_time);

		tv1 = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv1);
		tv2 = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv2);
		tv3 = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv3);
		tv4 = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv4);
		tv5 = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv5);
		tv6 = (XTextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv6);
		showpjp = (Button) findViewById(com.calsalix.sfa.activity.main.R.id.showpjp);
		pjp = (LinearLayout) findViewById(com.calsalix.sfa.activity.main.R.id.pjp);
		audit_position = (LinearLayout) findViewById(com.calsalix.sfa.activity.main.R.id.audit_position); 
		auditSelectbtn = (Button) findViewById(R.id.tv_start_navi);
		// Read once here; later checks such as the search watcher and onResume re-read ACCOUNTTYPE
		// from DataSource instead of using this field.
		isAudit = DataSource.getValue(VisitMainAct.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("audit");
		
		order = this.getIntent().getBooleanExtra("order", false);
		if (order)
		{
			custtitle.setText("订单管理");
		}

		// Toggles the execution-rate panel, hidden at start further down, and flips the button
		// label between show and hide.
		showpjp.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (pjp.getVisibility() == View.VISIBLE)
				{
					pjp.setVisibility(View.GONE);
					showpjp.setText("查看执行率");
				}
				else
				{
					pjp.setVisibility(View.VISIBLE);
					showpjp.setText("隐藏执行率");
				}
			}
		});

		// Passes a Baidu LocationClient bound to this activity to the base class.
		setLocClient(new LocationClient(this));
		dsrcode = DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE);
		dmsid = DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE);

		Button back = (Button) findViewById(com.calsalix.sfa.activity.main.R.id.visitmain_tv_titleback);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Both queries below return the same column names, with the checking and uncollect columns
		// as fixed defaults that getData overwrites per row. The route query takes this rep's
		// UserRouteCust stores from today on with a non-empty class3, marks each as visited if
		// HistoryVisit has a row for it today, and adds seven placeholder rows with empty
		// cust_code dated Common.getDate(0) to getDate(6). Sorting by route_date then cust_code
		// puts a placeholder ahead of stores sharing its route_date value. The off-route query
		// takes this DMS's customers that are not on today's route.
		String temp_nei = "";
		String temp_wai = "";
		// For audit accounts the route list keeps only customers with pjp_flag Y and the off-route
		// list only those with pjp_flag N, a missing flag counting as N.
		if(isAudit){
			temp_nei = " and ifnull(b.pjp_flag,'N') = 'Y' ";
			temp_wai = " and ifnull(a.pjp_flag,'N') = 'N'";
		}
		// 路线内门店，另加今后7天的日期占位行
		sql_nei = " select * from (select distinct a.cust_code,b.name,(case when c.visit_id is null then '未拜访' else '已拜访' end) visit_status,b.xx,b.yy,b.type,e.name area_name,f.name type_name,b.src_code,ifnull(b.photo_name,'') photo_name, 'N' as checking,'' as checking_photoname,'0.0' as checking_xx,'0.0' as checking_yy,'' as checking_name,'' as checking_type,a.route_date,b.class3," 
				+ "'' as uncollect "
				+ " from UserRouteCust a "
				+ " inner join Customer b on b.code = a.cust_code and a.dms_id = b.dms_id "
				+ " left join HistoryVisit c on a.cust_code = c.cust_code and c.dms_id = a.dms_id and date(c.start_time) = '"
				+ Common.getNowDateStr()
				+ "' "
				+ " left join CustomerArea e on e.code = b.area and e.dms_id = b.dms_id "
				+ " left join Channel f on f.code = b.type and f.dms_id = b.dms_id " 
				+ " where  a.dsr_code = '"
				+ dsrcode
				+ "' and a.dms_id = '"
				+ dmsid
				+ "' and date(a.route_date)>='"
				+ Common.getNowDateStr()
				+ "' and ifnull(b.class3,'') <> '' " 
				+ temp_nei
				+ " union select '','' as cust_code,'','','','','','','','','','','','','','','"+ Common.getDate(0) +"','','' " 
				+ " union select '','' as cust_code,'','','','','','','','','','','','','','','"+ Common.getDate(1) +"','','' "
				+ " union select '','' as cust_code,'','','','','','','','','','','','','','','"+ Common.getDate(2) +"','','' "
				+ " union select '','' as cust_code,'','','','','','','','','','','','','','','"+ Common.getDate(3) +"','','' "
				+ " union select '','' as cust_code,'','','','','','','','','','','','','','','"+ Common.getDate(4) +"','','' "
				+ " union select '','' as cust_code,'','','','','','','','','','','','','','','"+ Common.getDate(5) +"','','' "
				+ " union select '','' as cust_code,'','','','','','','','','','','','','','','"+ Common.getDate(6) +"','','' "
				+ ") order by route_date,cust_code asc ";

		// 未在路线内的门店
		sql_wai = " select distinct a.code as cust_code,a.name,(case when b.visit_id is null then '未拜访' else '已拜访' end) visit_status,a.xx,a.yy "
				+ ",a.type,e.name area_name,f.name type_name,a.src_code,ifnull(a.photo_name,'') photo_name, 'N' as checking,'' as checking_photoname,'0.0' as checking_xx,'0.0' as checking_yy,'' as checking_name,'' as checking_type,'' as route_date,a.class3,"
				+ "'' as uncollect "
				+ "  from Customer a"
				+ "     left join HistoryVisit b on a.code = b.cust_code and b.dms_id = a.dms_id and date(b.start_time) = '"
				+ Common.getNowDateStr()
				+ "' "
				+ "   left join CustomerArea e on e.code = a.area and e.dms_id = a.dms_id "
				+ " left join Channel f on f.code = a.type and f.dms_id = a.dms_id  "
				+ " where a.code not in (select cust_code from UserRouteCust where date(route_date) = '"
				+ Common.getNowDateStr()
				+ "' and dms_id = '"
				+ dmsid
				+ "' )    "
				+ " and a.dms_id = '"
				+ dmsid
				+ "' and ifnull(a.class3,'') <> '' "
				+ temp_wai;
		
		// The tab tags nei, wai and map set here are the strings the tab listener, onResume and
		// onReceiveLocation compare against.
		tabHost = (TabHost) findViewById(com.calsalix.sfa.activity.main.R.id.tabhost);
		// Each tab indicator is its own inflated copy of the minitab layout with a different
		// label.
		RelativeLayout userTab = (RelativeLayout) LayoutInflater.from(this).inflate(com.calsalix.sfa.activity.main.R.layout.minitab, null);
		((TextView) userTab.findViewById(com.calsalix.sfa.activity.main.R.id.tab_label)).setText("线内门店");
		RelativeLayout articleTab = (RelativeLayout) LayoutInflater.from(this).inflate(com.calsalix.sfa.activity.main.R.layout.minitab, null);
		((TextView) articleTab.findViewById(com.calsalix.sfa.activity.main.R.id.tab_label)).setText("线外门店");
		RelativeLayout feedTab = (RelativeLayout) LayoutInflater.from(this).inflate(com.calsalix.sfa.activity.main.R.layout.minitab, null);
		((TextView) feedTab.findViewById(com.calsalix.sfa.activity.main.R.id.tab_label)).setText("地图");

		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("nei").setIndicator(userTab).setContent(com.calsalix.sfa.activity.main.R.id.visitmain_list_nei));
		tabHost.addTab(tabHost.newTabSpec("wai").setIndicator(articleTab).setContent(com.calsalix.sfa.activity.main.R.id.visitmain_list_wai_ll));
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator(feedTab).setContent(com.calsalix.sfa.activity.main.R.id.visitmain_map));// 地图
		// Tab 0 is selected before the change listener is attached further down, so this selection
		// starts no load.
		tabHost.setCurrentTab(0);
		
		// 线内门店
		list_nei = (ImageListView) findViewById(com.calsalix.sfa.activity.main.R.id.visitmain_list_nei);
		// Created before the adapters so that both adapters wrap these exact instances.
		neiData = new ArrayList<HashMap<String, String>>();
		waiData = new ArrayList<HashMap<String, String>>();
		location = new ArrayList<Double>();
		// Two slots, latitude then longitude, so the adapters can read both before the first
		// location fix arrives.
		location.add(0.0);
		location.add(0.0);
		adapter_nei = new CustomerAdapter(this, neiData, location);

		// Creates the customer folder under the image folder if it is missing; mkdirs also creates
		// any missing parent folders.
		String imgePath = Common.getImageFolderPath(this) + "customer/";
		File destDir = new File(imgePath);
		if (!destDir.exists())
		{
			destDir.mkdirs();
		}
		list_nei.setAdapter(adapter_nei);
		// A tap saves the store into DataSource, then picks the next screen from its coordinates,
		// photo and pending add-store check.
		list_nei.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// A row with empty cust_code is a date placeholder from the union in sql_nei;
				// tapping it only resets the row background and opens nothing.
				if (((String) neiData.get(position).get("cust_code")).equals(""))
				{
					v.setBackgroundColor(android.R.color.transparent);

				}
				else
				{
					Intent it = new Intent();
					// The chosen store's code, name, type, source code and class3 are saved
					// through this helper so the next screen can read them; CUSTTAG nei marks it
					// as a route store.
					DatabaseHelper dbHelper = new DatabaseHelper(VisitMainAct.this, 1);
					DataSource.setValue(VisitMainAct.this, "CUSTCODE", DataSource.CUSTCODE_VALUE,
							(String) neiData.get(position).get("cust_code"), dbHelper);
					DataSource.setValue(VisitMainAct.this, "CUSTNAME", DataSource.CUSTNAME_VALUE,
							(String) neiData.get(position).get("name"), dbHelper);
					DataSource.setValue(VisitMainAct.this, "CUSTTYPE", DataSource.CUSTTYPE_VALUE,
							(String) neiData.get(position).get("type"), dbHelper);
					DataSource.setValue(VisitMainAct.this, "CUSTTAG", DataSource.CUSTTAG_VALUE, "nei", dbHelper);
					DataSource.setValue(VisitMainAct.this, "SRCCODE", DataSource.SRCCODE_VALUE,
							(String) neiData.get(position).get("src_code"), dbHelper);
					DataSource.setValue(VisitMainAct.this, "COMPANY", DataSource.COMPANY_VALUE,
							(String) neiData.get(position).get("class3"), dbHelper);

					// Missing or non-numeric coordinates fall back to 0.0; e.g. an empty xx makes
					// parseDouble throw, both become 0.0, and the tap goes down the photo or
					// checking branch.
					Double nxx = 0.0;
					Double nyy = 0.0;
					try
					{
						nxx = Double.parseDouble((String) neiData.get(position).get("xx"));
						nyy = Double.parseDouble((String) neiData.get(position).get("yy"));
					}
					catch (Exception e)
					{
						nxx = 0.0;
						nyy = 0.0;
					}
					finally
					{
						// The finally block runs after the parse whatever its outcome. inLine Y is
						// added only when the first ten characters of route_date equal today's
						// date string, so future-day route stores open without it.
						if (((String) neiData.get(position).get("route_date")).subSequence(0, 10).equals(Common.getNowDateStr()))
						{
							it.putExtra("inLine", "Y");
						}
						// A store with positive coordinates and a photo name goes straight to
						// VisitSinaAct with its own coordinates saved; e.g. xx 121.47, yy 31.23
						// and photo a.jpg qualify, while a 0 coordinate or an empty photo name
						// does not.
						if (nxx > 0.0 && nyy > 0.0 && neiData.get(position).get("photo_name").length() > 0)
						{
							DataSource.setValue(VisitMainAct.this, "CUSTXX", DataSource.CUSTXX_VALUE,
									(String) neiData.get(position).get("xx"), dbHelper);
							DataSource.setValue(VisitMainAct.this, "CUSTYY", DataSource.CUSTXX_VALUE,
									(String) neiData.get(position).get("yy"), dbHelper);
							it.setClass(VisitMainAct.this, VisitSinaAct.class);
						}
						else
						{
							// Otherwise a store with no pending add-store check (checking N from
							// getData) opens CustPicDialog, and a store with a pending check opens
							// VisitSinaAct using the coordinates recorded in that check.
							if (neiData.get(position).get("checking").equals("N"))
							{
								it.setClass(VisitMainAct.this, CustPicDialog.class);
							}
							else
							{
								DataSource.setValue(VisitMainAct.this, "CUSTXX", DataSource.CUSTXX_VALUE,
										(String) neiData.get(position).get("checking_xx"), dbHelper);
								DataSource.setValue(VisitMainAct.this, "CUSTYY", DataSource.CUSTYY_VALUE,
										(String) neiData.get(position).get("checking_yy"), dbHelper);
								it.setClass(VisitMainAct.this, VisitSinaAct.class);
							}
						}
					}
					// In order mode the target class chosen above is replaced by OrderMainAct; the
					// extras and DataSource values stay, and this screen finishes after starting
					// it.
					dbHelper.close();
					if (order)
					{
						it.setClass(VisitMainAct.this, OrderMainAct.class);
						it.putExtra("order", true);
						startActivity(it);
						finish();
					}
					else
					{
						startActivity(it);
					}
				}
			}
		});
		// 线外门店
		list_wai = (ImageListView) findViewById(com.calsalix.sfa.activity.main.R.id.visitmain_list_wai);
		adapter_wai = new CustomerAdapter(this, waiData, location);

		list_wai.setAdapter(adapter_wai);
		list_wai.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Same flow as the route list, except that the tag is wai, inLine is always N, and
				// there are no placeholder rows to skip.
				v.setBackgroundColor(android.R.color.transparent);

				DatabaseHelper dbHelper = new DatabaseHelper(VisitMainAct.this, 1);
				Intent it = new Intent();
				DataSource.setValue(VisitMainAct.this, "CUSTCODE", DataSource.CUSTCODE_VALUE,
						(String) waiData.get(position).get("cust_code"), dbHelper);
				DataSource.setValue(VisitMainAct.this, "CUSTNAME", DataSource.CUSTNAME_VALUE,
						(String) waiData.get(position).get("name"), dbHelper);
				DataSource.setValue(VisitMainAct.this, "CUSTTYPE", DataSource.CUSTTYPE_VALUE,
						(String) waiData.get(position).get("type"), dbHelper);
				DataSource.setValue(VisitMainAct.this, "CUSTTAG", DataSource.CUSTTAG_VALUE, "wai", dbHelper);
				DataSource.setValue(VisitMainAct.this, "SRCCODE", DataSource.SRCCODE_VALUE,
						(String) waiData.get(position).get("src_code"), dbHelper);
				DataSource.setValue(VisitMainAct.this, "COMPANY", DataSource.COMPANY_VALUE,
						(String) waiData.get(position).get("class3"), dbHelper);

				Double nxx = 0.0;
				Double nyy = 0.0;
				try
				{
					nxx = Double.parseDouble((String) waiData.get(position).get("xx"));
					nyy = Double.parseDouble((String) waiData.get(position).get("yy"));
				}
				catch (Exception e)
				{
					nxx = 0.0;
					nyy = 0.0;
				}
				finally
				{
					it.putExtra("inLine", "N");

					if (nxx > 0.0 && nyy > 0.0 && waiData.get(position).get("photo_name").length() > 0)
					{
						DataSource.setValue(VisitMainAct.this, "CUSTXX", DataSource.CUSTXX_VALUE,
								(String) waiData.get(position).get("xx"), dbHelper);
						DataSource.setValue(VisitMainAct.this, "CUSTYY", DataSource.CUSTYY_VALUE,
								(String) waiData.get(position).get("yy"), dbHelper);
						it.setClass(VisitMainAct.this, VisitSinaAct.class);
					}
					else
					{
						if (waiData.get(position).get("checking").equals("N"))
						{
							it.setClass(VisitMainAct.this, CustPicDialog.class);
						}
						else
						{
							DataSource.setValue(VisitMainAct.this, "CUSTXX", DataSource.CUSTXX_VALUE,
									(String) waiData.get(position).get("checking_xx"), dbHelper);
							DataSource.setValue(VisitMainAct.this, "CUSTYY", DataSource.CUSTYY_VALUE,
									(String) waiData.get(position).get("checking_yy"), dbHelper);
							it.setClass(VisitMainAct.this, VisitSinaAct.class);
						}
					}
				}
				dbHelper.close();
				if (order)
				{
					it.setClass(VisitMainAct.this, OrderMainAct.class);
					it.putExtra("order", true);
					startActivity(it);
					finish();
				}
				else
				{
					startActivity(it);
				}
			}
		});
		visit_main_et_search = (EditText) findViewById(com.calsalix.sfa.activity.main.R.id.visit_main_et_search);
		visit_main_et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Shows the right-hand drawable only while the box has text; the left-hand one is
				// set in both cases.
				Drawable dbEtLeft = getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_assist_progress);
				Drawable dbEtRight = getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
				
	            if(s.length() == 0) 
	                visit_main_et_search.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft, null,  null, null);
	            else 
	                visit_main_et_search.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft, null,  dbEtRight, null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// For non-audit accounts each edit reloads the off-route list with the new filter.
				// Here the query runs on the UI thread, and handler messages 4 and then 3 are
				// queued in that order. Audit accounts search through the picker button instead.
				if(!DataSource.getValue(VisitMainAct.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("audit"))
				{
					getData(getQuerySql(sql_wai), 1);
				}
				
			}
		});
		
		// A list tab loads on a new thread when its list is empty. The map tab also replaces its
		// container's content with the decor view of VisitMapAct, started under the id Module2 in
		// the local activity manager.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				if (tabId.equals("map"))
				{
					if (neiData == null)
					{
						new Thread()
						{
							@Override
							public void run()
							{
								getData(sql_nei, 0);
							}
						}.start();
					}
					if (waiData == null)
					{
						new Thread()
						{
							@Override
							public void run()
							{
								getData(getQuerySql(sql_wai), 1);
							}
						}.start();
					}

					LinearLayout container_map = (LinearLayout) findViewById(com.calsalix.sfa.activity.main.R.id.visitmain_map);
					// Removes the previous map view before adding the new one, so repeated visits
					// to the tab do not stack views.
					container_map.removeAllViews();
					Intent intent_map = new Intent(VisitMainAct.this, VisitMapAct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					container_map.addView(getLocalActivityManager().startActivity("Module2", intent_map).getDecorView());
				}
				else if (tabId.equals("nei"))
				{
					// A list that already holds rows is not reloaded on a tab switch; onResume and
					// the search box refresh it.
					if (neiData == null || neiData.size() == 0)
					{
						new Thread()
						{
							@Override
							public void run()
							{
								getData(sql_nei, 0);
							}
						}.start();
					}

				}
				else if (tabId.equals("wai"))
				{
					if (waiData == null || waiData.size() == 0)
					{
						new Thread()
						{
							@Override
							public void run()
							{
								getData(getQuerySql(sql_wai), 1);
							}
						}.start();
					}
				}
			}
		});

		// 主管审核
		pjp.setVisibility(View.GONE);
		// Non-audit accounts get the execution-rate toggle; audit accounts get the area panel and
		// its search button instead.
		if(!this.isAudit){
			showpjp.setVisibility(View.VISIBLE);
			audit_position.setVisibility(View.GONE);
			auditSelectbtn.setVisibility(View.GONE);
		}
		else{
			showpjp.setVisibility(View.GONE);
			audit_position.setVisibility(View.VISIBLE);
			auditSelectbtn.setVisibility(View.VISIBLE);
			auditSelectbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					
					String edsearchString = visit_main_et_search.getText().toString();
					// A province is required: an empty box with no province shows one toast, and
					// text with no province shows another. Otherwise the deepest chosen level
					// decides the search, with arg1 1 to 4 for province, city, county or town and
					// that level's code in obj.
					if(province_bcode == null && edsearchString.equals(""))
					{
						Toast.makeText(VisitMainAct.this, "请输入查询条件！", 100).show();
					}
					else if(!edsearchString.equals("") && province_bcode==null )
					{
						Toast.makeText(VisitMainAct.this, "请输入省份信息！", 100).show();
					}
					else
					{
						Message msg = new Message();
						msg.what = 1;
						if(city_code == null){
							try
							{
								// With only a province chosen, its code is found by decoding
								// province_bcode as UTF-8 and testing every fetched name for
								// containment. The last match wins: with names A and AB and a
								// choice of A, both match and AB's code is kept.
								for(int i=0;i<province.length;i++)
								{
									if((province[i][1]).contains((new String((new BASE64Decoder()).decodeBuffer(province_bcode),"UTF-8"))))
									{
										msg.arg1 = 1;
										msg.obj = province[i][0];
									}
								}
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}													
						}
						else if(county_code == null)
						{
							msg.arg1 = 2;
							msg.obj = city_code;
						}
						else if(town_code == null)
						{
							msg.arg1 = 3;
							msg.obj = county_code;
						}
						else
						{
							msg.arg1 = 4;
							msg.obj = town_code;
						}
						System.out.println(msg.arg1);
						// audithandlerserach handles this on the UI thread and starts the download
						// from there.
						audithandlerserach.sendMessage(msg);
					}
				}
			});
			// The four picker views use ids from com.baidu.navisdk.R; the same ids are the message
			// codes that mDialogHandler switches on.
			tv_province=(TextView)findViewById(R.id.map_control_panel);
			tv_city=(TextView)findViewById(R.id.btn_pickpoint_back);
			tv_county=(TextView)findViewById(R.id.btn_confirm_pickpoint);
			tv_town=(TextView)findViewById(R.id.pickpoint_title_layout);
			tv_province.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View v) {
				// The first tap downloads the province list; later taps open the chooser directly
				// from the cached arrays.
				if (province == null) {
					if (!Common.isNetworkAvailable(getBaseContext()))
					{
						dialog("当前网络无法使用, 请稍后再试...");
					}
					else
					{
						final ProgressDialog dialog = new ProgressDialog(VisitMainAct.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

						dialog.setTitle("联网获取省份信息中, 请稍等 ...");

						dialog.setIndeterminate(false);
						dialog.setCancelable(false);

						// The Cancel button only cancels the dialog. The cancel listener sets the
						// flag that the worker checks once its request returns, because the
						// request keeps running.
						dialog.setButton("取消", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialogInterface, int buttonId)
							{
								dialog.cancel();
							}
						});

						dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
						{

							@Override
							public void onCancel(DialogInterface dialog)
							{
								cancel_down_province = true;
							}
						});

						dialog.show();

						// Created on the UI thread so the worker's messages are handled there: 0
						// shows notice, and 1 shows the first province name in the view and opens
						// the chooser. With 0 rows nothing is posted and the dialog just closes.
						final Handler dialogHandler = new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								super.handleMessage(msg);

								switch (msg.what)
								{
								case 0:
									dialog(notice);

									break;
								case 1:
									if (province != null && province.length > 0)
									{
										tv_province.setText(province_name[0]);
										mDialogHandler.sendEmptyMessage(R.id.map_control_panel);
									}
									break;
								}
							}
						};

						new Thread()
						{
							@Override
							public void run()
							{
								String url = Common.getMobileServletUrl(getBaseContext());
								url = url + "?type=area&dest=province";

								HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

								try
								{
									String data = hc.doZipRequestGet(url);

									// Checked right after the response and before parsing, so a
									// fetch cancelled during the request leaves province
									// untouched.
									if (cancel_down_province)
									{
										dialog.dismiss();
										cancel_down_province = false;
										return;
									}

									if (!"error".equals(data))
									{// 返回正确数据, 解析数据
										// The reply carries rows, the count, and a data array of
										// ORG_CODE and ORG_NAME objects. The arrays are sized from
										// rows, so a data array shorter than rows throws and
										// province is set back to null below.
										JSONObject json = new JSONObject(data);

										int rows = json.getInt("rows"); // 返回总条数

										if (rows != 0)
										{
											JSONArray array = json.getJSONArray("data");
											JSONObject obj = null;

											province = new String[rows][2];
											province_name = new String[rows];
											for (int i = 0; i < rows; i++)
											{
												obj = array.getJSONObject(i);

												province[i][0] = obj.getString("ORG_CODE");
												// The name goes into the level array's second column
												// and into the parallel name array that the chooser
												// displays.
												province_name[i] = province[i][1] = obj.getString("ORG_NAME");
											}

											dialogHandler.sendEmptyMessage(1);
										}
									}
									else
									{// 返回数据错误
										notice = "省份信息获取失败, 请稍后再试...";
										dialogHandler.sendEmptyMessage(0);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();

									province = null;
								}

								// A cancel that lands during parsing still discards the new
								// arrays, and the flag is cleared before the dialog is dismissed.
								if (cancel_down_province)
								{
									province = null;
									cancel_down_province = false;
								}
								dialog.dismiss();
							}
						}.start();
					}

				}
				else
				{
					mDialogHandler.sendEmptyMessage(R.id.map_control_panel);
				}
			}// onClick end
			});// OnClickListener end
		

		//地级市
		tv_city.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Cities are fetched by province name, so a confirmed province is needed first.
				if (city == null)
				{
					if (province_bcode == null)
					{
						dialog("请选择省份.");
					}
					else
					{
						if (!Common.isNetworkAvailable(getBaseContext()))
						{
							dialog("当前网络无法使用, 请稍后再试...");
						}
						else
						{
							final ProgressDialog dialog = new ProgressDialog(VisitMainAct.this);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

							dialog.setTitle("联网获取城市信息中, 请稍等 ...");

							dialog.setIndeterminate(false);
							dialog.setCancelable(false);

							dialog.setButton("取消", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialogInterface, int buttonId)
								{
									dialog.cancel();
								}
							});

							dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
							{

								@Override
								public void onCancel(DialogInterface dialog)
								{
									cancel_down_city = true;
								}
							});

							dialog.show();

							final Handler dialogHandler = new Handler()
							{
								@Override
								public void handleMessage(Message msg)
								{
									super.handleMessage(msg);

									switch (msg.what)
									{
									case 0:
										dialog(notice);

										break;
									case 1:
										if (city != null && city.length > 0)
										{
											tv_city.setText(city_name[0]);
											// The first city becomes the selected code right away,
											// so the county picker works even if the chooser is
											// dismissed without confirming.
											city_code = city[0][0];

											mDialogHandler.sendEmptyMessage(R.id.btn_pickpoint_back);
										}
										
										break;
									}
								}
							};

							new Thread()
							{
								@Override
								public void run()
								{
									String url = Common.getMobileServletUrl(getBaseContext());
									// Sends the Base64 province name URL-encoded, since Base64
									// text can contain +, / and =, with para_type=name; the county
									// and town requests send a raw code with para_type=code.
									url = url + "?type=area&dest=city&cascade=down&para_type=name&para=" + URLEncoder.encode(province_bcode);

									HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

									try
									{
										String data = hc.doZipRequestGet(url);

										if (cancel_down_city)
										{
											dialog.dismiss();
											cancel_down_city = false;
											return;
										}

										if (!"error".equals(data))
										{// 返回正确数据, 解析数据
											JSONObject json = new JSONObject(data);

											int rows = json.getInt("rows"); // 返回总条数

											if (rows != 0)
											{
												JSONArray array = json.getJSONArray("data");
												JSONObject obj = null;

												city = new String[rows][2];
												city_name = new String[rows];
												for (int i = 0; i < rows; i++)
												{
													obj = array.getJSONObject(i);

													city[i][0] = obj.getString("ORG_CODE");
													city_name[i] = city[i][1] = obj.getString("ORG_NAME");
												}

												dialogHandler.sendEmptyMessage(1);
											}
										}
										else
										{// 返回数据错误
											notice = "城市信息获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();

										city = null;
									}

									if (cancel_down_city)
									{
										city = null;
										cancel_down_city = false;
									}
									dialog.dismiss();
								}
							}.start();
						}
					}
				}
				else
				{
					mDialogHandler.sendEmptyMessage(R.id.btn_pickpoint_back);

				}
			}// onClick end
		});// OnClickListener end

		//区县
		tv_county.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (county == null)
				{
					// Counties are fetched by the selected city code.
					if (city_code == null)
					{
						dialog("请选择地级市.");
					}
					else
					{
						if (!Common.isNetworkAvailable(getBaseContext()))
						{
							dialog("当前网络无法使用, 请稍后再试...");
						}
						else
						{
							final ProgressDialog dialog = new ProgressDialog(VisitMainAct.this);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

							dialog.setTitle("联网区县城市信息中, 请稍等 ...");

							dialog.setIndeterminate(false);
							dialog.setCancelable(false);

							dialog.setButton("取消", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialogInterface, int buttonId)
								{
									dialog.cancel();
								}
							});

							dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
							{

								@Override
								public void onCancel(DialogInterface dialog)
								{
									cancel_down_county = true;
								}
							});

							dialog.show();

							final Handler dialogHandler = new Handler()
							{
								@Override
								public void handleMessage(Message msg)
								{
									super.handleMessage(msg);

									switch (msg.what)
									{
									case 0:
										dialog(notice);

										break;
									case 1:
										if (county != null && county.length > 0)
										{
											tv_county.setText(county_name[0]);
											// As with cities, the first county becomes the
											// selected code before the chooser opens.
											county_code = county[0][0];
											mDialogHandler.sendEmptyMessage(R.id.btn_confirm_pickpoint);
										}
										break;
									}
								}
							};

							new Thread()
							{
								@Override
								public void run()
								{
									String url = Common.getMobileServletUrl(getBaseContext());
									url = url + "?type=area&dest=county&cascade=down&para_type=code&para=" + city_code;
									
									HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

									try
									{
										String data = hc.doZipRequestGet(url);

										if (cancel_down_county)
										{
											dialog.dismiss();
											cancel_down_county = false;
											return;
										}

										if (!"error".equals(data))
										{// 返回正确数据, 解析数据
											JSONObject json = new JSONObject(data);

											int rows = json.getInt("rows"); // 返回总条数

											if (rows != 0)
											{
												JSONArray array = json.getJSONArray("data");
												JSONObject obj = null;

												county = new String[rows][2];
												county_name = new String[rows];
												for (int i = 0; i < rows; i++)
												{
													obj = array.getJSONObject(i);

													county[i][0] = obj.getString("ORG_CODE");
													county_name[i] = county[i][1] = obj.getString("ORG_NAME");
												}

												dialogHandler.sendEmptyMessage(1);
											}
										}
										else
										{// 返回数据错误
											notice = "区县信息获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();

										county = null;
									}

									if (cancel_down_county)
									{
										county = null;
										cancel_down_county = false;
									}
									dialog.dismiss();
								}
							}.start();
						}
					}
				}
				else
				{
					mDialogHandler.sendEmptyMessage(R.id.btn_confirm_pickpoint);
				}
			}// onClick end
		});// OnClickListener end
		
		//乡镇
		tv_town.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (town == null)
				{
					// Towns are fetched by the selected county code.
					if (county_code == null)
					{
						dialog("请选择区县.");
					}
					else
					{
						if (!Common.isNetworkAvailable(getBaseContext()))
						{
							dialog("当前网络无法使用, 请稍后再试...");
						}
						else
						{
							final ProgressDialog dialog = new ProgressDialog(VisitMainAct.this);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

							dialog.setTitle("联网获取乡镇信息中, 请稍等 ...");

							dialog.setIndeterminate(false);
							dialog.setCancelable(false);

							dialog.setButton("取消", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialogInterface, int buttonId)
								{
									dialog.cancel();
								}
							});

							dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
							{

								@Override
								public void onCancel(DialogInterface dialog)
								{
									cancel_down_town = true;
								}
							});

							dialog.show();

							final Handler dialogHandler = new Handler()
							{
								@Override
								public void handleMessage(Message msg)
								{
									super.handleMessage(msg);

									switch (msg.what)
									{
									case 0:
										dialog(notice);

										break;
									case 1:
										if (town != null && town.length > 0)
										{
											tv_town.setText(town_name[0]);
											// The first town becomes the selected code before the
											// chooser opens, so a search right after the fetch
											// uses arg1 4.
											town_code = town[0][0];
											mDialogHandler.sendEmptyMessage(R.id.pickpoint_title_layout);
										}
										break;
									}
								}
							};

							new Thread()
							{
								@Override
								public void run()
								{
									String url = Common.getMobileServletUrl(getBaseContext());
									url = url + "?type=area&dest=town&cascade=down&para_type=code&para=" + county_code;
									
									HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

									try
									{
										String data = hc.doZipRequestGet(url);

										if (cancel_down_town)
										{
											dialog.dismiss();
											cancel_down_town = false;
											return;
										}

										if (!"error".equals(data))
										{// 返回正确数据, 解析数据
											JSONObject json = new JSONObject(data);

											int rows = json.getInt("rows"); // 返回总条数

											if (rows != 0)
											{
												JSONArray array = json.getJSONArray("data");
												JSONObject obj = null;

												town = new String[rows][2];
												town_name = new String[rows];
												for (int i = 0; i < rows; i++)
												{
													obj = array.getJSONObject(i);

													town[i][0] = obj.getString("ORG_CODE");
													town_name[i] = town[i][1] = obj.getString("ORG_NAME");
												}

												dialogHandler.sendEmptyMessage(1);
											}
										}
										else
										{// 返回数据错误
											notice = "城市乡镇获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();

										town = null;
									}

									if (cancel_down_town)
									{
										town = null;
										cancel_down_town = false;
									}
									dialog.dismiss();
								}
							}.start();
						}
					}
				}
				else
				{
					mDialogHandler.sendEmptyMessage(R.id.pickpoint_title_layout);
				}
			}// onClick end
		});// OnClickListener end
		}
		
	}

	/**
	 * Each time the screen returns to the front, e.g. after a visit, the current tab's list is
	 * reloaded so visit status and counts change. On the map tab both lists reload and the screen
	 * jumps back to the route tab.
	 */
	@Override
	protected void onResume()

	{
		super.onResume();
		String tag = tabHost.getCurrentTabTag();
		if (tag.equals("nei"))
		{
			new Thread()
			{
				@Override
				public void run()
				{

					getData(sql_nei, 0);
				}
			}.start();
		}
		else if (tag.equals("wai"))// 线外门店
		{
			new Thread()
			{
				@Override
				public void run()
				{
					getData(getQuerySql(sql_wai), 1);
				}
			}.start();
		}
		else if (tag.equals("map"))// 地图
		{
			try
			{
				new Thread()
				{
					@Override
					public void run()
					{
						getData(sql_nei, 0);
						getData(getQuerySql(sql_wai), 1);
					}
				}.start();
			}
			catch (Exception e)
			{}
			// Switching to tab 0 fires the tab listener for nei, which starts another load only if
			// the route list is still empty when the listener runs.
			tabHost.setCurrentTab(0);
		}
		
		// Non-audit accounts fetch the execution-rate summary; accountType is 2 for sales accounts
		// and 1 for any other type.
		if(!DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("audit"))
		{

		new Thread()//执行率
		{
			@Override
			public void run()
			{
				String SyncUrl;
				if (!DataSource.getValue(VisitMainAct.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales"))
				{
					SyncUrl = Common.getMobileServletUrl(VisitMainAct.this) + "?type=pJP" + "&dsrCode="
							+ DataSource.getValue(VisitMainAct.this, "DSRCODE", DataSource.DSRCODE_VALUE) + "&accountType="
							+ 1;
				}
				else
				{
					SyncUrl = Common.getMobileServletUrl(VisitMainAct.this) + "?type=pJP" + "&dsrCode="
							+ DataSource.getValue(VisitMainAct.this, "DSRCODE", DataSource.DSRCODE_VALUE) + "&accountType="
							+ 2;
				}
				try
				{
					String data = (String) httpClient.doZipRequestGet(SyncUrl);

					// Replies of error, empty or -1 are ignored, as is a reply with 0 rows;
					// otherwise only the first data object goes to handler message 1.
					if (!"error".equals(data) && !"".equals(data) && !"-1".equals(data))
					{
						JSONObject json = new JSONObject(data);
						int rows = json.getInt("rows");
						if (rows != 0)
						{
							Message msg = new Message();
							JSONObject obj = json.getJSONArray("data").getJSONObject(0);
							msg.obj = obj;
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				}
				catch (Exception e)
				{}
			}
		}.start();
		}
	}

	/**
	 * Execution-rate panel fields, filled by handler message 1.
	 */
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private XTextView tv6;

	// 省、地级市、区县、乡镇的选择对话框
	private Handler mDialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// which is shared by the four dialogs and set to -1 before each opens, so -1 on
			// confirm means no item was tapped.
			which = -1;
			switch (msg.what)
			{
			// The message code is the id of the view that asked, and each case opens that level's
			// chooser with its names and last confirmed index.
			case R.id.map_control_panel:
				new AlertDialog.Builder(VisitMainAct.this).setTitle("选择省份")
						.setSingleChoiceItems(province_name, province_which, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								which = w;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								// Province confirm with no tap takes index 0, stores the Base64 of
								// that name, and clears city, county and town so they are fetched
								// again for the new province.
								if (-1 == which)
								{
									which = 0;
								}
								province_which = which;
								province_bcode = new BASE64Encoder().encode(province_name[which].getBytes());
								tv_province.setText(province_name[which]);
								city = null;
								city_code = null;
								city_which = 0;
								tv_city.setText("地级市");
								county = null;
								county_code = null;
								county_which = 0;
								tv_county.setText("区县");
								town = null;
								town_code = null;
								town_which = 0;
								tv_town.setText("乡镇");
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								dialog.dismiss();
							}
						}).create().show();
				break;
			case R.id.btn_pickpoint_back:
				new AlertDialog.Builder(VisitMainAct.this).setTitle("选择地级市")
						.setSingleChoiceItems(city_name, city_which, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								which = w;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								// For city, county and town, confirming with no tap keeps the
								// current choice, and reconfirming the same index returns early
								// without clearing lower levels. A new index stores its code and
								// clears the levels below it.
								if (-1 != which)
								{
									if (city_which == which)
									{
										return;
									}
									city_which = which;
									city_code = city[which][0];
									tv_city.setText(city_name[which]);
									county = null;
									county_code = null;
									county_which = 0;
									tv_county.setText("区县");
									town = null;
									town_code = null;
									town_which = 0;
									tv_town.setText("乡镇");
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								dialog.dismiss();
							}
						}).create().show();
				break;
			case R.id.btn_confirm_pickpoint:
				new AlertDialog.Builder(VisitMainAct.this).setTitle("选择区县")
						.setSingleChoiceItems(county_name, county_which, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								which = w;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								if (-1 != which)
								{
									if (county_which == which)
									{
										return;
									}
									county_which = which;
									county_code = county[which][0];
									tv_county.setText(county_name[which]);
									town = null;
									town_code = null;
									town_which = 0;
									tv_town.setText("乡镇");
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								dialog.dismiss();
							}
						}).create().show();
				break;
			case R.id.pickpoint_title_layout:
				new AlertDialog.Builder(VisitMainAct.this).setTitle("选择乡镇")
						.setSingleChoiceItems(town_name, town_which, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								which = w;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								if (-1 != which)
								{
									if (town_which == which)
									{
										return;
									}
									town_which = which;
									town_code = town[which][0];
									tv_town.setText(town_name[which]);
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int w)
							{
								dialog.dismiss();
							}
						}).create().show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Messages from the loaders: 1 fills the execution-rate panel, 4 shows progress dialog 1, and
	 * 2 or 3 dismiss it and refresh the route or off-route adapter.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				break;
			case 1:

				JSONObject j = (JSONObject) msg.obj;
				try
				{
					tv1.setText(j.getString("MONSTART"));
					tv2.setText(j.getString("TODAY"));
					// Empty counts display as 0.
					tv3.setText(j.getString("PJP_COUNT").equals("") ? "0" : j.getString("PJP_COUNT"));
					tv4.setText(j.getString("ACTUAL_VISIT_COUNT").equals("") ? "0" : j.getString("ACTUAL_VISIT_COUNT"));
					tv5.setText(j.getString("PJP_VISIT_COUNT").equals("") ? "0" : j.getString("PJP_VISIT_COUNT"));
					// PERCENT is N/A or a number string; e.g. 72.5 shows as 72.5% and passes 72.5
					// to XTextView.setX, while N/A passes 0.0.
					if(j.getString("PERCENT").equals("N/A"))
					{
						tv6.setText("N/A");
						tv6.setX(0.0);
					}
					else
					{
					tv6.setText(j.getString("PERCENT") + "%");
					tv6.setX(Double.parseDouble(j.getString("PERCENT")));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				break;
			case 2:
				// dismissDialog pairs with showDialog(1) from message 4; getData posts 4 before 2
				// or 3, and the message queue keeps that order.
				dismissDialog(1);
				adapter_nei.notifyDataSetChanged();
				break;
			case 3:
				dismissDialog(1);
				adapter_wai.notifyDataSetChanged();
				break;
			case 4:
				showDialog(1);
				break;
			}
		}

	};


	/**
	 * Shows title in an alert with one confirm button that closes it; the pickers and download
	 * handlers use it for errors and prompts.
	 */
	private void dialog(String title)
	{
		Dialog dialog2 = new AlertDialog.Builder(this).setTitle(title)
				.setNegativeButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();

		dialog2.show();
	}
	
	/**
	 * Helper for the audit download and the audit reload, replaced through createDatabaseHelper,
	 * which closes the previous one first.
	 */
	private DatabaseHelper dbHelper = null;

	/**
	 * Shared by the execution-rate thread and the audit download thread.
	 */
	private HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();

	/**
	 * Runs the audit search: message 1 starts a download thread, and messages 2 to 6 report its
	 * outcome. Each outcome first posts handler message 3, which dismisses the progress dialog and
	 * refreshes the off-route adapter, and then shows its toast.
	 */
	private Handler audithandlerserach = new Handler()
	{
		// Same as the activity's createDatabaseHelper but built on the base context; calls inside
		// this handler resolve to this one.
		private DatabaseHelper createDatabaseHelper()
		{
			closeDatabaseHelper();
			dbHelper = new DatabaseHelper(getBaseContext(), 1);

			return dbHelper;
		}

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				// A new helper is opened before the network check, even when the check fails.
				dbHelper = createDatabaseHelper();
				if (!Common.isNetworkAvailable(VisitMainAct.this))
				{
					Toast.makeText(VisitMainAct.this, "网络无法访问,请稍后再试。。。", 100).show();
				}
				else
				{
					showDialog(1);
					// arg1 and obj are copied into finals so the thread can use them; obj holds
					// the area code chosen by the search button.
					final int style = msg.arg1;
					final String code = msg.obj.toString();
					new Thread()
					{
						public void run()
						{

							try
							{
								String servlet = Common.getMobileServletUrl(getBaseContext());
								// Asks the servlet which tables to download for this level and
								// account type, e.g. arg1 2 gives style=A2.
								String url = servlet + "?type=detail" + "&style=A" + style 
											+ "&account_type=" + DataSource.getValue(getBaseContext(), "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE);

								String data = httpClient.doZipRequestGet(url);

								if (!"error".equals(data))
								{
									if (!"".equals(data))
									{
										JSONObject json = new JSONObject(data);
										JSONArray array = json.getJSONArray("data");
										int length = array.length();
										for (int i = 0; i < length; i++)
										{
											JSONObject obj = array.getJSONObject(i);

											// tableName is a field, so after the loop it holds the
											// last table processed.
											tableName = obj.getString("SYNC_TABLE_NAME"); // 表名
											String status = obj.getString("STATUS"); // 客户状态
											String sql_del = obj.getString("SYNC_DEL_SQL"); // 清空数据sql语句

											// An empty SYNC_DEL_SQL is replaced with a delete of
											// the whole table.
											if ("".equals(sql_del))
											{
												sql_del = "delete from " + tableName;
											}
											// SYNC_INCREMENT_FLAG Y keeps the existing rows; any
											// other value clears the table before inserting.
											boolean isIncrement = obj.get("SYNC_INCREMENT_FLAG").equals("Y"); // 是否增量下载

											try
											{
												String url_table = "";                                       
												// The area code goes into town_code whichever level
												// it came from, and the search text is URL-encoded
												// twice.
												url_table = servlet 
														+ "?type=downloadASC" 
														+ "&town_code="   + code 		
														+ "&store_code="    + URLEncoder.encode(URLEncoder.encode(visit_main_et_search.getText().toString().toString(), "UTF-8"),"UTF-8")
														+ "&dsr_code="  + DataSource.getValue(VisitMainAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)
														+ "&class="+ tableName 
														+ "&status="
														+ status;
												
												System.out.println(url_table);
	
												String data_table = httpClient.doZipRequestGet(url_table);
	
												if (!"error".equals(data_table))
												{
													if (!"".equals(data_table))
													{
														JSONObject json_table = new JSONObject(data_table);
														System.gc();
														JSONArray array_table = json_table.getJSONArray("data");
	
														// A failed delete posts 5, but the insert below
														// still runs.
														if (!isIncrement)
														{
															if (!dbHelper.delete(tableName))
															{
																audithandlerserach.sendEmptyMessage(5);
															}
														}
	
														int rows_table = json_table.getInt("rows");
														
														if (rows_table != 0)
														{
															// After a successful insert the off-route list is
															// reloaded from the local tables with the audit
															// query, and 2 reports success; with several tables
															// this happens once per table.
															if (dbHelper.insertForJSON(tableName, array_table))
															{
																VisitMainAct.this.getData();
	
																audithandlerserach.sendEmptyMessage(2);
															}
														}
														else
														{
															// Zero rows empties the off-route list and reports
															// no data; a non-incremental table has still been
															// cleared above.
															showRows(waiData, adapter_wai, new ArrayList<HashMap<String, String>>());
															audithandlerserach.sendEmptyMessage(3);
														}
													}
													else
													{
														audithandlerserach.sendEmptyMessage(6);
													}
												}
												else
												{
													audithandlerserach.sendEmptyMessage(6);
												}
											}
											catch (Exception e)
											{
												e.printStackTrace();
												audithandlerserach.sendEmptyMessage(6);
											}
										}
									}
									else
									{
										audithandlerserach.sendEmptyMessage(6);
									}
								}
								else
								{
									// An error reply to the table list posts 4. Other failures
									// post 6, and an exception outside the per-table try is also
									// written to a dated file in the developer folder.
									audithandlerserach.sendEmptyMessage(4);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
								Common.writeFile(Common.getDeveloperDir(getBaseContext()) + "/le-home-" + Common.getSysDate() + ".txt",
								e.getMessage());
								audithandlerserach.sendEmptyMessage(6);
							}
						}

					}.start();
				}
				break;
			case 2:
				handler.sendEmptyMessage(3);
				Toast.makeText(VisitMainAct.this, "查询成功！", 100).show();
				break;
			case 3:
				handler.sendEmptyMessage(3);
				Toast.makeText(VisitMainAct.this, "在所选条件下没有数据...", 100).show();
				break;
			case 4:
				handler.sendEmptyMessage(3);
				Toast.makeText(VisitMainAct.this, "查询服务器失败！", 100).show();
				break;
			case 5:
				handler.sendEmptyMessage(3);
				Toast.makeText(VisitMainAct.this, "清空数据失败！", 100).show();
				break;
			case 6:
				handler.sendEmptyMessage(3);
				Toast.makeText(VisitMainAct.this, "服务器错误！", 100).show();
				break;
			}
		}
	};
	
	/**
	 * 打开一个新的数据库，同时关闭一个旧的数据库
	 */
	public DatabaseHelper createDatabaseHelper()
	{
		closeDatabaseHelper();
		// Version argument 1 matches the helpers used by the click handlers; getData(String, int)
		// passes 0.
		dbHelper = new DatabaseHelper(this, 1);

		return dbHelper;
	}
	
	/**
	 * 关闭数据库连接
	 */
	public void closeDatabaseHelper()
	{
		// Nulls the field after closing, so a second call does nothing; close errors are printed
		// and swallowed.
		try
		{
			if (dbHelper != null)
			{
				dbHelper.close();
				dbHelper = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads the off-route list after an audit download, using the same query as sql_wai without
	 * the search filter and rebuilt with the current date; for audit accounts it keeps pjp_flag N
	 * customers. It runs on the download thread and hands the rows over with showRows.
	 */
	private void getData()

	{

			String temp = "";
			if(isAudit){
				temp = " and ifnull(a.pjp_flag,'N') = 'N'";
			}
			String audit_sql = " select distinct a.code as cust_code,a.name,(case when b.visit_id is null then '未拜访' else '已拜访' end) visit_status,a.xx,a.yy "
					+ ",a.type,e.name area_name,f.name type_name,a.src_code,ifnull(a.photo_name,'') photo_name, 'N' as checking,'' as checking_photoname,'0.0' as checking_xx,'0.0' as checking_yy,'' as checking_name,'' as checking_type,'' as route_date,a.class3,"
					+ "'' as uncollect "
					+ "  from Customer a"
					+ "     left join HistoryVisit b on a.code = b.cust_code and b.dms_id = a.dms_id and date(b.start_time) = '"
					+ Common.getNowDateStr()
					+ "' "
					+ "   left join CustomerArea e on e.code = a.area and e.dms_id = a.dms_id "
					+ " left join Channel f on f.code = a.type and f.dms_id = a.dms_id  "
					+ " where a.code not in (select cust_code from UserRouteCust where date(route_date) = '"
					+ Common.getNowDateStr()
					+ "' and dms_id = '"
					+ dmsid
					+ "' )    "
					+ " and a.dms_id = '"
					+ dmsid
					+ "' and ifnull(a.class3,'') <> '' "
					+ temp;
			// Goes through createDatabaseHelper, which closes the helper used for the download and
			// leaves a new one open in dbHelper.
			dbHelper = createDatabaseHelper();

			showRows(waiData, adapter_wai, dbHelper.query_maplist2(audit_sql));
		
	}
	
	/**
	 * Loads rows for one list: flag 0 is the route list and 1 the off-route list. It runs on
	 * whatever thread calls it, posting 4 first to show the progress dialog and 2 or 3 at the end
	 * to close it. Every row gets its pending-check columns, and route rows for today that have a
	 * store code also get the uncollect count.
	 */
	private void getData(final String sql, int flag)
	{
		handler.sendEmptyMessage(4);
		myHelper = new DatabaseHelper(this, 0);
		ArrayList<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
		
		tempData = myHelper.query_maplist2(sql);

		for (int i = 0; i < tempData.size(); i++) {
			if(flag == 0)
			{
			// Only today's real route stores are counted; placeholders have an empty cust_code,
			// and future-day stores keep the empty default.
			if (tempData.get(i).get("route_date").subSequence(0, 10).equals(Common.getNowDateStr()) && !tempData.get(i).get("cust_code").equals(""))
			{
				// The RoleChannel para_desc matching the account's dsr_type is $-separated, and it
				// becomes an IN list, e.g. A$B gives collect_kind in ('A','B').
				String user_type = "select ifnull(para_desc,'') from RoleChannel rc left join UserAccnt ua where ua.dsr_type=rc.para_value ";
				user_type = myHelper.queryCloume(user_type);
				user_type = " and dch.collect_kind in ('"+user_type.replaceAll("\\$", "','")+"')";
				String division_code = "";
				
				
				// Non-sales accounts limit tasks to categories in the account's sub-divisions;
				// second-display tasks pass regardless.
				if (!DataSource.getValue(VisitMainAct.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales"))
				{
					// 非 sales 账号：用 UserAccnt 表的 sub_division 作为条件
					String sub_division_code;
					sub_division_code = "select ifnull(sub_division,'') from UserAccnt";
					sub_division_code = myHelper.queryCloume(sub_division_code);
					
					division_code = " (" + "c.sub_division_code" + " in ('"+sub_division_code.replaceAll("\\$", "','")+"')  or dch.second_display='Y') and ";
				} else
				{
					
					// sales 账号：按门店查询
						String retex_sub_division_code = "select replace(distinct sub_division_code,',','$') from DisplayCollectCustomer where cust_code = '" + tempData.get(i).get("cust_code") + "' limit 1";
						retex_sub_division_code = myHelper.queryCloume(retex_sub_division_code);
						// Sales accounts use the store's own sub-division codes from
						// DisplayCollectCustomer, with commas turned into $ and then into a NOT IN
						// list. When codes are found, an HPC store gets a condition that never
						// holds, so its count is 0, and other stores keep division 3 tasks outside
						// those sub-divisions plus second-display ones. With no codes or ERROR,
						// HPC uses division 4, FOODS division 3, and any other class has no
						// division condition.
						if (retex_sub_division_code != null && !retex_sub_division_code.equals("")
								&& !retex_sub_division_code.equals("ERROR"))
						{
							retex_sub_division_code =	 "c.sub_division_code" 
									+ " not in ('"+retex_sub_division_code.replaceAll("\\$", "','")+"')";
							
							if(tempData.get(i).get("class3").equals("HPC"))
							{
								division_code = " '1' = '2' and ";
							}
							else
							{
								division_code = " ((c.division_code='3'" + " and dch.second_display <> 'Y' and " + retex_sub_division_code +
										") or dch.second_display = 'Y') and ";
								
							}
					}
						else
						{	
							
							if(tempData.get(i).get("class3").equals("HPC"))
							{
								division_code = " ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') and ";
							}
							else if(tempData.get(i).get("class3").equals("FOODS"))
							{
								division_code = " ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') and ";
							}
							else
							{
								division_code = "";
								
							}
						
						}	
				
				}
				

				// Counts the store's active display-collect tasks minus those with feedback today
				// in either feedback table; e.g. 5 tasks, 2 with feedback and 1 with second
				// feedback gives 2. Tasks are the heads whose channel_code matches the store type,
				// any one character and the linkage name, plus the heads listed for the store in
				// DisplayCollectCustomer. They are then filtered by the division and collect-kind
				// conditions, by today's date range, and for ASSORTMENT and OSA by the store's
				// product lists.
				String dc = "";
				dc = "select count(distinct dcc.dc_head_id)-count(distinct hdcf.dc_head_id)-count(distinct hsdcf.dc_head_id) as uncollect "+ 
						" from (SELECT dc_head_id, '"+ tempData.get(i).get("cust_code") +"' cust_code, dms_id FROM DisplayCollectHead dch "+ 
						"LEFT JOIN UserAccnt WHERE channel_code LIKE "+ 
						"(SELECT ('%' || c.type || '_' || lc.name || '%') " +
								"FROM Customer c " +
								"LEFT JOIN LinkageCustomer lc on lc.code = c.linkage_customer_code " +
								"WHERE c.code = '"+ tempData.get(i).get("cust_code") +"') "+ 
						"UNION SELECT dc_head_id, cust_code, dms_id FROM DisplayCollectCustomer)  dcc"+ 
						"  left join DisplayCollectHead dch on dcc.dc_head_id = dch.dc_head_id "+ 
						" left JOIN DisplayCollectDetail dcd on dch.dc_head_id=dcd.dc_head_id "+ 
						" left join CategoryTree c on dcd.category_code = c.code "+ 
						" LEFT JOIN HistoryDisplayCollectFeedback hdcf on hdcf.dc_head_id=dcc.dc_head_id and hdcf.cust_code='"+ tempData.get(i).get("cust_code") +"' and Date(hdcf.update_time)='"+ Common.getNowDateStr() +"' "+ 
						" LEFT JOIN HistorySecondDisplayCollectFeedback hsdcf on hsdcf.dc_head_id=dcc.dc_head_id and hsdcf.cust_code='"+ tempData.get(i).get("cust_code") +"' and Date(hsdcf.update_time)='"+ Common.getNowDateStr() +"' "+
						"where "+ division_code 
						+ " dcc.cust_code = '" + tempData.get(i).get("cust_code") + "'" + user_type + " and Date(dch.startdate) <= '" + Common.getNowDateStr()
				+ "' and Date(dch.enddate) >=  '" + Common.getNowDateStr() + "' and (dch.collect_kind not in" +" " +
						"('ASSORTMENT','OSA') or (dch.collect_kind = 'ASSORTMENT' and c.code in " +
								"(select prod_code from CustProductMapping where  src_code = '" + tempData.get(i).get("src_code") + "')) " +
								"or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where  src_code = '" + tempData.get(i).get("src_code") + "'))) ";	
				
				// The count is kept as the string the query returns, in the uncollect column shown
				// by the adapter.
				tempData.get(i).put("uncollect", myHelper.queryCloume(dc));
				
			}
			
			}
			
			// Looks up the newest HistoryCustomerAdd row for the store's src_code with flag 0 or
			// 1.
			List<Map<String, String>> checkingData = new ArrayList<Map<String,String>>();
			String checking_sql = "select ifnull(image_name_h,'') as image_name_h,ifnull(h_xx,'') as h_xx,ifnull(h_yy,'') as h_yy,ifnull(hca.name,'') as checking_name,ifnull(c.name,'') as checking_type,hca.flag as flag from HistoryCustomerAdd hca left join Channel c on c.code=hca.type where src_code='" 
					+ tempData.get(i).get("src_code") + "' and (flag = '0' OR flag='1') order by hca.update_time desc LIMIT 1";
			
			checkingData = myHelper.query_maplist(checking_sql);
			// Flag 0 copies that row's photo, coordinates, name and channel into the checking
			// columns and sets checking Y; flag 1 or no row sets checking N with empty text and 0
			// coordinates.
			if(checkingData != null && checkingData.size() > 0 && Integer.parseInt(checkingData.get(0).get("flag")) == 0)
			{
				tempData.get(i).put("checking", "Y");
				tempData.get(i).put("checking_photoname", checkingData.get(0).get("image_name_h").toString());
				tempData.get(i).put("checking_xx", checkingData.get(0).get("h_xx").toString());
				tempData.get(i).put("checking_yy", checkingData.get(0).get("h_yy").toString());
				tempData.get(i).put("checking_name", checkingData.get(0).get("checking_name").toString());
				tempData.get(i).put("checking_type", checkingData.get(0).get("checking_type").toString());
			}
			else
			{
				tempData.get(i).put("checking", "N");
				tempData.get(i).put("checking_photoname", "");
				tempData.get(i).put("checking_xx", "0");
				tempData.get(i).put("checking_yy", "0");
				tempData.get(i).put("checking_name", "");
				tempData.get(i).put("checking_type", "");
			}
		}

		myHelper.close();

		// The rows reach the shared list through showRows on the UI thread, and the message then
		// dismisses the progress dialog and refreshes the adapter again.
		if (flag == 0)
		{
			showRows(neiData, adapter_nei, tempData);
			handler.sendEmptyMessage(2);
		}
		else if (flag == 1)
		{
			showRows(waiData, adapter_wai, tempData);
			handler.sendEmptyMessage(3);
		}

	}
	
	
	/** the loading threads hand their rows over: the list changes on the UI thread, and its adapter is told */
	private void showRows(final ArrayList<HashMap<String, String>> list, final CustomerAdapter adapter,
			final ArrayList<HashMap<String, String>> rows)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Replaces the contents rather than the list object, because the adapter was built
				// around this instance.
				list.clear();
				list.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Builds the non-cancelable progress dialog for id 1, used by showDialog and dismissDialog in
	 * the handlers; other ids return null.
	 */
	protected Dialog onCreateDialog(int id)

	{
		Dialog returnDialog = null;

		switch (id)
		{
		case 1:
			ProgressDialog checkUpdateIng = new ProgressDialog(this);
			checkUpdateIng.setTitle("正在查询数据");
			checkUpdateIng.setMessage("请稍候...");
			checkUpdateIng.setCancelable(false);
			checkUpdateIng.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			returnDialog = checkUpdateIng;
			break;

		default:
			break;
		}
		return returnDialog;
	}

	/**
	 * Stores a new fix into the shared location list, latitude first, and refreshes the adapter of
	 * the visible list tab so it redraws with the new position; a null fix is ignored.
	 */
	@Override
	public void onReceiveLocation(BDLocation arg0)
	{
		if (arg0 != null)
		{
			try
			{
				// Cleared and refilled rather than replaced, so both adapters keep reading the
				// same list.
				location.clear();
				location.add(arg0.getLatitude());
				location.add(arg0.getLongitude());

				if (tabHost.getCurrentTabTag().equals("nei"))
				{
					adapter_nei.notifyDataSetChanged();
				}
				else if (tabHost.getCurrentTabTag().equals("wai"))
				{
					adapter_wai.notifyDataSetChanged();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
