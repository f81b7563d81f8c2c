/*
 * Collects one display entry: a display type, a location type, up to ten photos and a list of
 * detail rows with areas, then writes the entry to the local database. onCreate either loads the
 * entry at index `location` of SecondDispaly.data or starts a new one numbered from the history
 * table, and keeps it in the static map `page`. Tap handlers fill the type and location codes from
 * lookup tables, and photos arrive through onActivityResult as files in the cache dir named in the
 * "$"-joined `photo_name`. Saving copies those files to the upload dir, puts `page` back into
 * SecondDispaly.data and replaces the entry's rows in two tables.
 */
package com.calsalix.retex.activity.retex;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.PhotoAct;
import com.calsalix.sfa.common.YZMBroad;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/*
 * 二次陈列明细main
 */
public class SecondDispalyMain extends BaseActivity {
	
	private LinearLayout collect_submit,collect_back;
	private String displaytype_code,locationtype_code,category_code;
	private ListView lv_minor;
	private SecondDisplayMainAdapter adapter;
	private TextView seconddisplaymain_type,seconddisplaymain_position;
	private Button btn_paizhao,btn_addminor,moreimg;
	/**
	 * `page` holds the entry being edited, keyed by type, position, photo, data (the detail list),
	 * del, history, auto_num, area_show, xx, yy and photo_valid. `history` is the source entry
	 * taken from SecondDispaly.data, or null for a new entry. Both are static, so any class can
	 * reach them, and onCreate resets both.
	 */
	public static Map<String,Object> page,history;
	/**
	 * Running sum of the detail rows' "area" values, each parsed as a double.
	 */
	private double pieceTotalArea;
	/**
	 * Cache-dir file names of this entry's photos joined with "$", for example "a.jpg$b.jpg". It
	 * is static, reset to "" in onCreate, and capped at ten names by the photo button.
	 */
	public static String photo_name = "";
	/**
	 * Index into SecondDispaly.data of the entry being edited, or -1 when a new entry is being
	 * created.
	 */
	private int location;
	
	public static final String INTENT_EXTRAS_NAME = "BroadcastReciver";  
    private ActivityManager am;  
    private NotificationManager nm;  
    private boolean receiver = true;
   
    private Timer executeSchedule;  
    
    private int i = 0;  
    private YZMBroad mReceiver = null;
    private IntentFilter mIntentFilter = null; 
    /**
     * True from onCreate until onDestroy. Because it is public static, other classes can test
     * whether this screen is alive.
     */
    public static boolean stop=false; 
 
    /**
     * Shows the six-character code that onActivityResult stamps onto camera photos.
     */
    private TextView yzm;//验证码
	public static final String flag="Y";

	/**
	 * Builds the code by calling getRandomChar six times and joining the results, so it is always
	 * six characters long.
	 */
	private String produceYZM()  
    {
        final int maxNum = 6;
        String sRand = "";
        for (int i = 0; i < maxNum; i++)
        {
            String tmp = getRandomChar();
            sRand += tmp;
        }
        return sRand;
    }

	/**
	 * Picks one character class and then one character of that class, returned as a one-character
	 * string.
	 */
	private String getRandomChar()
    {
        String s = "";
        // Math.round(random*2) gives 0 for values below 0.5, 1 for 0.5 up to 1.5, and 2 above
        // that. So case 1 (uppercase) comes up about half the time, and digits and lowercase about
        // a quarter each.
        switch ((int)Math.round(Math.random() * 2))
        {
            case 1:
                //大写字母
                s = String.valueOf((char)((int)(Math.round(Math.random() * 25 + 65))));
                break;
            case 2:
                //小写字母
                s = String.valueOf((char)((int)(Math.round(Math.random() * 25 + 97))));
                break;
            default:
                //取数字
                s = String.valueOf(Math.round(Math.random() * 9));
                break;
        }
        return s;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seconddisplaymain);
		String temp="";
        // The parameter is in seconds and is scaled to milliseconds, so the default "1200" becomes
        // 1,200,000.
        temp=Common.readSysPara("TIMEOUTSECOND","1200",this);
        long countDown = Long.parseLong(temp)*1000L;
        
