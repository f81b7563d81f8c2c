/*
 * Shows and edits the collection items for one category of a display-collection head, chosen by
 * the position passed in the intent. On create it builds a map of five header fields plus
 * CollectItem3 entries. The items are loaded from the database when the shared
 * CollectStyleMain3.Data entry at that position has no "0" key; otherwise they are copied from
 * that entry. Saving marks every item's history "N" and puts this map back into the shared list at
 * the same position. Photo results arrive in onActivityResult, which copies the image into the
 * cache directory and records its file name on an item; the adapter is given a handler that
 * scrolls the list.
 */
package com.calsalix.retex.activity.retex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class CollectStyleMainShow3 extends BaseActivity {
	private TextView top_content_des;
	private ListView collectstylemainshow;
	private LinearLayout collect_submit ;
	private LinearLayout collect_back;
	/* five header fields (category_code, name, count_dc_detail_id, dc_head_id, collect_kind)
	 * plus CollectItem3 entries keyed "0".."n" */
	private HashMap<String, Object> childData ;
	/**
	 * Index into CollectStyleMain3.Data, read from the intent with a default of 0; both save paths
	 * write back to this index.
	 */
	private int position;
	private String dc_head_id;
	private String category_code;
	/**
	 * Assigned only at the end of onCreate; onResume, the submit handler and onActivityResult all
	 * call notifyDataSetChanged on it.
	 */
	private CollectStyleMainShowAdapter3 csmsa3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectstylemainshow);
		position = this.getIntent().getIntExtra("position", 0);
		category_code = this.getIntent().getStringExtra("category_code");
		dc_head_id = this.getIntent().getStringExtra("dc_head_id");
		String title = this.getIntent().getStringExtra("name").toString();
		((TextView)this.findViewById(com.baidu.navisdk.R.id.route_desc_time)).setText(title);
		DatabaseHelper dbHelper = new DatabaseHelper(this, 0);
		// queryCloume can return "ERROR", which the check below treats the same as an empty
		// description: the description line is hidden. A non-empty description is shown, and
		// tapping it opens a dialog with the full text.
		final String tcd = dbHelper.queryCloume("select ifnull(content_des,'') from DisplayCollectHead where dc_head_id='" + dc_head_id + "'");
		String collect_kind = dbHelper.queryCloume("select collect_kind from DisplayCollectHead where dc_head_id='" + dc_head_id + "'");
		dbHelper.close();
		top_content_des = (TextView)this.findViewById(R.id.top_content_des);
		if(tcd.equals("ERROR") || tcd.equals("")){
			top_content_des.setVisibility(View.GONE);
		}else{
			top_content_des.setText(tcd);
			top_content_des.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(CollectStyleMainShow3.this)
					.setMessage(tcd)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create()
					.show();
				}
				
			});
		}
		// A missing "0" key means the shared entry has no cached items (never loaded, or loaded
		// with none), so the items are queried; otherwise the cached items are copied.
		if(CollectStyleMain3.Data.get(position).get("0") == null){
			long start = System.currentTimeMillis();
			DatabaseHelper db = new DatabaseHelper(this, 0);
			childData = new HashMap<String, Object>();
			childData.put("category_code", CollectStyleMain3.Data.get(position).get("category_code"));
			childData.put("name", CollectStyleMain3.Data.get(position).get("name"));
			childData.put("count_dc_detail_id", CollectStyleMain3.Data.get(position).get("count_dc_detail_id"));
			childData.put("dc_head_id", CollectStyleMain3.Data.get(position).get("dc_head_id"));
			childData.put("collect_kind", CollectStyleMain3.Data.get(position).get("collect_kind"));
			String sql = "";
			String sub_division_code = "";
			// sub_division_code ends up as an SQL fragment appended to the WHERE clause of the
			// item query. Non-sales accounts keep rows in the user's $-separated sub divisions or
			// second-display rows. For example, "A$B" becomes in ('A','B').
			if(!DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales")){
				sub_division_code = db.queryCloume("select ifnull(sub_division,'') from UserAccnt");
				sub_division_code = sub_division_code.replaceAll("\\$", "','");
				sub_division_code = " and (c.sub_division_code in ('" + sub_division_code + "')  or dch.second_display='Y') ";
			}else{
				boolean so = false;
				// For sales accounts, a head with a channel_code gets a company fragment directly:
				// division 4 for "HPC", division 3 for "FOODS", and no filter for any other
				// company. A head without one falls through to the customer's own sub divisions
				// below.
				String isDouble = db.queryCloume("select ifnull(channel_code,'') from DisplayCollectHead where dc_head_id = '" + dc_head_id + "'");
				if(isDouble == null || isDouble.equals("") || isDouble.equals("ERROR")){
					so = true;
				}else{
					String company = DataSource.getValue(CollectStyleMainShow3.this, "COMPANY", DataSource.COMPANY_VALUE);
					if(company.equals("HPC")){
						sub_division_code = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
					}else if(company.equals("FOODS")){
						sub_division_code = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
					}else{
					}
				}
				if(so){
					// Commas in the stored value become "$" here and then "','" below, so "X,Y"
					// turns into the quoted list 'X','Y'. An empty or "ERROR" result falls back to
					// the company fragments.
					sub_division_code = db.queryCloume("select replace(distinct sub_division_code,',','$') from DisplayCollectCustomer where cust_code = '" + DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE) + "'  and dc_head_id = '" + dc_head_id + "' limit 1");
					if(sub_division_code==null ||sub_division_code.equals("") || sub_division_code.equals("ERROR")){
						String company = DataSource.getValue(CollectStyleMainShow3.this, "COMPANY", DataSource.COMPANY_VALUE);
						if(company.equals("HPC")){
							sub_division_code = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
						}else if(company.equals("FOODS")){
							sub_division_code = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
						}else{
							sub_division_code = "";
						}
					}else{
						sub_division_code = sub_division_code.replaceAll("\\$", "','");
						sub_division_code = "c.sub_division_code not in ('" + sub_division_code + "')";
						String company = DataSource.getValue(CollectStyleMainShow3.this, "COMPANY", DataSource.COMPANY_VALUE);
						if(company.equals("HPC")){
							// For "HPC" the fragment '1' = '2' matches no row, so no items load.
							// Other companies keep division-3 rows outside the customer's sub
							// divisions, plus second-display rows.
							sub_division_code = " and '1' = '2' ";
						}else{
							sub_division_code = " and ((c.division_code='3' and dch.second_display <> 'Y' and " + sub_division_code + ") or dch.second_display = 'Y') ";
						}
					}
				}
			}
			sql = "select keep_data from DisplayCollectHead where dc_head_id='" + dc_head_id + "'";
			String kd = db.query_array(sql)[0];
			sql = "select max(visit_id) from HistoryDisplayCollectFeedback where cust_code = '" + DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE) + "'";
			String	hvisit_id = db.query_array(sql)[0];
			// keep_data is true when the customer's latest history visit equals the current
			// VISITID, or when the head's keep_data is "Y". When it is true, items start from the
			// query's feedback; otherwise they start from default_content.
			boolean keep_data = false;
			if(hvisit_id!=null){
				if (hvisit_id.equals(DataSource.getValue(this, "VISITID", DataSource.VISITID_VALUE))) {// 同1次录单同1次
					keep_data = true;
				}else if(kd != null && kd.equals("Y")){
					keep_data = true;
				}
			}else if(kd != null && kd.equals("Y")){
				keep_data = true;
				}
			// History feedback comes from the customer's highest visit_id for this head, and an
			// empty value falls back to default_content. ASSORTMENT and OSA heads keep only
			// products mapped to the current SRCCODE. Rows are ordered by numeric sort, then
			// ul_flag, brand name, sub brand and name.
			String sql1 = "select distinct dcd.dc_head_id,dcd.dc_detail_id,dcd.dc_detail_content,dcd.dc_detail_type,required,dcd.category_code,c.name,ifnull(dcd.content_des,'') content_des,"
					+ "ifnull(dcd.mongo_id,'') mongo_id,  "
					+ "ifnull(default_content,'') default_content, (case when ifnull(d.feedback_content,'')='' then ifnull(dcd.default_content,'') when d.feedback_content='' then ifnull(dcd.default_content,'') " +
				"else d.feedback_content end) as feedback_content,ifnull(dcd.collect_date,'') as collect_date,visit_id,ifnull(d.pic_feedback,'') as pic_feedback,ifnull(dcd.pic_flag,'') as pic_flag,ifnull(d.xx,'') as xx,ifnull(d.yy,'') as yy,d.photo_valid  "
					+ " from DisplayCollectDetail dcd  "
					+ "left join CategoryTree c  "
					+ "on dcd.category_code = c.code  "
					+ " left join CategoryTree e  "
					+ "on c.brand_code = e.code  "
					+ "left join DisplayCollectHead dch on dch.dc_head_id=dcd.dc_head_id  "
					+ "left join (select * from HistoryDisplayCollectFeedback where visit_id = " +	"(select max(visit_id) from HistoryDisplayCollectFeedback where cust_code = '" + DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE) + "' and dc_head_id='" + dc_head_id + "')) d ";
			sql1 += " on d.dc_head_id = dcd.dc_head_id and d.dc_detail_id = dcd.dc_detail_id and d.cust_code = '" + DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE) + "'";
			sql1 += " where dcd.dc_head_id = '"+ dc_head_id +"' and ifnull(c.category_code,'') = '"+ category_code +"' " + sub_division_code + 
			" and (dch.collect_kind not in ('ASSORTMENT','OSA') or (dch.collect_kind = 'ASSORTMENT' and c.code in (select prod_code from CustProductMapping where  src_code = '" + DataSource.getValue(this, "SRCCODE", DataSource.SRCCODE_VALUE) + "')) or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where  src_code = '" + DataSource.getValue(this, "SRCCODE", DataSource.SRCCODE_VALUE) + "'))) " +
			" order by ifnull(dcd.sort,0) + 0,c.ul_flag desc,e.name asc,c.sub_brand_code asc,c.name asc";
			Cursor cursor = db.rawQuery(sql1, null);
			int k = 0;
			if(cursor != null){
				while(cursor.moveToNext()){
					boolean f = true;
					CollectItem3 c = new CollectItem3();
					// These defaults are used when a column is absent: feedback_content is empty
					// and history is "Y".
					c.setFeedback_content("");
					c.setHistory("Y");
					String default_content = "";
					for(int col = 0;col < cursor.getColumnCount(); col++){
						if(cursor.getColumnName(col).equals("dc_head_id")){
							c.setDc_head_id(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("dc_detail_id")){
							c.setDc_detail_id(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("dc_detail_content")){
							c.setDc_detail_content(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("dc_detail_type")){
							c.setDc_detail_type(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("xx")){
							c.setXx(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("yy")){
							c.setYy(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("photo_valid")){
							c.setPhoto_valid(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("required")){
							c.setRequired(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("category_code")){
							c.setCategory_code(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("name")){
							c.setName(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("default_content")){
							// default_content comes before feedback_content in the select list, so
							// it is already set when the keep_data branch below reads it.
							default_content = cursor.getString(col);
						}else if(cursor.getColumnName(col).equals("pic_feedback")){
							c.setPic_feedback(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("pic_flag")){
							c.setPic_flag(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("feedback_content")){
							if(keep_data){
								c.setFeedback_content(cursor.getString(col));
							}else{
								c.setFeedback_content(default_content);
							}
							
						}else if(cursor.getColumnName(col).equals("collect_date")){
							// collect_date holds ";"-separated "start,end" pairs. The item is kept
							// if any pair passes Common.dcb2 and dropped if none does; an empty
							// value keeps it. For example, "a,b;c,d" is kept when either pair
							// passes.
							String collect_date = cursor.getString(col);
							if(collect_date.equals("")){
								f = true;
							}else{
								String[] date = collect_date.split(";");
								for(int i=0;i < date.length;i++){
									String[] cd = date[i].split(",");
									if (Common.dcb2(cd[0],cd[1],"yyyy-MM-dd")) {
										f = true;
										break;
									}else{
										f = false;
									}
								}
							}
						}else if(cursor.getColumnName(col).equals("visit_id")){
							cursor.getString(col);
						}else if(cursor.getColumnName(col).equals("content_des")){
							c.setContent_des(cursor.getString(col));
						}else if(cursor.getColumnName(col).equals("mongo_id")){
							c.setMongo_id(cursor.getString(col));
						}
					}
					// Only kept items take the next key, so keys stay "0".."k-1" with no gaps. The
					// loops elsewhere rely on this when they walk size() - 5 entries.
					if(f){
						childData.put(k+"", c);
						k=k+1;
					}
				}
				cursor.close();
			}
			
			db.close();
			// Prints the load time in milliseconds, measured from start.
			System.out.println(System.currentTimeMillis() - start);
		}else{
			childData = new HashMap<String, Object>();
			childData.put("category_code", CollectStyleMain3.Data.get(position).get("category_code"));
			childData.put("name", CollectStyleMain3.Data.get(position).get("name"));
			childData.put("count_dc_detail_id", CollectStyleMain3.Data.get(position).get("count_dc_detail_id"));
			childData.put("dc_head_id", CollectStyleMain3.Data.get(position).get("dc_head_id"));
			childData.put("collect_kind", CollectStyleMain3.Data.get(position).get("collect_kind"));
			// Each cached item is copied into a new CollectItem3, so edits on this screen leave
			// the shared entry unchanged until a save puts this map back.
			for(int i = 0;i < CollectStyleMain3.Data.get(position).size() - 5;i++){
				CollectItem3 c = new CollectItem3();
				CollectItem3 c1 = (CollectItem3) CollectStyleMain3.Data.get(position).get(i+"");
				c.setDc_head_id(c1.getDc_head_id());
				c.setCategory_code(c1.getCategory_code());
				c.setDc_detail_content(c1.getDc_detail_content());
				c.setDc_detail_id(c1.getDc_detail_id());
				c.setDc_detail_type(c1.getDc_detail_type());
				c.setFeedback_content(c1.getFeedback_content());
				c.setName(c1.getName());
				c.setRequired(c1.getRequired());
				c.setPic_flag(c1.getPic_flag());
				c.setPic_feedback(c1.getPic_feedback());
				c.setHistory(c1.getHistory());
				c.setContent_des(c1.getContent_des());
				c.setMongo_id(c1.getMongo_id());
				c.setXx(c1.getXx());
				c.setYy(c1.getYy());
				c.setPhoto_valid(c1.getPhoto_valid());
				childData.put(i+"", c);
			}
		}
		collect_submit = (LinearLayout)this.findViewById(com.baidu.navisdk.R.id.tts_downloading_percent_tv);
		collect_back = (LinearLayout)this.findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_title);
		collect_submit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Items are marked history "N" before the map replaces the shared entry.
				for(int i = 0;i < childData.size() - 5;i++){
					((CollectItem3)childData.get(i+"")).setHistory("N");
				}
				// Adding at position and then removing position + 1 replaces the entry in place,
				// so the shared list keeps its size and order.
				CollectStyleMain3.Data.add(position, childData);
				CollectStyleMain3.Data.remove(position + 1);
				csmsa3.notifyDataSetChanged();
				Toast.makeText(CollectStyleMainShow3.this, "数据已保存", 1000).show();
			}
		});
		collect_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// "是" saves the same way as submit and closes the screen, "否" closes without
				// saving, and "取消" only dismisses the dialog.
				new AlertDialog.Builder(CollectStyleMainShow3.this)
				.setTitle("保存已采集的数据?")
				.setPositiveButton("是", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for(int i = 0;i < childData.size() - 5;i++){
							((CollectItem3)childData.get(i+"")).setHistory("N");
						}
						CollectStyleMain3.Data.add(position, childData);
						CollectStyleMain3.Data.remove(position + 1);
						CollectStyleMainShow3.this.finish();
					}
					
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CollectStyleMainShow3.this.finish();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
			}
		});
		collectstylemainshow = (ListView)this.findViewById(R.id.collectstylemainshow);
		 csmsa3 = new CollectStyleMainShowAdapter3(this, childData, handler,collect_kind);
		collectstylemainshow.setAdapter(csmsa3);
	}
	/**
	 * A message's what value selects that row, which scrolls the list to it; the adapter receives
	 * this handler.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			collectstylemainshow.setSelection(msg.what);
		}
	};
	
	@Override  
	public void onResume() {  
		super.onResume(); 
		// Refreshes the rows when the screen returns, for example after the photo activity.
		csmsa3.notifyDataSetChanged();
	
	}  
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key it returns false without calling super, so the default back handling is
		// skipped and leaving goes through collect_back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK && data != null) {
				// The image name is the DSRCODE value followed by a timestamp and ".jpg".
				final String cacheImage = DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)	
				+ Common.getTimestampStr() + ".jpg";
				// Request codes below 500 address item requestCode and append the file name to its
				// $-separated feedback. Codes of 500 or more address item requestCode - 500 and
				// replace its pic_feedback.
				if(requestCode < 500){
					CollectItem3 c = (CollectItem3) childData.get(requestCode + "");
					String s = c.getFeedback_content() + "$"
							+ cacheImage;
					// Cleans the $-list. For example, feedback "a.jpg" gives "a.jpg$b.jpg", while
					// empty feedback gives "$b.jpg", which the loops trim to "b.jpg".
					s = s.replaceAll("\\$\\$", "\\$");
					while (s.startsWith("$")) {
						s = s.substring(1);
					}
					while (s.endsWith("$")) {
						s = s.substring(0, s.length() - 1);
					}
					c.setFeedback_content(s);
					c.setHistory("N");
					// Coordinates come from the result extras and default to 0 when absent.
					c.setXx(data.getDoubleExtra("xx", 0) + "");
					c.setYy(data.getDoubleExtra("yy", 0) + "");
					c.setPhoto_valid(data.getStringExtra("photo_valid"));
					childData.put(requestCode + "",c);
				}else{
					((CollectItem3) childData.get((requestCode - 500) + "")).setPic_feedback(cacheImage);
					((CollectItem3) childData.get((requestCode - 500) + "")).setHistory("N");
					((CollectItem3) childData.get((requestCode - 500) + "")).setXx(data.getDoubleExtra("xx", 0) + "");
					((CollectItem3) childData.get((requestCode - 500) + "")).setYy(data.getDoubleExtra("yy", 0) + "");
					((CollectItem3) childData.get((requestCode - 500) + "")).setPhoto_valid(data.getStringExtra("photo_valid"));
				}
				File uploadDir = Common.getCacheDir(this);
				InputStream is = null;
				// Reads the image from the result's content URI. If that throws, it falls back to
				// the bitmap in the "data" extra.
				try {
					is = this.getContentResolver().openInputStream(
							data.getData());
				} catch (Exception e) {
					is = Common.Bitmap2IS((Bitmap) data.getExtras().get("data"));
				}
				String cacheImageFile = uploadDir + "/" + cacheImage;
				OutputStream os = new FileOutputStream(cacheImageFile);
				byte[] buff = new byte[1024];
				int length = 0;
				// Copies the image into the cache directory in 1 KB chunks under the name recorded
				// on the item.
				while ((length = is.read(buff)) != -1) {
					os.write(buff, 0, length);
				}
				os.close();
				is.close();
				// Refreshes the list so the new photo or feedback shows.
				csmsa3.notifyDataSetChanged();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
