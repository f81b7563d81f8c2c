/*
 * Shows and edits the collected answers for one category entry of the shared list
 * CollectStyleMain3.Data. The answers are loaded from the local database when that entry has no
 * items yet, and copied from the entry otherwise. onCreate fills childData with five metadata keys
 * plus items keyed "0", "1" and so on, groups the items by pack size into data, and hands data to
 * OsaAdapter, which draws each group as a grid of four-cell rows. Tapping a cell either opens a
 * photo screen, whose result returns through onActivityResult, or shows an option dialog that
 * stores the chosen option index on the item. Saving pushes the items back into childData through
 * transfData and replaces the entry in CollectStyleMain3.Data.
 */
package com.calsalix.retex.activity.retex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Screen for one entry of CollectStyleMain3.Data, chosen by the "position" extra; it reads and
 * writes that static list directly.
 */
public class CollectStyleMainShow3OSA extends BaseActivity {
	/**
	 * Index of the edited entry in CollectStyleMain3.Data; it is used both to read the entry and
	 * to replace it on save.
	 */
	private int				position;
	private ListView		collectstylemainshow;
	private LinearLayout	collect_back;
	private LinearLayout	collect_submit;
	/**
	 * Adapter over data; the submit handler and onActivityResult call notifyDataSetChanged on it
	 * so the grid is rebuilt after edits.
	 */
	private OsaAdapter		csmsa3;
	/**
	 * Cells per grid row. getView also uses it to turn a row and column into an item key: row 1,
	 * column 2 gives key "6".
	 */
	private final static int	ROWS=4;

