/*
 * Shows the second-display collection records for the current display head, customer and visit,
 * reading them from HistorySecondDisplayCollectFeedback into the static data list that the adapter
 * displays. Each record gets its category and brand lines plus an area summary. The user can add
 * records in SecondDispalyMain, delete checked records (photo file plus rows in both feedback
 * tables), or tap the title area. That tap runs a background query for level-3 categories not yet
 * collected, whose result reaches the main thread through the handler, which then opens
 * CategoryCheck or finishes. Identifiers such as head, customer, salesperson and visit all come
 * from DataSource.
 */
package com.calsalix.retex.activity.retex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SecondDispaly extends BaseActivity{
	private Button add;
	private Button del;
	/**
	 * Rebuilt in every onCreate and handed to the adapter as the same list, so removals here show
	 * up after notifyDataSetChanged.
	 */
	public static List<Map<String, Object>> data;
	private SecondDisplayAdapter sda;
	private ListView seconddisplay_lv;
	private TextView totalAreaShow;
	private LinearLayout collect_back;
	private String dc_name;
	/**
	 * Created on the main thread, so messages from the worker thread in the title-area listener
	 * are handled there. 0 shows the progress dialog, 1 opens CategoryCheck with the Category in
	 * obj, and 2 finishes; the worker always sends 0 first, so dialog 1 exists when 1 or 2
	 * dismisses it.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SecondDispaly.this.showDialog(1);
				break;

			case 1:
				SecondDispaly.this.dismissDialog(1);
				Intent i=new Intent(SecondDispaly.this,CategoryCheck.class);
				i.putExtra("data", (Category)msg.obj);
				i.putExtra("dc_head_id", DataSource.getValue(SecondDispaly.this, "DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE));
				startActivity(i);
				break;
			case 2:
				SecondDispaly.this.dismissDialog(1);
				SecondDispaly.this.finish();
				break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 注意在setConte之前生效
		setContentView(R.layout.seconddisplay);
		Intent inter = getIntent();
		dc_name = inter.getStringExtra("dc_name");
		((TextView)findViewById(com.baidu.navisdk.R.id.route_desc_time)).setText(dc_name);
		((TextView)findViewById(com.baidu.navisdk.R.id.route_desc_time)).setTextSize(14);
		add=(Button)findViewById(R.id.seconddisplay_btn_add);
		del=(Button)findViewById(R.id.seconddisplay_btn_del);
		totalAreaShow =(TextView)findViewById(R.id.total_area);
		collect_back=(LinearLayout)findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_title);
		data = new LinkedList<Map<String,Object>>();
		data.clear();
		DatabaseHelper db = new DatabaseHelper(this, 0);
		// kd is the head's keep_data flag, compared against "Y" below.
		String sql = "select keep_data from DisplayCollectHead where dc_head_id='"+ DataSource.getValue(this, "DC_HEAD_ID",	DataSource.DC_HEAD_ID_VALUE) + "'";
		String kd = db.queryCloume(sql);
		
		// hvisit_id is the latest non-virtual visit for this customer, across all heads; null when
		// there is none.
		sql = "select max(visit_id) from HistorySecondDisplayCollectFeedback where cust_code = '"+ 
				DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE) + "' and virtual_data is not 'Y'";
		String hvisit_id = db.queryCloume(sql);
		// With no history, rows load only when kd is "Y". When the latest visit is the current
		// VISITID they always load; otherwise again only when kd is "Y". For example, hvisit_id
		// "V1", current "V2" and kd "N" leave data empty.
		boolean keep_data = false;
		if (hvisit_id == null) {
			if ((kd != null) && (kd.equals("Y"))) {
				keep_data = true;
			}
		} else if ((hvisit_id.equals(DataSource.getValue(this,
				"VISITID", DataSource.VISITID_VALUE)))) {
			keep_data = true;
		} else if ((kd != null) && (kd.equals("Y"))) {
			keep_data = true;
		}
		// Selects the rows of the latest non-virtual visit for this head and customer, also
		// filtered by salesperson. Each row gets a fixed del of '0'; the delete handler acts only
		// on rows whose del is "1".
		Cursor cursor = db
				.rawQuery(
						"select distinct photo_valid,yy,xx,type,place as position,photo_name as photo,'0' as del,auto_num,"
								+ "visit_id  from HistorySecondDisplayCollectFeedback where (dc_head_id='"
								+ DataSource.getValue(this, "DC_HEAD_ID",
										DataSource.DC_HEAD_ID_VALUE)
								+ "' and cust_code='"
								+ DataSource.getValue(this,
										"CUSTCODE", DataSource.CUSTCODE_VALUE)
								+ "' and dsr_code='"
								+ DataSource.getValue(this, "DSRCODE",
										DataSource.DSRCODE_VALUE)
								+ "' and visit_id = (select max(visit_id) from HistorySecondDisplayCollectFeedback where cust_code = '"
								+ DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE)
								+ "' and dc_head_id='"
								+ DataSource.getValue(this, "DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE)
								+ "' and virtual_data is not 'Y') and virtual_data is not 'Y')",
						null);
		if ((cursor != null) && (keep_data)) {
			while (cursor.moveToNext()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (int j = 0; j < cursor.getColumnCount(); j++) {
					m.put(cursor.getColumnName(j), cursor.getString(j));
				}
				// A row counts as history ("Y") when its visit_id differs from the current
				// VISITID.
				if ((m.get("visit_id") != null)
						&& (!(m.get("visit_id")
								.equals(DataSource.getValue(this,
										"VISITID",
										DataSource.VISITID_VALUE))))) {
					m.put("history", "Y");
				} else {
					m.put("history", "N");
				}
				data.add(m);
			}
			cursor.close();
			for (Map<String, Object> m : data) {
				// For each record, fetches its line items sharing the same auto_num, newest
				// sub_auto_num first, with Chinese names looked up in CategoryTree for all four
				// code levels.
				cursor = db.rawQuery("select category_code,"
						+ "	(select product_chinese from CategoryTree where code=hsdcf.[category_code]) as category_name,"
						+ "sub_category_code,"
						+ "	(select product_chinese from CategoryTree where code=hsdcf.[sub_category_code]) as sub_category_name,"
						+ "brand_code,"
						+ "	(select product_chinese from CategoryTree where code=hsdcf.[brand_code]) as brand_name,"
						+ "sub_brand_code,"
						+ "	(select product_chinese from CategoryTree where code=hsdcf.[sub_brand_code]) as sub_brand_name,"
						+ "area from HistorySecondDisplayCollectFeedback hsdcf where ("
						+ " auto_num ='" + m.get("auto_num")
						+ "' and dc_head_id='"
						+ DataSource.getValue(this, "DC_HEAD_ID",
								DataSource.DC_HEAD_ID_VALUE) + "' and cust_code='"
						+ DataSource.getValue(this, "CUSTCODE",
								DataSource.CUSTCODE_VALUE) + "' and dsr_code='"
						+ DataSource.getValue(this, "DSRCODE",
								DataSource.DSRCODE_VALUE)
						+ "' and visit_id = (select max(visit_id) from HistorySecondDisplayCollectFeedback where cust_code = '"
						+ DataSource.getValue(this, "CUSTCODE",
								DataSource.CUSTCODE_VALUE)
						+ "' and dc_head_id='"
						+ DataSource.getValue(this, "DC_HEAD_ID",
								DataSource.DC_HEAD_ID_VALUE)
						+ "' and virtual_data is not 'Y') "
						+ "and virtual_data is not 'Y') order by sub_auto_num desc",
						null);
				// sub_brand_name comes before area in the select list, so each line adds its name
				// and then its area. Lines ("A", "2") and ("B", "3") give "A 2㎡;B 3㎡;".
				String area_show = "";
				if (cursor != null) {
					List<Map<String, String>> l2 = new LinkedList<Map<String, String>>();
					while (cursor.moveToNext()) {
						Map<String, String> m2 = new LinkedHashMap<String, String>();
						for (int j = 0; j < cursor.getColumnCount(); j++) {
							m2.put(cursor.getColumnName(j), cursor.getString(j));
							if (cursor.getColumnName(j).equals("sub_brand_name")) {
								area_show += (cursor.getString(j) + " ");
							} else if (cursor.getColumnName(j).equals("area")) {
								area_show += (cursor.getString(j) + "㎡;");
							}
						}
						l2.add(m2);
					}
					// Stored only when the cursor is non-null; the adapter then finds the item
					// lines under "data" and the summary under "area_show".
					m.put("data", l2);
					m.put("area_show", area_show);
				}
			}
		}
		
		
		db.close();
		seconddisplay_lv = (ListView) findViewById(R.id.seconddisplay_lv);
		sda=new SecondDisplayAdapter(this, data, DataSource.getValue(this,
				"DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE));
		seconddisplay_lv.setAdapter(sda);
		// With nothing to show, the add screen opens at once, and this activity stays underneath.
		if(data.size()<1){
			Intent i=new Intent(this,SecondDispalyMain.class);
			i.putExtra("dc_head_id", DataSource.getValue(this, "DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE));
			startActivity(i);
		}
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent(SecondDispaly.this,SecondDispalyMain.class);
				i.putExtra("dc_head_id", DataSource.getValue(SecondDispaly.this, "DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE));
				startActivity(i);
			}
		});
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> sqls = new ArrayList<String>();
				ArrayList<String> sqlspns = new ArrayList<String>();
				String cust_code = DataSource.getValue(SecondDispaly.this,
						"CUSTCODE", DataSource.CUSTCODE_VALUE);
				String dsr_code = DataSource.getValue(SecondDispaly.this,
						"DSRCODE", DataSource.DSRCODE_VALUE);
				String visit_id = DataSource.getValue(SecondDispaly.this,
						"VISITID", DataSource.VISITID_VALUE);
				if ((data == null) || (data.size() <= 0)) {
					Common.toast(SecondDispaly.this, "没有数据!");
				} else {
					// Walks backwards so that data.remove(i) does not shift the entries still to
					// be visited.
					for (int i = data.size() - 1; i > -1; i--) {
						if (data.get(i).get("del").equals("1")) {
							// The filter uses the current VISITID together with the record's
							// auto_num.
							String sql = " where (dc_head_id='"
									+ DataSource
											.getValue(
													SecondDispaly.this,
													"DC_HEAD_ID",
													DataSource.DC_HEAD_ID_VALUE)
									+ "' and cust_code='" + cust_code
									+ "' and dsr_code='" + dsr_code
									+ "' and visit_id='" + visit_id
									+ "' and auto_num='"
									+ data.get(i).get("auto_num") + "')";

							// The photo lookup is queued so it can run before the deletes remove
							// the row holding photo_name.
							sqlspns.add("select photo_name"
									+ " from SecondDisplayCollectFeedback "
									+ sql);
							sqls.add("delete"
									+ " from SecondDisplayCollectFeedback "
									+ sql);
							sqls.add("delete"
									+ " from HistorySecondDisplayCollectFeedback "
									+ sql);
							// The entry leaves the list before the database delete runs, so it is
							// gone from the screen even if execSQL later fails.
							data.remove(i);

						}
					}

					if (sqls.size() > 0) {
						DatabaseHelper db = new DatabaseHelper(
								SecondDispaly.this,
								1);
						
						// Photo files are removed before the SQL runs. An exception is only
						// printed, so the row deletes still go ahead; results that are null or
						// "ERROR" are skipped.
						try {
							for (int i = 0; i < sqlspns.size(); i++) {
								String pns = db.queryCloume(sqlspns.get(i));
								if ((pns != null) && (!pns.equals("ERROR"))) {
									if (new File(Common
											.getCollectPictureUploadDir(SecondDispaly.this)
											+ "/" + pns).exists()) {
										new File(
												Common.getCollectPictureUploadDir(SecondDispaly.this)
														+ "/" + pns).delete();
									}
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						// On success the total is read again from the database, not worked out
						// from the list.
						if (db.execSQL(sqls)) {
							db.close();
							Common.toast(SecondDispaly.this, "删除成功");
							totalAreaShow.setText("合计:" + getArea() + " ㎡");
						} else {
							db.close();
							Common.toast(SecondDispaly.this, "删除失败");
						}
					} else {
						Common.toast(SecondDispaly.this, "请先勾选要删除的数据!");
					}
					// Runs in both outcomes, because the checked entries were already removed from
					// data.
					sda.notifyDataSetChanged();
				}
			}
		});
		collect_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The database work runs off the main thread; all UI changes go through handler
				// messages.
				new Thread(){

					@Override
					public void run() {
						handler.sendEmptyMessage(0);
						DatabaseHelper dbHelper = new DatabaseHelper(
								SecondDispaly.this,
								0);
						// Replacing each '$' with "','" makes a quoted IN list: "A$B" becomes
						// A','B, so the filter reads in ('A','B').
						String sub_division_code = dbHelper
								.queryCloume("select replace((select sub_division from UserAccnt),'$',''',''')");
						String abc = "and ct.sub_division_code in ('"+sub_division_code+"') ";
						// Sales accounts swap the sub-division filter for a division code chosen
						// by COMPANY. Any other company gets no division filter at all.
						if (DataSource.getValue(SecondDispaly.this,
								"ACCOUNTTYPE",
								DataSource.ACCOUNTTYPE_VALUE).equals("sales")) {
							String company = DataSource.getValue(
									SecondDispaly.this, "COMPANY",
									DataSource.COMPANY_VALUE);
							if (company.equals("HPC")) {
								abc = " and ct.division_code='4' ";
							} else if (company.equals("FOODS")) {
								abc = " and ct.division_code='3' ";
							} else {
								abc = "";
							}
						}
						// The left join with "is null" keeps only the level-3 categories that have
						// no feedback row for this head and visit.
						String sql = "select DISTINCT ct.code as category_code,ct.product_chinese from  CategoryTree ct " +
								"left join SecondDisplayCollectFeedback sdcf " +
								" on sdcf.category_code = ct.code and sdcf.dc_head_id='"+DataSource.getValue(SecondDispaly.this, "DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE)+"' and sdcf.visit_id='"+DataSource.getValue(SecondDispaly.this, "VISITID", DataSource.VISITID_VALUE)+"' " +
										"where sdcf.category_code is null "+abc+" and ct.level='3' and ct.virtual_data != 'Y'";
						Log.i("hj", "sql:"+sql);
						ArrayList<HashMap<String, String>> categorys = dbHelper.query_maplist2(sql);
						dbHelper.close();
						// A non-empty result is packed into a Category as code/name pairs for
						// CategoryCheck; an empty one sends 2, which finishes this screen.
						if(categorys.size()>0){
							Category data = new Category();
							for (int i = 0; i < categorys.size(); i++) {
								data.setCategoryItem(categorys.get(i).get("category_code"), categorys.get(i).get("product_chinese"));
							}
							Message msg=new Message();
							msg.obj=data;
							msg.what=1;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(2);
						}
					}
					
				}.start();
				
			}
		});
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog checkUpdateIng;
		switch (id) {
		case 1:
			checkUpdateIng = new ProgressDialog(SecondDispaly.this);
			checkUpdateIng.setTitle("正在查询数据");
			checkUpdateIng.setMessage("请稍候...");
			checkUpdateIng.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			return checkUpdateIng;
		default:
			return null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // For the back key, returns false without calling super, so Activity's own onKeyDown
		  // never sees it.
		  if (keyCode == KeyEvent.KEYCODE_BACK){
		  return false;
		  }
		  return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sums area over all history rows of the current visit and head, with no customer filter.
	 * ifNull turns the null sum of no rows into '0'.
	 */
	private String getArea() {
		DatabaseHelper dbHelper = new DatabaseHelper(this,
				0);
		String area = dbHelper
				.queryCloume(
						"select ifNUll(sum(area),'0')"
						+ " from HistorySecondDisplayCollectFeedback where visit_id='"
						+ DataSource.getValue(this,
						"VISITID", DataSource.VISITID_VALUE)
						+ "' and dc_head_id='"
						+ DataSource.getValue(this,
						"DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE)
						+ "'");
		dbHelper.close();
		return area;
	}
	
	@Override
	protected void onResume() {
		// The list is only redrawn here, not reloaded from the database.
		sda.notifyDataSetChanged();
		super.onResume();
		// Clears the static photo name that SecondDispalyMain keeps between uses.
		SecondDispalyMain.photo_name="";
		totalAreaShow.setText("合计:" + getArea() + " ㎡");
	}
}