    	// Marks this screen as alive; onDestroy clears the flag.
    	stop=true;
        yzm=(TextView)findViewById(R.id.yzm);
        collect_submit=(LinearLayout)this.findViewById(com.baidu.navisdk.R.id.tts_downloading_percent_tv);
        collect_back=(LinearLayout)this.findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_title);
        btn_addminor=(Button)findViewById(R.id.btn_addminor);
        btn_paizhao=(Button)findViewById(R.id.btn_paizhao);
        moreimg=(Button)findViewById(R.id.moreimg);
        lv_minor=(ListView)findViewById(R.id.lv_minor);
        seconddisplaymain_type=(TextView)findViewById(R.id.seconddisplaymain_type);
        seconddisplaymain_position=(TextView)findViewById(R.id.seconddisplaymain_position);
        SharedPreferences sp = getSharedPreferences("UserInfo", 0);
        // The code is generated only when "UserInfo" has no "yzm" value, then committed. Every
        // later visit shows the same code until that preference is cleared. `temp` is reused here
        // to hold it.
        String temp2=sp.getString("yzm", "");
        if(temp2.equals(""))
        {
        	temp=produceYZM();
        	SharedPreferences.Editor user = getSharedPreferences("UserInfo", 0).edit();
 		    user.putString("yzm",temp).commit();
        }
		yzm.setText(getSharedPreferences("UserInfo", 0).getString("yzm", ""));
        
        // -1 is the default, so a launch without "location" creates a new entry instead of editing
        // one.
        location=getIntent().getIntExtra("location", -1);
        try{
        	category_code=getIntent().getStringExtra("category_code");
        }
        catch(Exception ee) {}
        if(category_code==null)
        	category_code="";
        
        photo_name="";
        history=null;
        // Loads the edited entry by index. The index must still match SecondDispaly.data, or a
        // different entry (or none) would be read.
        if(location!=-1){
        	history=(Map<String,Object>)SecondDispaly.data.get(location);
        }
        page=new LinkedHashMap<String,Object>();
        if(history!=null){
        	// The entry stores codes, and getData turns them back into display names for the two
        	// labels.
        	seconddisplaymain_type.setText(getData("DisplayType", history.get("type").toString()));
        	seconddisplaymain_position.setText(getData("LocationType", history.get("position").toString()));
    		photo_name=history.get("photo").toString();
    		locationtype_code=history.get("position").toString();
    		displaytype_code=history.get("type").toString();
    		page.put("type", history.get("type").toString());
    		page.put("position", history.get("position").toString());
    		page.put("photo",history.get("photo").toString());
    		page.put("data", history.get("data"));
    		// Restores the area total from the saved details. An "area" that is not numeric would
    		// throw here and stop onCreate.
    		for(Map<String,String> m:(List<Map<String,String>>)history.get("data"))
    		{
    			pieceTotalArea+=Double.parseDouble(m.get("area").toString());
    		}
    		page.put("del", history.get("del").toString());
    		page.put("history", history.get("history").toString());
    		page.put("auto_num", history.get("auto_num").toString());
    		page.put("area_show",history.get("area_show").toString());
    		page.put("xx",history.get("xx").toString());
    		page.put("yy",history.get("yy").toString());
    		page.put("photo_valid", history.get("photo_valid").toString());
        }
        else{
        	DatabaseHelper db=new DatabaseHelper(this,0);
        	// Finds the highest numeric auto_num in the history table for this DC head, customer
        	// and DSR. The search is limited to the latest visit_id recorded for this customer and
        	// DC head, and rows with virtual_data 'Y' are skipped. [0] takes the single aggregate
        	// value.
        	String auto_num=db.query_array("select max(cast(auto_num as int)) from HistorySecondDisplayCollectFeedback where (dc_head_id="+sqlText(DataSource.getValue(this,"DC_HEAD_ID",DataSource.DC_HEAD_ID_VALUE))+" and cust_code="+sqlText(DataSource.getValue(this,"CUSTCODE",DataSource.CUSTCODE_VALUE))+" and dsr_code="+sqlText(DataSource.getValue(this,"DSRCODE",DataSource.DSRCODE_VALUE))+" and visit_id = (select max(visit_id) from HistorySecondDisplayCollectFeedback where cust_code = "+sqlText(DataSource.getValue(this,"CUSTCODE",DataSource.CUSTCODE_VALUE))+" and dc_head_id="+sqlText(DataSource.getValue(this,"DC_HEAD_ID",DataSource.DC_HEAD_ID_VALUE))+" and virtual_data is not 'Y') and virtual_data is not 'Y')")[0];
        	db.close();
        	int num=1;
        	try{
        		// The new entry takes the next number, so a max of "3" gives 4. If the value
        		// cannot be parsed, for example when there are no earlier rows, the exception is
        		// swallowed and num stays 1.
        		num=Integer.parseInt(auto_num)+1;
        	}
        	catch(Exception e){
        		
        	}
        	// auto_num is stored as an Integer here but as a String for a loaded entry. sqlText
        	// passes both through String.valueOf, so the SQL text comes out the same.
        	page.put("auto_num", num);
	        page.put("del", "0");
	        page.put("history","N");
	        page.put("area_show","");
	        page.put("xx","0");
    		page.put("yy","0");
    		page.put("photo_valid","");
    		displaytype_code="";
    		locationtype_code="";
        }
        // Only a new entry reaches here without "data". Creating the list lets the adapter and
        // both save paths cast and iterate it.
        if(page.get("data")==null)
        	page.put("data", new LinkedList());
        
        seconddisplaymain_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseHelper db=new DatabaseHelper(SecondDispalyMain.this,0);
				// Shows the DisplayType options in a three-column grid. A tap shows the row's
				// name, keeps its code in displaytype_code and closes the dialog.
				final ArrayList<HashMap<String, String>> data=db.query_maplist2("select code,name,content_des,photo_name from DisplayType where virtual_data is not 'Y' order by code");
				db.close();
				GridView g=new GridView(SecondDispalyMain.this);
				g.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				g.setNumColumns(3);
				g.setVerticalSpacing(1);
				g.setHorizontalSpacing(1);
				
				final AlertDialog ab=new AlertDialog.Builder(SecondDispalyMain.this).setView(g).create();
				SecondDisplayTypeAdapter sdta=new SecondDisplayTypeAdapter(SecondDispalyMain.this,data);
				g.setAdapter(sdta);
				ab.show();
				g.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						seconddisplaymain_type.setText(data.get(arg2).get("name"));
						displaytype_code=data.get(arg2).get("code");
						if(ab.isShowing()){
							ab.dismiss();
						}
					}
				});
			}
		});
		
		seconddisplaymain_position.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseHelper db=new DatabaseHelper(SecondDispalyMain.this,0);
				// items[i] is the name from row i of data, so the list index `which` maps straight
				// back to that row's code.
				final String[][] data=db.query("select code,name from LocationType where virtual_data is not 'Y'",new String[]{"code","name"});
				final String[] items=new String[data.length];
				for(int i=0;i<data.length;i++){
					items[i]=data[i][1];
				}
				db.close();
				AlertDialog ad=new AlertDialog.Builder(SecondDispalyMain.this).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						seconddisplaymain_position.setText(items[which]);
						locationtype_code=data[which][0];
						dialog.dismiss();
					}
				}).create();
				ad.show();
			}
		});
        
        moreimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the list and its adapter on each tap from the current photo_name. The
				// list is 150 px high, and the dialog is kept in field `d`.
				ilv = new ListView(SecondDispalyMain.this);
				ilv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 150));
				ilva = new SeconddisplayImgAdapter(SecondDispalyMain.this, photo_name);
				ilv.setAdapter(ilva);
				d = new AlertDialog.Builder(SecondDispalyMain.this).setTitle("照片列表").setView(ilv).create();
				d.show();
			}
		});
        
        collect_submit.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabling the button before any work means a second tap during the save is
				// ignored. Every early exit below turns it back on.
				if(collect_submit.isEnabled()){
					collect_submit.setEnabled(false);
					// Checks run in order: type, location, at least one photo, then at least one
					// detail row. The first failure shows a toast and stops the save.
					if(displaytype_code.equals("")){
						Common.toast(SecondDispalyMain.this, "请选输入类型");
						collect_submit.setEnabled(true);
					}
					else if(locationtype_code.equals("")){
						Common.toast(SecondDispalyMain.this, "请选输入位置");
						collect_submit.setEnabled(true);
					}
					else if(photo_name.equals("")){
						Common.toast(SecondDispalyMain.this, "请进行拍照");
						collect_submit.setEnabled(true);
					}
					else{
						// The total is reset first because the loop below adds every detail row
						// again.
						pieceTotalArea=0;
			    		if(((List<Map<String,String>>)page.get("data")).size()>=1){
			    			String area_show="";
			    			for(Map<String,String> m:(List<Map<String,String>>)page.get("data"))
			    			{
			    				// Builds the summary text; a detail with sub_brand_name "A" and
			    				// area "2.5" adds "A 2.5㎡;".
			    				area_show+=m.get("sub_brand_name")+" "+m.get("area")+"㎡;";
			    				pieceTotalArea+=Double.parseDouble(m.get("area").toString());
			    			}
			    			page.put("area_show", area_show);
					        page.put("type", displaytype_code);
							page.put("position", locationtype_code);
							page.put("photo",photo_name);
			    			DatabaseHelper db=new DatabaseHelper(SecondDispalyMain.this,0);
					        // Looks up the stored photo_name for this entry's key: DC head,
					        // customer, DSR, visit and auto_num.
					        String pns_sql="select photo_name from SecondDisplayCollectFeedback " +
					        		" where (dc_head_id="+sqlText(DataSource.getValue(SecondDispalyMain.this,"DC_HEAD_ID",DataSource.DC_HEAD_ID_VALUE))+" and " +
					        				"cust_code="+sqlText(DataSource.getValue(SecondDispalyMain.this,"CUSTCODE",DataSource.CUSTCODE_VALUE))+" and " +
					        						"dsr_code="+sqlText(DataSource.getValue(SecondDispalyMain.this,"DSRCODE",DataSource.DSRCODE_VALUE))+" and " +
					        								"visit_id="+sqlText(DataSource.getValue(SecondDispalyMain.this,"VISITID",DataSource.VISITID_VALUE))+" and " +
					        										"auto_num="+sqlText(page.get("auto_num"))+" and virtual_data is not 'Y')";
					        String[] pns=db.query_array(pns_sql);
					        db.close();
					        // When the lookup returns an array, upload-dir files that share a name
					        // with the current photos are deleted before the copy below.
					        if(pns!=null){
					        	for(String i:photo_name.split("\\$")){
					        		if((new File(Common.getCollectPictureUploadDir(SecondDispalyMain.this)+"/"+i)).exists()){
					        			(new File(Common.getCollectPictureUploadDir(SecondDispalyMain.this)+"/"+i)).delete();
									};
					        	}
					        }
			    			// Copies each cache-dir photo named in photo_name into the upload dir
			    			// under the same name.
			    			for(String i:photo_name.split("\\$")){
			        			Common.copyFile(new File(Common.getCacheDir(SecondDispalyMain.this)+"/"+i),new File(Common.getCollectPictureUploadDir(SecondDispalyMain.this)+"/"+i));
							}
							page.put("history", "N");
			    			// An edited entry is removed from its old index and appended, so after
			    			// saving it sits at the end of SecondDispaly.data. A new entry is only
			    			// appended.
			    			if(history!=null){
			    				SecondDispaly.data.remove(location);
		        			}
			        		SecondDispaly.data.add(page);
		        			DatabaseHelper db1=new DatabaseHelper(SecondDispalyMain.this,1);
		        			ArrayList<String> sqls=new ArrayList<String>();
		        			// Both tables are cleared for this entry's key before inserting.
		        			// Saving the same entry again therefore replaces its rows instead of
		        			// adding duplicates.
		        			String sql=" where (dc_head_id="+sqlText(DataSource.getValue(SecondDispalyMain.this,"DC_HEAD_ID",DataSource.DC_HEAD_ID_VALUE)) + " " +
									"and cust_code="+sqlText(DataSource.getValue(SecondDispalyMain.this,"CUSTCODE",DataSource.CUSTCODE_VALUE))+" " +
											"and dsr_code="+sqlText(DataSource.getValue(SecondDispalyMain.this,"DSRCODE",DataSource.DSRCODE_VALUE))+" " +
													"and visit_id="+sqlText(DataSource.getValue(SecondDispalyMain.this,"VISITID",DataSource.VISITID_VALUE))+" " +
															"and auto_num="+sqlText(page.get("auto_num").toString())+" " +
																"and virtual_data is not 'Y')";
		        			sqls.add("delete from SecondDisplayCollectFeedback "+sql);
		        			sqls.add("delete from HistorySecondDisplayCollectFeedback "+sql);
		        			// Nineteen columns are listed. This string supplies the first thirteen
		        			// values and leaves the parenthesis open, and each detail row below
		        			// adds the last six and closes it. update_user receives the DSR code
		        			// and update_time receives the SECONDDISPLAY_CREATEDATA value.
		        			sql="(photo_valid,xx,yy,dc_head_id,auto_num,dsr_code,cust_code,visit_id,type,place,photo_name,update_user,update_time,sub_auto_num,category_code,sub_category_code,brand_code,sub_brand_code,area) " +
		        					"values (" +
		        					sqlText(page.get("photo_valid"))+"," +
		        					sqlText(page.get("xx"))+"," +
		        					sqlText(page.get("yy"))+"," +
		        					sqlText(DataSource.getValue(SecondDispalyMain.this,"DC_HEAD_ID",DataSource.DC_HEAD_ID_VALUE))+"," +
		        							sqlText(page.get("auto_num"))+"," +
		        									sqlText(DataSource.getValue(SecondDispalyMain.this,"DSRCODE",DataSource.DSRCODE_VALUE))+"," +
		        											sqlText(DataSource.getValue(SecondDispalyMain.this,"CUSTCODE",DataSource.CUSTCODE_VALUE))+"," +
		        													sqlText(DataSource.getValue(SecondDispalyMain.this,"VISITID",DataSource.VISITID_VALUE))+"," +
		        															sqlText(page.get("type").toString())+"," +
		        																sqlText(page.get("position").toString())+"," +
		        																sqlText(page.get("photo").toString())+"," +
		        																sqlText(DataSource.getValue(SecondDispalyMain.this,"DSRCODE",DataSource.DSRCODE_VALUE))+"," +
		        																sqlText(DataSource.getValue(SecondDispalyMain.this,"SECONDDISPLAY_CREATEDATA",DataSource.SECONDDISPLAY_CREATEDATA_VALUE));
		        			List<Map<String,String>> minor=(List<Map<String,String>>)page.get("data");
		        			for(int j=0;j<minor.size();j++)
		        			{
		        				// sub_auto_num is the detail's list index. Two details give
		        				// sub_auto_num 0 and 1, and the batch then holds 2 deletes and 4
		        				// inserts.
		        				String sql2="," +
		        						sqlText(j)+"," +
		        								sqlText(minor.get(j).get("category_code").toString())+"," +
		        										sqlText(minor.get(j).get("sub_category_code").toString())+"," +
		        												sqlText(minor.get(j).get("brand_code").toString())+"," +
		        														sqlText(minor.get(j).get("sub_brand_code").toString())+"," +
		        																sqlText(minor.get(j).get("area").toString())+")";
		        				sqls.add("INSERT INTO SecondDisplayCollectFeedback"+sql+sql2);
		        				sqls.add("INSERT INTO HistorySecondDisplayCollectFeedback"+sql+sql2);
		        			}
		        			// The deletes come first in the list, so they run before the inserts.
		        			// The button is re-enabled and the screen finished only after the
		        			// batch has run.
		        			db1.execSQL(sqls);
		        			db1.close();
		        			collect_submit.setEnabled(true);
		        			SecondDispalyMain.this.finish();
			    		}
			    		else{
			    			Common.toast(SecondDispalyMain.this, "请添加明细");
			    			collect_submit.setEnabled(true);
			    		}
					}
				}
			}
		});
        
        collect_back.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Offers three choices: save and leave, leave without saving, or stay on the
				// screen.
				new AlertDialog.Builder(SecondDispalyMain.this).setTitle("保存已采集数据?")
        						.setPositiveButton("是", new DialogInterface.OnClickListener() {
        							@Override
        							public void onClick(DialogInterface arg0, int arg1) {
        								// Repeats the submit sequence, guarded by collect_back's
        								// own enabled flag: validate, build area_show, refresh
        								// upload-dir photos, replace the entry in
        								// SecondDispaly.data, then rewrite both tables. A change
        								// to one save path usually needs the same change in the
        								// other.
        								if(collect_back.isEnabled()){
        									collect_back.setEnabled(false);
        									if(displaytype_code.equals("")){
        										Common.toast(SecondDispalyMain.this, "请选输入类型");
        										collect_back.setEnabled(true);
        									}
        									else if(locationtype_code.equals("")){
        										Common.toast(SecondDispalyMain.this, "请选输入位置");
        										collect_back.setEnabled(true);
        									}
        									else if(photo_name.equals("")){
        										Common.toast(SecondDispalyMain.this, "请进行拍照");
        										collect_back.setEnabled(true);
        									}
        									else{
        										// The same rule as submit applies: an entry with no
        										// detail rows is not saved and the dialog closes.
        										if(((List<Map<String,String>>)page.get("data")).size()>=1){
        							    			String area_show="";
        							    			for(Map<String,String> m:(List<Map<String,String>>)page.get("data"))
        							    			{
        							    				area_show+=m.get("sub_brand_name")+" "+m.get("area")+"㎡;";
        							    				pieceTotalArea+=Double.parseDouble(m.get("area").toString());
        							    			}
        							    			page.put("area_show", area_show);
        					        				page.put("type", displaytype_code);
        											page.put("position", locationtype_code);
        											page.put("photo",photo_name);
        							    			
        											DatabaseHelper db=new DatabaseHelper(SecondDispalyMain.this,0);
        									        String pns_sql="select photo_name from SecondDisplayCollectFeedback " +
        									        		" where (dc_head_id="+sqlText(DataSource.getValue(SecondDispalyMain.this,"DC_HEAD_ID",DataSource.DC_HEAD_ID_VALUE))+" and " +
        									        				"cust_code="+sqlText(DataSource.getValue(SecondDispalyMain.this,"CUSTCODE",DataSource.CUSTCODE_VALUE))+" and " +
        									        						"dsr_code="+sqlText(DataSource.getValue(SecondDispalyMain.this,"DSRCODE",DataSource.DSRCODE_VALUE))+" and " +
        									        								"visit_id="+sqlText(DataSource.getValue(SecondDispalyMain.this,"VISITID",DataSource.VISITID_VALUE))+" and " +
        									        										"auto_num="+sqlText(page.get("auto_num"))+" and virtual_data is not 'Y')";
        									        String[] pns=db.query_array(pns_sql);
        									        db.close();
        									        if(pns!=null){
        									        	for(String i:photo_name.split("\\$")){
        									        		if((new File(Common.getCollectPictureUploadDir(SecondDispalyMain.this)+"/"+i)).exists()){
        									        			(new File(Common.getCollectPictureUploadDir(SecondDispalyMain.this)+"/"+i)).delete();
        													};
        									        	}
        									        }
        							    			for(String i:photo_name.split("\\$")){
        							        			Common.copyFile(new File(Common.getCacheDir(SecondDispalyMain.this)+"/"+i),new File(Common.getCollectPictureUploadDir(SecondDispalyMain.this)+"/"+i));
        											}
        											page.put("history", "N");
        							    			if(history!=null){
        							    				SecondDispaly.data.remove(location);
        						        			}
        							        		SecondDispaly.data.add(page);
        											// Unlike the read above, the batch goes through a
        											// helper opened with argument 1.
        											DatabaseHelper db1=new DatabaseHelper(SecondDispalyMain.this,1);
        											ArrayList<String> sqls=new ArrayList<String>();
        											String sql=" where (dc_head_id="+sqlText(DataSource.getValue(SecondDispalyMain.this,"DC_HEAD_ID",DataSource.DC_HEAD_ID_VALUE)) + " " +
        													"and cust_code="+sqlText(DataSource.getValue(SecondDispalyMain.this,"CUSTCODE",DataSource.CUSTCODE_VALUE))+" " +
        															"and dsr_code="+sqlText(DataSource.getValue(SecondDispalyMain.this,"DSRCODE",DataSource.DSRCODE_VALUE))+" " +
        																	"and visit_id="+sqlText(DataSource.getValue(SecondDispalyMain.this,"VISITID",DataSource.VISITID_VALUE))+" " +
        																			"and auto_num="+sqlText(page.get("auto_num").toString())+")";
        											sqls.add("delete from SecondDisplayCollectFeedback "+sql);
        											sqls.add("delete from HistorySecondDisplayCollectFeedback "+sql);
        											sql="(photo_valid,xx,yy,dc_head_id,auto_num,dsr_code,cust_code,visit_id,type,place,photo_name,update_user,update_time,sub_auto_num,category_code,sub_category_code,brand_code,sub_brand_code,area) " +
        							        					"values (" +
        							        					sqlText(page.get("photo_valid"))+"," +
        							        					sqlText(page.get("xx"))+"," +
        							        					sqlText(page.get("yy"))+"," +
        							        					sqlText(DataSource.getValue(SecondDispalyMain.this,"DC_HEAD_ID",DataSource.DC_HEAD_ID_VALUE))+"," +
        							        							sqlText(page.get("auto_num"))+"," +
        							        									sqlText(DataSource.getValue(SecondDispalyMain.this,"DSRCODE",DataSource.DSRCODE_VALUE))+"," +
        							        											sqlText(DataSource.getValue(SecondDispalyMain.this,"CUSTCODE",DataSource.CUSTCODE_VALUE))+"," +
        							        													sqlText(DataSource.getValue(SecondDispalyMain.this,"VISITID",DataSource.VISITID_VALUE))+"," +
        							        															sqlText(page.get("type").toString())+"," +
        							        																sqlText(page.get("position").toString())+"," +
        							        																sqlText(page.get("photo").toString())+"," +
        							        																sqlText(DataSource.getValue(SecondDispalyMain.this,"DSRCODE",DataSource.DSRCODE_VALUE))+"," +
        							        																sqlText(DataSource.getValue(SecondDispalyMain.this,"SECONDDISPLAY_CREATEDATA",DataSource.SECONDDISPLAY_CREATEDATA_VALUE));
        							        			List<Map<String,String>> minor=(List<Map<String,String>>)page.get("data");
        							        			for(int j=0;j<minor.size();j++)
        							        			{
        							        				String sql2="," +
        							        						sqlText(j)+"," +
        							        								sqlText(minor.get(j).get("category_code").toString())+"," +
        							        										sqlText(minor.get(j).get("sub_category_code").toString())+"," +
        							        												sqlText(minor.get(j).get("brand_code").toString())+"," +
        							        														sqlText(minor.get(j).get("sub_brand_code").toString())+"," +
        							        																sqlText(minor.get(j).get("area").toString())+")";
        							        				sqls.add("INSERT INTO SecondDisplayCollectFeedback"+sql+sql2);
        							        				sqls.add("INSERT INTO HistorySecondDisplayCollectFeedback"+sql+sql2);
        							        			}
        							        			db1.execSQL(sqls);
        							        			db1.close();
        							        			collect_back.setEnabled(true);
        							        			SecondDispalyMain.this.finish();
        							    			}
        							    			else{
        							    				Common.toast(SecondDispalyMain.this, "请添加明细");
        							    				collect_back.setEnabled(true);
        							    			}
        									}
        								}
        							}
						        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
        							// "否" closes the dialog and the screen without writing
        							// anything, so SecondDispaly.data and the tables keep their
        							// earlier state.
        							@Override
        							public void onClick(DialogInterface dialog, int which) {
        								dialog.dismiss();
        								SecondDispalyMain.this.finish();
        							}
        						}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
        							// "取消" only closes the dialog, so the screen and its unsaved
        							// changes stay.
        							@Override
        							public void onClick(DialogInterface dialog, int which) {
        								dialog.dismiss();
        							}
        						}).create().show();
			}
		});
        
        btn_addminor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the detail screen with the chosen display type and the category code this
				// screen received.
				Intent i=new Intent(SecondDispalyMain.this,SecondDispalyMinor.class);
				i.putExtra("displaytype_code",displaytype_code);
				i.putExtra("category_code",category_code);
				startActivity(i);
			}
		});
        
        //拍照
		btn_paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "".split gives one element, so an empty photo_name counts as one. In practice
				// the limit is reached only when ten names are joined by nine "$".
				if(photo_name.split("\\$").length==10){
					Toast.makeText(SecondDispalyMain.this, "照片最多为10张", 0).show();
				}
				else{
					new AlertDialog.Builder(SecondDispalyMain.this).setTitle("拍照")
					.setItems(new String[]{"拍照",
							               "从相册中获取",
										   "取消"},
										   new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
									// Index 0 is the camera and 1 the album; request codes 1 and 2
									// select the matching branches in onActivityResult.
									if(arg1==0){
										Intent intent=new Intent(SecondDispalyMain.this,PhotoAct.class);
										intent.putExtra("SecondDisplay", "Y");
										// The current code is sent along with the camera request.
										intent.putExtra("yzm",(CharSequence)yzm.getText());
										startActivityForResult(intent, 1);
									}
									else if(arg1==1){
										Intent intent=new Intent(SecondDispalyMain.this,PhotoList.class);
										// Passes how many photos are already held, with 0 for an
										// empty photo_name, since splitting "" would report 1.
										if(photo_name.length()>0){
											intent.putExtra("photolegth", photo_name.split("\\$").length);
										}
										else{
											intent.putExtra("photolegth", 0);
										}
										startActivityForResult(intent, 2);
									}
									else if(arg1==2){
										arg0.dismiss();
									}
								}
							}
					).create().show();
				}
			}
		});
		
		// The adapter gets the same list object stored under "data", so changes to that list
		// appear after notifyDataSetChanged in onResume.
		adapter=new SecondDisplayMainAdapter(this,(List<Map<String,String>>)page.get("data"));
		lv_minor.setAdapter(adapter);
	}
	
	//实现图片上水印
	private InputStream mark(InputStream is,String str){  
            // Returns a new stream of the image with str drawn on it. The picture is copied at
            // full size onto a fresh ARGB_8888 bitmap, the text is drawn in bold red at 40 px, and
            // Common.Bitmap2IS encodes the result.
            Bitmap src = BitmapFactory.decodeStream(is);
            Log.i("hj", "str:"+str); 
            String icon = str;  
            int w = src.getWidth();  
            int h = src.getHeight();  
            Bitmap newb = Bitmap.createBitmap( w, h, Config.ARGB_8888 );  // 创建一个新的和SRC长度宽度一样的位图  
            Canvas cv = new Canvas( newb );  
            Paint paint = new Paint();     
            paint.setDither(true); // 获取跟清晰的图像采样     
            paint.setFilterBitmap(true);// 过滤一些       
            Rect src2 =new Rect(0, 0, src.getWidth(), src.getHeight());     
            Rect dst = new Rect(0, 0, w , h);   
			                                                                                                                                     
            // Source and destination rectangles are both the full w x h, so the copy is one-to-one
            // with no scaling.
            cv.drawBitmap(src, src2 , dst , paint); 
            Typeface tf=Typeface.DEFAULT_BOLD;
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);// 创建一个画笔  
            textPaint .setTextSize(40);  
            textPaint .setTypeface(tf); 
            textPaint .setColor(Color.RED);  
            // The text starts 200 px in from the right edge, with its baseline 50 px above the
            // bottom, whatever the image size.
            cv.drawText(icon, w-200, h-50, textPaint );// 这里x，y表示文字的左下角所在的坐标
            cv.save( Canvas.ALL_SAVE_FLAG );// 保存  
            cv.restore();    
            InputStream pis= Common.Bitmap2IS(newb);
            return pis;
	}  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Handles the camera result: the photo is stamped with the code and saved to the cache
			// dir under a newly generated name.
			if(resultCode==RESULT_OK && requestCode==1){
				// Names are the DSR code plus a timestamp plus ".jpg". The name is added to
				// photo_name before the file is written: "" becomes "X.jpg", then "X.jpg$Y.jpg".
				String tmpimg = DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+Common.getTimestampStr()+ ".jpg";
				if(photo_name.equals("")){
					photo_name=tmpimg;
				}
				else{
					photo_name+="$"+tmpimg;
				}
				
				File cacheDir = Common.getCacheDir(SecondDispalyMain.this);
				InputStream is=null;
				try{
					// Reads the full image from the result URI first. If that throws, for example
					// with no URI, the catch falls back to the "data" bitmap extra, and both paths
					// are watermarked with the shown code.
					Uri filepath = data.getData();
					InputStream is2 = getContentResolver().openInputStream(filepath);
					is=mark(is2, ""+yzm.getText());
				}
				catch (Exception e) {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					InputStream is2 =Common.Bitmap2IS(bitmap);
					is=mark(is2, ""+yzm.getText());
				}
				String cacheImageFile = cacheDir+ "/"+tmpimg;
				OutputStream os=new FileOutputStream(cacheImageFile);
				byte[] buff = new byte[1024];
				int length;
				// Copies the stamped stream into the cache file in 1024-byte chunks until read
				// returns -1.
				while ((length = is.read(buff)) != -1) {
					os.write(buff, 0, length);
				}
				os.close();
				is.close();
				
				// Location extras default to 0 and are stored as strings like "0.0". Each photo
				// overwrites the previous values, so the entry keeps those of the last photo.
				page.put("xx", ""+data.getDoubleExtra("xx", 0));
	       		page.put("yy", ""+data.getDoubleExtra("yy", 0));
	       		page.put("photo_valid", data.getStringExtra("photo_valid"));
	       		
			}
			// 111 is the album screen's success code. Each path in "files" is copied into the
			// cache dir unchanged, with no watermark.
			if(resultCode==111 && requestCode==2){
				ArrayList<String> cameraFile=(ArrayList<String>) data.getExtras().get("files");
				for(int i=0;i<cameraFile.size();i++){
					String tmpimg = DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+Common.getTimestampStr()+ ".jpg";
					if(photo_name.equals("")){
						photo_name=tmpimg;
					}
					else{
						photo_name+="$"+tmpimg;
					}
					File cacheDir = Common.getCacheDir(SecondDispalyMain.this);
					InputStream is=null;
					try{
						// A file that cannot be opened is skipped without stopping the other
						// files.
						InputStream is2 = new FileInputStream(new File(cameraFile.get(i).toString()));
						is=is2;
					}
					catch (Exception e) {
						e.printStackTrace();
						// Removes the name just added: the whole string if it is the only name,
						// otherwise "$" plus the name from the end. For "a.jpg$b.jpg" with tmpimg
						// "b.jpg", 11-5-1 = 5 leaves "a.jpg".
						photo_name = photo_name.equals(tmpimg) ? "" : photo_name.substring(0, photo_name.length() - tmpimg.length() - 1);
						continue;
					}
					String cacheImageFile = cacheDir+ "/"+tmpimg;
					OutputStream os=new FileOutputStream(cacheImageFile);
					byte[] buff = new byte[1024];
					int length;
					while ((length = is.read(buff)) != -1) {
						os.write(buff, 0, length);
					}
					os.close();
					is.close();
				}
				
				// Reads the same extras as the camera branch, with 0 defaults when the album
				// result does not carry them.
				page.put("xx", ""+data.getDoubleExtra("xx", 0));
	       		page.put("yy", ""+data.getDoubleExtra("yy", 0));
	       		page.put("photo_valid", data.getStringExtra("photo_valid"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private ListView ilv;
	private SeconddisplayImgAdapter ilva;
	private AlertDialog d;
	/**
	 * Returns the name for a code from the given table: the first column of the first matching
	 * row. The table name is inserted as plain text, so callers pass only fixed names such as
	 * "DisplayType" or "LocationType".
	 */
	private String getData(String tableName,String code){
		DatabaseHelper db=new DatabaseHelper(SecondDispalyMain.this,0);
		String s=db.query_array("select name from "+tableName+" where code="+sqlText(code))[0];
		db.close();
		return s;
	}
	
	/**
	 * Turns any value into a quoted SQL literal: O'Neil becomes 'O''Neil'. A null becomes the text
	 * 'null', not SQL NULL.
	 */
	private static String sqlText(Object value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	private AlertDialog ad;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed without calling the base class, so it does not close this
		// screen. Leaving goes through collect_back's dialog or submit.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Clears the alive flag set in onCreate before the activity is torn down.
		stop=false;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the detail list each time the screen returns to the front, for example after
		// the detail or photo screen closes.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