	/**
	 * One map per distinct pack size, sorted by pack size; each map's keys "0".."n-1" point to the
	 * same CollectItem3 objects held in childData, so edits made through the grid also change
	 * childData.
	 */
	private ArrayList<HashMap<String, CollectItem3>>	data;
	/**
	 * Same layout as an entry of CollectStyleMain3.Data: five metadata keys plus item keys. That
	 * is why loops over items run to size()-5.
	 */
	private HashMap<String, Object> childData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectstylemainshow_osa);

		// A missing "position" extra falls back to 0, the first entry; category_code and
		// dc_head_id are read here because the SQL below depends on them.
		position = getIntent().getIntExtra("position", 0);
		category_code  = getIntent().getStringExtra("category_code");
		dc_head_id  = getIntent().getStringExtra("dc_head_id");
		String title = getIntent().getStringExtra("name").toString();
		((TextView) findViewById(com.baidu.navisdk.R.id.route_desc_time)).setText(title);
		
		DatabaseHelper db = new DatabaseHelper(this, 0);
		// dc_head_id goes through sqlLiteral, so it arrives quoted and escaped; a null id becomes
		// the literal 'null' and matches no head.
		final String tcd = db.queryCloume("select ifnull(content_des,'') from DisplayCollectHead where dc_head_id="+sqlLiteral(dc_head_id));
		db.close();
		
		top_content_des = (TextView)findViewById(R.id.top_content_des);
		// The description banner is hidden when the query returns "ERROR" or an empty string;
		// otherwise, tapping it shows the full text in a dialog.
		if(tcd.equals("ERROR")||tcd.equals("")){
			top_content_des.setVisibility(View.GONE);
		}else{
			top_content_des.setText(tcd);
			top_content_des.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CollectStyleMainShow3OSA.this);
					builder.setMessage(tcd).setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							}
						});
					builder.create().show();
				}
			});
		}
		
		// An entry with no "0" item has not been loaded yet, so its items are built from the
		// database; otherwise the cached items are copied in the else branch.
		if(CollectStyleMain3.Data.get(position).get("0")==null){	//没有数据需要去数据库查询数据
			db = new DatabaseHelper(this, 0);
			childData = new HashMap<String, Object>();
			childData.put("category_code", CollectStyleMain3.Data.get(position).get("category_code"));
		childData.put("name", CollectStyleMain3.Data.get(position).get("name"));
		childData.put("count_dc_detail_id", CollectStyleMain3.Data.get(position).get("count_dc_detail_id"));
		childData.put("dc_head_id", CollectStyleMain3.Data.get(position).get("dc_head_id"));
		childData.put("collect_kind", CollectStyleMain3.Data.get(position).get("collect_kind"));
		// 细分市场过滤条件
			String sub_division_code = "";
			// Builds an extra SQL fragment, appended to the detail query, that limits which
			// CategoryTree rows (alias c) qualify. Rows whose head has second_display = 'Y' pass
			// in every branch that sets a fragment. A company value that matches neither listed
			// value leaves the fragment empty, and so does not filter.
			if(DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales")){
				String channel_code = db.queryCloume("select ifnull(channel_code,'') from DisplayCollectHead where dc_head_id = "+sqlLiteral(dc_head_id));
				if(channel_code!=null&&!channel_code.equals("")&&!channel_code.equals("ERROR")){
					String company = DataSource.getValue(this, "COMPANY", DataSource.COMPANY_VALUE);
					if(company.equals("HPC")){
						sub_division_code = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
					}else if(company.equals("FOODS")){
						sub_division_code = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
					}
				}else{
					//获取不推动的细分市场编码
					String retex_sub_division_code = db.queryCloume("select replace(distinct sub_division_code,',','$') from DisplayCollectCustomer where cust_code = '"+DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE)+"'  and dc_head_id = "+sqlLiteral(dc_head_id)+" limit 1");
					// The customer's excluded sub-division codes are stored joined by commas; the
					// query swaps the commas for "$", and the next line turns "A$B" into
					// c.sub_division_code not in ('A','B').
					if(retex_sub_division_code!=null&&!retex_sub_division_code.equals("")&&!retex_sub_division_code.equals("ERROR")){
						retex_sub_division_code = "c.sub_division_code not in ('"+retex_sub_division_code.replaceAll("\\$", "','")+"')";
						String company = DataSource.getValue(this, "COMPANY", DataSource.COMPANY_VALUE);
						if(company.equals("HPC")){
							// For this company the fragment "'1' = '2'" is never true, so the
							// detail query returns no rows at all.
							sub_division_code = " and '1' = '2' ";
						}else{
							sub_division_code = " and ((c.division_code='3' and dch.second_display <> 'Y' and "+retex_sub_division_code+") or dch.second_display = 'Y') ";
						}
					}else{
						String company = DataSource.getValue(this, "COMPANY", DataSource.COMPANY_VALUE);
						if(company.equals("HPC")){
							sub_division_code = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
						}else if(company.equals("FOODS")){
							sub_division_code = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
						}
					}
				}
			}else{
				// For non-sales accounts the user's "$"-joined sub-divisions become an in-list:
				// "A$B" gives c.sub_division_code in ('A','B').
				sub_division_code = db.queryCloume("select ifnull(sub_division,'') from UserAccnt");
				sub_division_code = " and (c.sub_division_code in ('"+sub_division_code.replaceAll("\\$", "','")+"')"+" "+" or dch.second_display='Y') ";
			}
		
		String sql = "select keep_data from DisplayCollectHead where dc_head_id=" + sqlLiteral(dc_head_id);
		String[] keep_data = db.query_array(sql);
		String kd = keep_data[0];
		sql = "select max(visit_id) from HistoryDisplayCollectFeedback where cust_code = '"
				+ DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE) + "'";
		String[] hvisit_idQuery = db.query_array(sql);
		String hvisit_id = hvisit_idQuery[0];
		// Earlier feedback is kept when the customer's latest history visit is the current visit,
		// or when the head's keep_data is "Y"; otherwise each item starts from its default
		// content.
		boolean keep_data_flag = false;
		if (hvisit_id != null) {
			if (hvisit_id.equals(DataSource.getValue(this, "VISITID", DataSource.VISITID_VALUE))) {
				keep_data_flag = true;
			} else if (kd != null && kd.equals("Y")) {
				keep_data_flag = true;
			}
		} else {
			if (kd != null && kd.equals("Y")) {
				keep_data_flag = true;
			}
		}
		// Selects each detail of this head and category with product data from CategoryTree and
		// the matching feedback from the customer's latest history visit for this head.
		// feedback_content falls back to default_content when the history value is null or empty.
		// ASSORTMENT and OSA heads keep only products mapped to the current SRCCODE in
		// CustProductMapping or OsaAssortment; other kinds are not limited this way. Rows are
		// ordered by pack size.
		String sql1 = "select distinct dcd.dc_head_id,dcd.dc_detail_id,dcd.dc_detail_content,dcd.dc_detail_type,required,dcd.category_code,c.name,ifnull(dcd.content_des,'') content_des,ifnull(dcd.mongo_id,'') mongo_id, "
					+ " ifnull(default_content,'') default_content,(case when ifnull(d.feedback_content,'')='' then ifnull(dcd.default_content,'') when d.feedback_content='' then ifnull(dcd.default_content,'') else d.feedback_content end) as feedback_content,"
					+ "ifnull(dcd.collect_date,'') as collect_date,visit_id,c.pack_size,c.variant,c.color,dcd.dc_detail_option,ifnull(d.xx,'') as xx,ifnull(d.yy,'') as yy,d.photo_valid from DisplayCollectDetail dcd "
					+ " left join CategoryTree c "
					+ " on dcd.category_code = c.code " 
					+ " left join CategoryTree e "
					+ " on c.brand_code = e.code " 
					+ " left join DisplayCollectHead dch on dch.dc_head_id=dcd.dc_head_id " 
					+ " left join (select * from HistoryDisplayCollectFeedback where visit_id = (select max(visit_id) from HistoryDisplayCollectFeedback where cust_code = '"+ DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE)+"' and dc_head_id="+sqlLiteral(dc_head_id)+")) d "
					+ " on d.dc_head_id = dcd.dc_head_id and d.dc_detail_id = dcd.dc_detail_id and d.cust_code = '"+ DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE)+"' "
					+ " where dcd.dc_head_id = " + sqlLiteral(dc_head_id) + " and ifnull(c.category_code,'') = " + sqlLiteral(category_code) + " "
					 + sub_division_code 
					+ " and (dch.collect_kind not in ('ASSORTMENT','OSA') "
					+ " or (dch.collect_kind = 'ASSORTMENT' and c.code in (select prod_code from CustProductMapping where "
					+ " src_code = '" + DataSource.getValue(this, "SRCCODE", DataSource.SRCCODE_VALUE) + "')) "
					+ " or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where "
					+ " src_code = '" + DataSource.getValue(this, "SRCCODE", DataSource.SRCCODE_VALUE) + "'))" + ") "
					+ " order by c.pack_size asc";
		Cursor cursor = db.rawQuery(sql1, null);
		// Next free item key; it only grows for rows that are kept, so keys stay dense from "0"
		// even when rows are skipped.
		int k = 0;
		if (cursor != null) {
			boolean f = true;
			while (cursor.moveToNext()) {
				// Each row starts as kept; only a non-empty collect_date in which no period passes
				// Common.dcb2 turns this off.
				f = true;
				CollectItem3 c = new CollectItem3();
				c.setFeedback_content("");
				c.setHistory("Y");
				String default_content = "";
				// Columns are matched by name, so the order of cases does not matter. The select
				// list order does: default_content comes before feedback_content, so
				// default_content is already set when feedback_content is read.
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (cursor.getColumnName(i).equals("dc_head_id")) {
						c.setDc_head_id(cursor.getString(i));
					} else if (cursor.getColumnName(i).equals("dc_detail_id")) {
						c.setDc_detail_id(cursor.getString(i));
					} else if (cursor.getColumnName(i).equals("dc_detail_content")) {
						c.setDc_detail_content(cursor.getString(i));
					}else if (cursor.getColumnName(i).equals("dc_detail_type")) {
						c.setDc_detail_type(cursor.getString(i));
					} 
					else if (cursor.getColumnName(i).equals("xx")) {
						c.setXx(cursor.getString(i));
					} 
					else if (cursor.getColumnName(i).equals("yy")) {
						c.setYy(cursor.getString(i));
					} 
					else if (cursor.getColumnName(i).equals("photo_valid")) {
						c.setPhoto_valid(cursor.getString(i));
					}
					else if (cursor.getColumnName(i).equals("required")) {
						c.setRequired(cursor.getString(i));
					} else if (cursor.getColumnName(i).equals("category_code")) {
						c.setCategory_code(cursor.getString(i));
					} else if (cursor.getColumnName(i).equals("name")) {
						c.setName(cursor.getString(i));
					}else if (cursor.getColumnName(i).equals("default_content")) {
						default_content = cursor.getString(i);
					}else if (cursor.getColumnName(i).equals("feedback_content")) {
						// With keep_data_flag false, the history value is ignored and the item
						// gets the default_content read just above.
						if(keep_data_flag){
							c.setFeedback_content(cursor.getString(i));
						}
						else
						{
							c.setFeedback_content(default_content);
						}
					} else if (cursor.getColumnName(i).equals("collect_date")) {
						// collect_date holds periods separated by ";", each as two comma-separated
						// values passed to Common.dcb2. With "a,b;c,d" the row is kept if either
						// pair passes. An empty string keeps the row.
						String collect_date = cursor.getString(i);
						if (collect_date.equals("")) {
							f = true;
						}
						else
						{
							String[] date = collect_date.split(";");
							for (int i1 = 0; i1 < date.length; i1++) {
								String[] cd = date[i1].split(",");
								boolean b = Common.dcb2(cd[0], cd[1], "yyyy-MM-dd");
								if(b){
									f = true;
									break;
								}
								else
									f = false;
							}
						}
					} else if (cursor.getColumnName(i).equals("visit_id")) {
						cursor.getString(i);
					} else if (cursor.getColumnName(i).equals("content_des")) {
						c.setContent_des(cursor.getString(i));
					}
					else if (cursor.getColumnName(i).equals("mongo_id")) {
						c.setMongo_id(cursor.getString(i));
					}else if (cursor.getColumnName(i).equals("pack_size")) {
						c.setPack_size(cursor.getString(i));
					} else if (cursor.getColumnName(i).equals("variant")) {
						c.setVariant(cursor.getString(i));
					} else if (cursor.getColumnName(i).equals("color")) {
						c.setColor(cursor.getString(i));
					} else if (cursor.getColumnName(i).equals("dc_detail_option")) {
						c.setDc_detail_option(cursor.getString(i));
					} 
				}
				// Skipped rows get no key, and init_position records the key, so transfData can
				// later put the item back under the same key.
				if(f){
					c.setInit_position(k+"");
					childData.put(k+"", c);
					k++;
				}
				
			}
			cursor.close();
		}
		db.close();
		}else{
			// Cached path: the metadata and each item are copied into fresh CollectItem3 objects,
			// so editing here does not touch the shared entry until it is saved.
			childData = new HashMap<String, Object>();
			childData.put("category_code", CollectStyleMain3.Data.get(position).get("category_code"));
			childData.put("name", CollectStyleMain3.Data.get(position).get("name"));
			childData.put("count_dc_detail_id", CollectStyleMain3.Data.get(position).get("count_dc_detail_id"));
			childData.put("dc_head_id", CollectStyleMain3.Data.get(position).get("dc_head_id"));
			childData.put("collect_kind", CollectStyleMain3.Data.get(position).get("collect_kind"));
			CollectItem3 cc = null;
			// The entry holds five metadata keys, so an entry of size 8 has items "0", "1" and
			// "2".
			for(int i=0;i<CollectStyleMain3.Data.get(position).size()-5;i++){
				cc = new CollectItem3();
				CollectItem3 c1 = (CollectItem3)CollectStyleMain3.Data.get(position).get(i+"");
				cc.setDc_head_id(c1.getDc_head_id());
				cc.setCategory_code(c1.getCategory_code());
				 cc.setDc_detail_content(c1.getDc_detail_content());
				 cc.setDc_detail_id(c1.getDc_detail_id());
				 cc.setDc_detail_type(c1.getDc_detail_type());
				 cc.setFeedback_content(c1.getFeedback_content());
				 cc.setName(c1.getName());
				 cc.setRequired(c1.getRequired());
				 cc.setHistory(c1.getHistory());
				 cc.setContent_des(c1.getContent_des());
				 cc.setMongo_id(c1.getMongo_id());
				 cc.setContent_des(c1.getCategory_code());
				 cc.setInit_position(c1.getInit_position());
				 cc.setPack_size(c1.getPack_size());
				 cc.setVariant(c1.getVariant());
				 cc.setColor(c1.getColor());
				 cc.setDc_detail_option(c1.getDc_detail_option());
				 cc.setXx(c1.getXx());
				 cc.setYy(c1.getYy());
				 cc.setPhoto_valid(c1.getPhoto_valid());
				childData.put(i+"", cc);
			}
		}

		collect_submit = (LinearLayout) findViewById(com.baidu.navisdk.R.id.tts_downloading_percent_tv);
		collect_back = (LinearLayout) findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_title);

		collect_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// transfData must run before the loop, so that every item is back in childData
				// under its init_position key.
				transfData();
				// Marking items with history "N" tells later readers that these values were
				// entered on this screen rather than loaded from history.
				for (int i = 0; i < childData.size()-5; i++) {
					((CollectItem3) childData.get(""+i)).setHistory("N");
				}
				// Inserting at position and then removing position+1 swaps the old entry for
				// childData, leaving the list size unchanged.
				CollectStyleMain3.Data.add(position, childData);
				CollectStyleMain3.Data.remove(position+1);
				csmsa3.notifyDataSetChanged();
				Toast.makeText(CollectStyleMainShow3OSA.this, "数据已保存", 1000).show();
			}
		});

		collect_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(CollectStyleMainShow3OSA.this).setTitle("保存已采集的数据?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The "yes" choice saves exactly like the submit button and then closes;
						// "no" closes without saving, and the neutral button only dismisses the
						// dialog.
						transfData();
						for (int i = 0; i < childData.size()-5; i++) {
							((CollectItem3) childData.get(""+i)).setHistory("N");
						}
						CollectStyleMain3.Data.add(position, childData);
						CollectStyleMain3.Data.remove(position+1);
						finish();
					}
				})
				.setNegativeButton("否",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}}).setNeutralButton("取消", new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				
			}
		});
		collectstylemainshow = (ListView) findViewById(R.id.collectstylemainshow);
		data = new ArrayList<HashMap<String, CollectItem3>>();
		HashMap<String, String> lineItem = new HashMap<String, String>();
		//把同规格的联系到一起
		for(int i=0;i<childData.size()-5;i++){
			// Collects the item keys that share each pack size into one dash-joined string, newest
			// first. For example, items 0 and 2 with the same pack size give "2-0".
			if(lineItem.get(((CollectItem3)childData.get(i+"")).getPack_size())==null){
				lineItem.put(((CollectItem3)childData.get(i+"")).getPack_size(), i+"");
			}else{
				lineItem.put(((CollectItem3)childData.get(i+"")).getPack_size(),i+"-"+lineItem.get(((CollectItem3)childData.get(i+"")).getPack_size()));
			}
		}
		HashMap<String, CollectItem3> line = new HashMap<String, CollectItem3>();
		String[] position;
		// Pack sizes are sorted as strings, so the order is lexical: "10" sorts before "9".
		Object keys[]=lineItem.keySet().toArray();
		Arrays.sort(keys);
		for(int i=0;i<lineItem.size();i++){
			line = new HashMap<String, CollectItem3>();
			// Within a group, items are renumbered "0", "1" and so on in split order. With "2-0",
			// item 2 becomes "0" and item 0 becomes "1". The original key lives on in
			// init_position.
			position = lineItem.get(keys[i].toString()).split("-");
			for(int j=0;j<position.length;j++){
				int p;
				// A part that does not parse as a number is skipped. Its column number j is still
				// used, so the next item is stored under j and that key is left empty.
				try {
					p=Integer.parseInt(position[j]);
				} catch (Exception e) {
					continue;
				}
				line.put(j+"", (CollectItem3)childData.get(p+""));
			}
			data.add(line);
		}
		// The adapter receives the same list object, so changes to data through onActivityResult
		// show up after notifyDataSetChanged.
		csmsa3 = new OsaAdapter(this, data);
		collectstylemainshow.setAdapter(csmsa3);
	}
	/**
	 * Wraps the value in single quotes and escapes embedded quotes, so it can be concatenated into
	 * SQL. String.valueOf turns null into the text "null" first.
	 */
	private static String sqlLiteral(String value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	/**
	 * Puts every grid item back into childData under its init_position key. The items are the same
	 * objects, so this restores the numbering used by CollectStyleMain3.Data. If data is null,
	 * nothing happens.
	 */
	private void transfData(){
		if(data!=null){
		for(int i=0;i<data.size();i++){
			for(int j=0;j<data.get(i).size();j++){
				// Keys come back as "0".."n-1" only if every init_position is a distinct key; the
				// save loops then read items "0" to size()-6.
				childData.put(data.get(i).get(""+j).getInit_position(), data.get(i).get(""+j));
			}
		}
		}
	}
	
		/**
		 * Takes the photo screen's result. The request code packs the group and cell as
		 * group*1000+cell, so 2005 decodes to group 2 and cell 5; this works only while a group
		 * has fewer than 1000 cells.
		 */
		@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
		// Only a result code of 2013 with non-null data updates the item; any other result leaves
		// it unchanged.
		if(resultCode==2013){
			if(datas!=null){
				String feedback_content = datas.getStringExtra("data");
				// The coordinates default to 0 when the extras are missing, and are stored as
				// their decimal string, for example "0.0".
				int p = requestCode/1000;
				int px = requestCode%1000;
				data.get(p).get(""+px).setXx(datas.getDoubleExtra("xx",0)+"");
				data.get(p).get(""+px).setYy(datas.getDoubleExtra("yy",0)+"");
				data.get(p).get(""+px).setPhoto_valid(datas.getStringExtra("photo_valid"));
				data.get(p).get(""+px).setFeedback_content(feedback_content);
				csmsa3.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Builds one list row per pack-size group: a caption with the pack size and a grid of variant
	 * cells. Each cell shows a status badge derived from the item's feedback and opens the
	 * matching editor when tapped.
	 */
	private class OsaAdapter extends BaseAdapter{
		private Context context;
		/**
		 * Shares the activity's data list, so positions here are the same as the group index p
		 * decoded in onActivityResult.
		 */
		private ArrayList<HashMap<String, CollectItem3>> data;
		public OsaAdapter(Context context,ArrayList<HashMap<String, CollectItem3>> data){
			this.context=context;
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public HashMap<String, CollectItem3> getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and its grid is rebuilt from scratch from
			// the current items.
			convertView = LayoutInflater.from(context).inflate(R.layout.collectstylemainshow3_osaadapter, null);
			TextView tv = (TextView) convertView.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_time);
			// The caption uses item "0", which every non-empty group has; the whole row shares
			// that pack size.
			tv.setText(getItem(position).get("0").getPack_size());
			LinearLayout container = (LinearLayout) convertView.findViewById(R.id.container);

			
			// Splits the group into full rows plus a last row. With 6 items, cell is 2 and line is
			// 2. With 8 items, cell becomes 0, so line drops from 3 to 2 and the last row holds 4
			// cells.
			int cell = getItem(position).size()%ROWS;
			int line = (getItem(position).size()/ROWS)+1;
			if(cell==0){
				line--;
				cell=ROWS;
			}
			LinearLayout ll ; 
			
			for(int i=0;i<line;i++){//添加行
				ll = new LinearLayout(context);
				ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 70));
				ll.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_up));
				// Only the last row has just cell items; the other rows are full, with ROWS items
				// each.
				if(i==line-1){ //最后一行
					for(int j=0;j<cell;j++){//添加列
					LinearLayout lls =new LinearLayout(context);
					lls.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT,1));	//设置权重
					RelativeLayout rl = new RelativeLayout(context);
					final TextView chooseFlag = new TextView(context);
					chooseFlag.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					chooseFlag.setBackgroundColor(Color.RED);
					chooseFlag.setGravity(Gravity.CENTER);
					chooseFlag.setTextColor(Color.BLACK);
					chooseFlag.setTextSize(10);
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					TextView tv1 = new TextView(context);
					tv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
					tv1.setGravity(Gravity.CENTER);
					tv1.setSingleLine();
					// Item key = row*ROWS+column. In the last row of a 6-item group, i=1 and j=1
					// give key "5".
					tv1.setText(getItem(position).get(i*ROWS+j+"").getVariant());			
					try {
						// The color string is parsed with Color.parseColor, and a null or
						// unparsable value falls back to black.
						tv1.setTextColor(Color.parseColor(getItem(position).get(i*ROWS+j+"").getColor()));
					} catch (Exception e) {
						tv1.setTextColor(Color.BLACK);
					}
					// p and px are captured for the click handler: px is the item key as a number,
					// used in the request code, and pp is the same key as the string used for map
					// lookups.
					final int p = position;
					final int px= i*ROWS+j;
					final String pp = (i*ROWS+j)+"";
					chooseFlag.setVisibility(View.VISIBLE);
					 // The badge shows three cases. Empty feedback hides it. For type "4" it shows
					 // the number of "$"-separated photo entries, so "a$b$c" shows 3. Otherwise it
					 // shows the option whose index is the stored feedback.
					 if(getItem(p).get(pp).getFeedback_content().equals("")){
						 chooseFlag.setVisibility(View.GONE);
						 chooseFlag.setBackgroundColor(Color.GRAY);
						 chooseFlag.setText("");
					 }
					 else if(getItem(p).get(pp).getDc_detail_type().equals("4")){
						 if(!getItem(p).get(pp).getFeedback_content().equals("")){
							 chooseFlag.setText(getItem(p).get(pp).getFeedback_content().split("\\$").length+"张");
							 chooseFlag.setBackgroundColor(Color.GREEN);
						 }
					 }else{
						 // The feedback is an index into the "$"-split dc_detail_option list in
						 // its stored order. With options "A$B$C" and feedback "2", msg is "C".
						 String msg = getItem(p).get(pp).getDc_detail_option().split("\\$")[Integer.parseInt(getItem(p).get(pp).getFeedback_content())];
						 if(msg.startsWith("有货")){
		 					chooseFlag.setText("有");
		 					chooseFlag.setBackgroundColor(Color.GREEN);
		 				}else if(msg.startsWith("接近缺货")){
		 					chooseFlag.setText("接缺");
		 					chooseFlag.setBackgroundColor(Color.YELLOW);
		 				}else if(msg.startsWith("缺货")){
		 					chooseFlag.setText("缺");
		 					chooseFlag.setBackgroundColor(Color.RED);
		 				}else if(msg.startsWith("未分销")){
		 					chooseFlag.setBackgroundColor(Color.GRAY);
		 					chooseFlag.setText("无");
		 				}else{
		 					chooseFlag.setVisibility(View.GONE);
		 					chooseFlag.setBackgroundColor(Color.GRAY);
		 					chooseFlag.setText("");
		 				}
					 }
					
					tv1.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_up));
					tv1.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							
							// Type "4" items open OSAPicureAct with the current values; its answer
							// returns to onActivityResult under request code p*1000+px.
							if(getItem(p).get(pp).getDc_detail_type().equals("4")) {
								Intent intent = new Intent(context,OSAPicureAct.class);
								intent.putExtra("feedback", getItem(p).get(pp).getFeedback_content());
								intent.putExtra("xx", getItem(p).get(pp).getXx());
								intent.putExtra("yy", getItem(p).get(pp).getYy());
								intent.putExtra("photo_valid",getItem(p).get(pp).getPhoto_valid());
								startActivityForResult(intent,p*1000+px);
							}else{
					// The remaining types choose one option from the "$"-separated list in a
					// dialog.
					final String items[] = getItem(p).get(pp).getDc_detail_option().split("\\$");
					
					Log.i("hj","items:"+items[0].toString());
					Log.i("hj","items.length:"+items.length);
					// With exactly four options, the dialog shows them in the order a,d,b,c
					// instead of a,b,c,d. The stored index must therefore be mapped back below.
					if(items.length == 4){
						String tmp = items[3];
						items[3] = items[2];
						items[2] = items[1];
						items[1] = tmp;
						new AlertDialog.Builder(context).setTitle(getItem(p).get(pp).getPack_size()+getItem(p).get(pp).getVariant())
 					   .setItems(items, new DialogInterface.OnClickListener() {						
 						@Override
 						public void onClick(DialogInterface dialog, int which) {								
 							if(items[which].startsWith("有货")){
 								chooseFlag.setText("有");
 								chooseFlag.setBackgroundColor(Color.GREEN);
 							}else if(items[which].startsWith("接近缺货")){
 								chooseFlag.setText("接缺");
 								chooseFlag.setBackgroundColor(Color.YELLOW);
 							}else if(items[which].startsWith("缺货")){
 								chooseFlag.setBackgroundColor(Color.RED);
 								chooseFlag.setText("缺");
 							}else if(items[which].startsWith("未分销")){
 								chooseFlag.setBackgroundColor(Color.GRAY);
 								chooseFlag.setText("无");
 							}else{
 								chooseFlag.setBackgroundColor(Color.GRAY);
 								chooseFlag.setText("");
 							}
 							// Maps each shown position to its stored index: shown 1 is stored
 							// option 3, shown 2 is option 1, and shown 3 is option 2. getView then
 							// reads the same option again at 480.
 							if(which==0){
 								getItem(p).get(pp).setFeedback_content("0");
 							}
 							else
 							if(which==1){
 								getItem(p).get(pp).setFeedback_content("3");
 							}
 							else
 							if(which==2){
 								getItem(p).get(pp).setFeedback_content("1");
 							}
 							else
 							if(which==3){
 								getItem(p).get(pp).setFeedback_content("2");
 							}
 							notifyDataSetChanged();									
 						}
 					}).create().show();
					}
					else{
						new AlertDialog.Builder(context).setTitle(getItem(p).get(pp).getPack_size()+getItem(p).get(pp).getVariant())
	 					   .setItems(items, new DialogInterface.OnClickListener() {						
	 						@Override
	 						public void onClick(DialogInterface dialog, int which) {								
	 							if(items[which].startsWith("有货")){
	 								chooseFlag.setText("有");
	 								chooseFlag.setBackgroundColor(Color.GREEN);
	 							}else if(items[which].startsWith("缺货")){
	 								chooseFlag.setBackgroundColor(Color.RED);
	 								chooseFlag.setText("缺");
	 							}else if(items[which].startsWith("未分销")){
	 								chooseFlag.setBackgroundColor(Color.GRAY);
	 								chooseFlag.setText("无");
	 							}else{
		 							chooseFlag.setBackgroundColor(Color.GRAY);
		 							chooseFlag.setText("");
		 						}
	 							// Without reordering, the shown index is also the stored index.
	 							getItem(p).get(pp).setFeedback_content(""+which);										
	 							notifyDataSetChanged();									
	 						}
	 					}).create().show();
					}
							}
						}
					});
					rl.addView(tv1);
					rl.addView(chooseFlag,lp1);
					lls.addView(rl);
					ll.addView(lls);
					}
					// Pads the last row with empty weighted cells, so its cells stay the same
					// width as those in full rows.
					for(int m=cell;m<ROWS;m++){//补充空缺
						LinearLayout lls =new LinearLayout(context);
						lls.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT,1));
						ll.addView(lls);
					}
				}else{ //非最后一行
					// Full rows: the same cell construction as the last row, repeated for all ROWS
					// columns.
					for(int j=0;j<ROWS;j++){//添加列
						LinearLayout lls =new LinearLayout(context);
						lls.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT,1));
						RelativeLayout rl = new RelativeLayout(context);
						final TextView chooseFlag = new TextView(context);
						chooseFlag.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
						chooseFlag.setBackgroundColor(Color.RED);
						chooseFlag.setGravity(Gravity.CENTER);
						chooseFlag.setTextColor(Color.BLACK);
						chooseFlag.setTextSize(10);
						RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						TextView tv1 = new TextView(context);
						tv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
						tv1.setGravity(Gravity.CENTER);
						// Same color fallback as in the last row: black when the item's color is
						// missing or does not parse.
						try {
							tv1.setTextColor(Color.parseColor(getItem(position).get(i*ROWS+j+"").getColor()));
						} catch (Exception e) {
							tv1.setTextColor(Color.BLACK);
						}
						
						tv1.setSingleLine();
						tv1.setText(getItem(position).get(i*ROWS+j+"").getVariant());
						final int p = position;
						final int px= i*ROWS+j;
						final String pp = (i*ROWS+j)+"";
												
						 chooseFlag.setVisibility(View.VISIBLE);
						 if(getItem(p).get(pp).getFeedback_content().equals("")){
							 chooseFlag.setVisibility(View.GONE);
							 chooseFlag.setBackgroundColor(Color.GRAY);
							 chooseFlag.setText("");
						 }
						 else if(getItem(p).get(pp).getDc_detail_type().equals("4")){
							 if(!getItem(p).get(pp).getFeedback_content().equals("")){
								 chooseFlag.setText(getItem(p).get(pp).getFeedback_content().split("\\$").length+"张");
								 chooseFlag.setBackgroundColor(Color.GREEN);
							 }
						 }else{
							 // The same index lookup as at 480: the stored feedback selects an
							 // option from the unreordered "$"-split list.
							 String msg = getItem(p).get(pp).getDc_detail_option().split("\\$")[Integer.parseInt(getItem(p).get(pp).getFeedback_content())];
							 if(msg.startsWith("有货")){
			 					chooseFlag.setText("有");
			 					chooseFlag.setBackgroundColor(Color.GREEN);
			 				}else if(msg.startsWith("接近缺货")){
			 					chooseFlag.setText("接缺");
			 					chooseFlag.setBackgroundColor(Color.YELLOW);
			 				}else if(msg.startsWith("缺货")){
			 					chooseFlag.setText("缺");
			 					chooseFlag.setBackgroundColor(Color.RED);
			 				}else if(msg.startsWith("未分销")){
			 					chooseFlag.setBackgroundColor(Color.GRAY);
			 					chooseFlag.setText("无");
			 				}else{
			 					chooseFlag.setVisibility(View.GONE);
			 					chooseFlag.setBackgroundColor(Color.GRAY);
			 					chooseFlag.setText("");
			 				}
						 }
						
						tv1.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_up));
						tv1.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								
								if(getItem(p).get(pp).getDc_detail_type().equals("4")) {
									Intent intent = new Intent(context,OSAPicureAct.class);
									intent.putExtra("feedback", getItem(p).get(pp).getFeedback_content());
									intent.putExtra("xx", getItem(p).get(pp).getXx());
									intent.putExtra("yy", getItem(p).get(pp).getYy());
									intent.putExtra("photo_valid",getItem(p).get(pp).getPhoto_valid());
									// The same request code encoding as at 511, which is decoded
									// in onActivityResult.
									startActivityForResult(intent,p*1000+px);
								}else {
								final String items[] = getItem(p).get(pp).getDc_detail_option().split("\\$");
								
								//四个选项时调整显示顺序
								if(items.length == 4){
									// The same four-option reordering to a,d,b,c as at 517; the
									// index mapping at 699 must stay in step with it.
									String tmp = items[3];
									items[3] = items[2];
									items[2] = items[1];
									items[1] = tmp;
									new AlertDialog.Builder(context).setTitle(getItem(p).get(pp).getPack_size()+getItem(p).get(pp).getVariant())
									.setItems(items, new DialogInterface.OnClickListener() {										
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										if(items[which].startsWith("有货")){
											chooseFlag.setText("有");
											chooseFlag.setBackgroundColor(Color.GREEN);
										}else if(items[which].startsWith("接近缺货")){
											chooseFlag.setText("接缺");
											chooseFlag.setBackgroundColor(Color.YELLOW);
										}else if(items[which].startsWith("缺货")){
											chooseFlag.setBackgroundColor(Color.RED);
											chooseFlag.setText("缺");
										}else if(items[which].startsWith("未分销")){
											chooseFlag.setBackgroundColor(Color.GRAY);
											chooseFlag.setText("无");
										}else{
											chooseFlag.setBackgroundColor(Color.GRAY);
											chooseFlag.setText("");
										}
										// Stores the original option index for the shown position:
										// 0 gives "0", 1 gives "3", 2 gives "1", and 3 gives "2".
										if(which==0){
			 								getItem(p).get(pp).setFeedback_content("0");
			 							}
			 							else
			 							if(which==1){
			 								getItem(p).get(pp).setFeedback_content("3");
			 							}
			 							else
			 							if(which==2){
			 								getItem(p).get(pp).setFeedback_content("1");
			 							}
			 							else
			 							if(which==3){
			 								getItem(p).get(pp).setFeedback_content("2");
			 							}
										notifyDataSetChanged();									
									}
								}).create().show();
								}
								else{
									new AlertDialog.Builder(context).setTitle(getItem(p).get(pp).getPack_size()+getItem(p).get(pp).getVariant())
									.setItems(items, new DialogInterface.OnClickListener() {										
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										if(items[which].startsWith("有货")){
											chooseFlag.setText("有");
											chooseFlag.setBackgroundColor(Color.GREEN);
										}else if(items[which].startsWith("缺货")){
											chooseFlag.setBackgroundColor(Color.RED);
											chooseFlag.setText("缺");
										}else if(items[which].startsWith("未分销")){
											chooseFlag.setBackgroundColor(Color.GRAY);
											chooseFlag.setText("无");
										}else{
											chooseFlag.setBackgroundColor(Color.GRAY);
											chooseFlag.setText("");
										}
										// With any number of options other than four, the shown
										// index is stored unchanged.
										getItem(p).get(pp).setFeedback_content(""+which);
										notifyDataSetChanged();									
									}
								}).create().show();
								}}
							}
						});
						rl.addView(tv1);
						rl.addView(chooseFlag,lp1);
						lls.addView(rl);
						ll.addView(lls);
					}
				}
				// Each grid row has a fixed height of 70 pixels and is added under the pack-size
				// caption in order.
				container.addView(ll);
			}		
			return convertView;
		}
		
	}
	/**
	 * category_code is used in the detail query to limit which items are loaded.
	 */
	private String category_code;
	private String dc_head_id;
	private TextView top_content_des;
}
