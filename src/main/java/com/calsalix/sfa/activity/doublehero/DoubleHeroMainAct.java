/*
 * Shows a user's quota summary and a list of per-store check rows, plus a second tab with store
 * reach figures, all read from the local database through DatabaseHelper. onCreate loads the
 * summary and store rows, colours the summary cells from their Y/N flags and fills the first list
 * through a DoubleAdapter. Each tab label swaps which header and list are visible, re-opens the
 * database, re-reads its rows into the shared data field and installs a new adapter. One Handler,
 * built in onCreate, is handed to both adapters and scrolls the first list to the position it
 * receives.
 */
package com.calsalix.sfa.activity.doublehero;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DoubleHeroMainAct extends BaseActivity {

    /**
     * Tab label that brings back the summary header and the store list lv; its click handler
     * restyles both labels.
     */
    private TextView doublehero_tv_all;
    /**
     * Tab label for the second view, which shows the reach header and lv2.
     */
    private TextView doublehero_tv_osa_reword;
    
    /**
     * Finishes the activity, so the user returns to whatever screen launched it.
     */
    public void back(View v){
    	finish();
    }
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch the list
     * views; both DoubleAdapter and DoubleOsaAdapter receive it.
     */
    private Handler handler;
    private ListView lv;
    private ListView lv2;
    /**
     * Rows from the most recent query, each a map from column alias to text; onCreate and the
     * first tab fill it with store check rows, the second tab with store reach rows.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Adapter for lv, replaced on every click of the first tab; the handler refreshes whichever
     * instance is current.
     */
    private DoubleAdapter da;
    /**
     * Created only when the second tab is clicked, so it stays null until then.
     */
    private DoubleOsaAdapter da2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws an AndroidRuntimeException.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doubleheromain);
        lv = (ListView) findViewById(R.id.detail);
        lv2 = (ListView) findViewById(R.id.osa_reword_detail);
        doublehero_tv_all = (TextView) findViewById(R.id.doublehero_tv_all);
        doublehero_tv_osa_reword = (TextView) findViewById(R.id.doublehero_tv_osa_reword);
        DatabaseHelper dbHelper = new DatabaseHelper(DoubleHeroMainAct.this,
				0);
        // The LEFT JOIN keeps every UserAccnt row even without a DoubleQuota match, and ifnull
        // then supplies 0 for numbers and 'N' for flags, so the equals checks below never see null
        // from these columns. Only the first row is shown, so the table needs at least one row or
        // get(0) throws IndexOutOfBoundsException. The value column joins type, name and code,
        // e.g. T, N and 7 give "T:N(7)".
        ArrayList<HashMap<String, String>> userInfo = dbHelper.query_maplist2("SELECT dsr_type || ':' || name || '(' || code || ')' value, ifnull(quota, 0) quota, ifnull(submit, 0) submit, ifnull(submit_flag, 'N') submit_flag, ifnull(achieve, 0) achieve, ifnull(achieve_flag, 'N') achieve_flag, ifnull(lessbonus, 0) lessbonus, ifnull(lessbonus_flag, 'N') lessbonus_flag FROM UserAccnt u LEFT JOIN DoubleQuota d ON u.code = d.dsr_code");
        // CLEAR and OMO rows per store, with display colours derived from their status
        data = dbHelper.query_maplist2("SELECT * FROM ( SELECT store_code, substr( store_name, 0, length(store_name) - 4 ) store_name, CASE status WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END title_color, status, CASE WHEN CAST (clear_target AS double) <= CAST (clear_reach AS double) THEN '#008800' ELSE '#FF0000' END target_color, CASE agreement_submit WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END alls_color, agreement_submit, CASE clear_agreement_submit WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END audit_color, clear_agreement_submit audit_agreement_submit, CASE phone WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END phone_color, phone, '0' isShowing, clear_target target, clear_reach reach, 'CLEAR' brand FROM DoubleHeroCheck WHERE store_name LIKE '%clear' UNION SELECT store_code, substr( store_name, 0, length(store_name) - 2 ) store_name, CASE status WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END title_color, status, CASE WHEN CAST (omo_target AS double) <= CAST (omo_reach AS double) THEN '#008800' ELSE '#FF0000' END target_color, CASE agreement_submit WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END alls_color, agreement_submit, CASE omo_agreement_submit WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END audit_color, omo_agreement_submit audit_agreement_submit, CASE phone WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END phone_color, phone, '0' isShowing, omo_target target, omo_reach reach, 'OMO' brand FROM DoubleHeroCheck WHERE store_name LIKE '%omo' ) ORDER BY store_code ASC");
        // Closing is safe once both queries return, since the rows already sit in the returned
        // lists. In the store query, SQLite substr starting at 0 yields one character fewer than
        // the length given, so length-4 drops the five-letter clear suffix and length-2 drops the
        // three-letter omo suffix: a 9-character name ending in clear gives substr(name, 0, 5),
        // its first 4 characters. UNION merges both halves and drops identical rows; ORDER BY
        // store_code keeps a store's rows together.
        dbHelper.close();
        ((TextView)findViewById(R.id.user_name)).setText(userInfo.get(0).get("value"));
        ((TextView)findViewById(R.id.quota)).setText(userInfo.get(0).get("quota"));
        ((TextView)findViewById(R.id.submit)).setText(userInfo.get(0).get("submit"));
        ((TextView)findViewById(R.id.achieve)).setText(userInfo.get(0).get("achieve"));
        ((TextView)findViewById(R.id.lessbonus)).setText(userInfo.get(0).get("lessbonus"));
        // Each flag paints its caption view (the _t id) and its value view alike: 'Y' gives green,
        // any other value red; the next two blocks apply the same rule.
        if(userInfo.get(0).get("submit_flag").equals("Y")){
        	((TextView)findViewById(R.id.submit_t)).setBackgroundColor(Color.GREEN);
        	((TextView)findViewById(R.id.submit)).setBackgroundColor(Color.GREEN);
        }else{
        	((TextView)findViewById(R.id.submit_t)).setBackgroundColor(Color.RED);
        	((TextView)findViewById(R.id.submit)).setBackgroundColor(Color.RED);        	
        }
        if(userInfo.get(0).get("achieve_flag").equals("Y")){
        	((TextView)findViewById(R.id.achieve_t)).setBackgroundColor(Color.GREEN);
        	((TextView)findViewById(R.id.achieve)).setBackgroundColor(Color.GREEN);        	
        }else{
        	((TextView)findViewById(R.id.achieve_t)).setBackgroundColor(Color.RED);
        	((TextView)findViewById(R.id.achieve)).setBackgroundColor(Color.RED);       	        	
        }
        if(userInfo.get(0).get("lessbonus_flag").equals("Y")){
        	((TextView)findViewById(R.id.lessbonus_t)).setBackgroundColor(Color.GREEN);
        	((TextView)findViewById(R.id.lessbonus)).setBackgroundColor(Color.GREEN);	        	       	
        }else{
        	((TextView)findViewById(R.id.lessbonus_t)).setBackgroundColor(Color.RED);
        	((TextView)findViewById(R.id.lessbonus)).setBackgroundColor(Color.RED);        	        	
        }
        // Scrolls the list to the row given in msg.what and refreshes it
        handler = new Handler() {
        	
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                System.out.println(msg.what);
                // msg.what is taken as a row position in lv, so a sender must put the row index
                // there.
                lv.smoothScrollToPosition(msg.what);
                // Redraws the rows so changes made to the list before the message was sent become
                // visible.
                da.notifyDataSetChanged();
            }
        };
        // Each row carries precomputed hex colours: a status-type column is green or grey for two
        // specific status texts and red for anything else, null included; target_color is green
        // when the numeric target is at most the reach, e.g. target 50 and reach 60, otherwise
        // red. Every row starts with isShowing '0'.
        da = new DoubleAdapter(data, DoubleHeroMainAct.this, handler);
        lv.setAdapter(da);
        doublehero_tv_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the summary header and store list, and hides the reach header and lv2.
				findViewById(R.id.overview).setVisibility(View.VISIBLE);
				findViewById(R.id.overview_osa).setVisibility(View.GONE);
				findViewById(R.id.detail).setVisibility(View.VISIBLE);
				findViewById(R.id.osa_reword_detail).setVisibility(View.GONE);
				// The two labels swap their on and off drawables and text colours, so the selected
				// tab reads white on its background.
				findViewById(R.id.doublehero_tv_all).setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night);
				findViewById(R.id.doublehero_tv_osa_reword).setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night);
				((TextView)findViewById(R.id.doublehero_tv_all)).setTextColor(Color.WHITE);
				((TextView)findViewById(R.id.doublehero_tv_osa_reword)).setTextColor(Color.BLACK);
		        // Repeats the onCreate load, so the summary and store rows reflect the database as
		        // it is now and every row's isShowing starts again at '0'.
		        DatabaseHelper dbHelper2 = new DatabaseHelper(DoubleHeroMainAct.this,
						0);
		        ArrayList<HashMap<String, String>> userInfo = dbHelper2.query_maplist2("SELECT dsr_type || ':' || name || '(' || code || ')' value, ifnull(quota, 0) quota, ifnull(submit, 0) submit, ifnull(submit_flag, 'N') submit_flag, ifnull(achieve, 0) achieve, ifnull(achieve_flag, 'N') achieve_flag, ifnull(lessbonus, 0) lessbonus, ifnull(lessbonus_flag, 'N') lessbonus_flag FROM UserAccnt u LEFT JOIN DoubleQuota d ON u.code = d.dsr_code");
		        data = dbHelper2.query_maplist2("SELECT * FROM ( SELECT store_code, substr( store_name, 0, length(store_name) - 4 ) store_name, CASE status WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END title_color, status, CASE WHEN CAST (clear_target AS double) <= CAST (clear_reach AS double) THEN '#008800' ELSE '#FF0000' END target_color, CASE agreement_submit WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END alls_color, agreement_submit, CASE clear_agreement_submit WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END audit_color, clear_agreement_submit audit_agreement_submit, CASE phone WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END phone_color, phone, '0' isShowing, clear_target target, clear_reach reach, 'CLEAR' brand FROM DoubleHeroCheck WHERE store_name LIKE '%clear' UNION SELECT store_code, substr( store_name, 0, length(store_name) - 2 ) store_name, CASE status WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END title_color, status, CASE WHEN CAST (omo_target AS double) <= CAST (omo_reach AS double) THEN '#008800' ELSE '#FF0000' END target_color, CASE agreement_submit WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END alls_color, agreement_submit, CASE omo_agreement_submit WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END audit_color, omo_agreement_submit audit_agreement_submit, CASE phone WHEN '合格' THEN '#008800' WHEN '已提交未审计' THEN '#888888' ELSE '#FF0000' END phone_color, phone, '0' isShowing, omo_target target, omo_reach reach, 'OMO' brand FROM DoubleHeroCheck WHERE store_name LIKE '%omo' ) ORDER BY store_code ASC");
		        dbHelper2.close();
		        ((TextView)findViewById(R.id.user_name)).setText(userInfo.get(0).get("value"));
		        ((TextView)findViewById(R.id.quota)).setText(userInfo.get(0).get("quota"));
		        ((TextView)findViewById(R.id.submit)).setText(userInfo.get(0).get("submit"));
		        ((TextView)findViewById(R.id.achieve)).setText(userInfo.get(0).get("achieve"));
		        ((TextView)findViewById(R.id.lessbonus)).setText(userInfo.get(0).get("lessbonus"));
		        // Same colour rule as in onCreate: 'Y' green, anything else red on both the
		        // caption and the value view.
		        if(userInfo.get(0).get("submit_flag").equals("Y")){
		        	((TextView)findViewById(R.id.submit_t)).setBackgroundColor(Color.GREEN);
		        	((TextView)findViewById(R.id.submit)).setBackgroundColor(Color.GREEN);
		        }else{
		        	((TextView)findViewById(R.id.submit_t)).setBackgroundColor(Color.RED);
		        	((TextView)findViewById(R.id.submit)).setBackgroundColor(Color.RED);        	
		        }
		        if(userInfo.get(0).get("achieve_flag").equals("Y")){
		        	((TextView)findViewById(R.id.achieve_t)).setBackgroundColor(Color.GREEN);
		        	((TextView)findViewById(R.id.achieve)).setBackgroundColor(Color.GREEN);        	
		        }else{
		        	((TextView)findViewById(R.id.achieve_t)).setBackgroundColor(Color.RED);
		        	((TextView)findViewById(R.id.achieve)).setBackgroundColor(Color.RED);       	        	
		        }
		        if(userInfo.get(0).get("lessbonus_flag").equals("Y")){
		        	((TextView)findViewById(R.id.lessbonus_t)).setBackgroundColor(Color.GREEN);
		        	((TextView)findViewById(R.id.lessbonus)).setBackgroundColor(Color.GREEN);	        	       	
		        }else{
		        	((TextView)findViewById(R.id.lessbonus_t)).setBackgroundColor(Color.RED);
		        	((TextView)findViewById(R.id.lessbonus)).setBackgroundColor(Color.RED);        	        	
		        }
				// A new adapter is built over the new list instead of notifying the old one,
				// because data now points at a fresh list the old adapter does not hold.
				da = new DoubleAdapter(data, DoubleHeroMainAct.this, handler);
				lv.setAdapter(da);
			}
		});
        doublehero_tv_osa_reword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the summary header and the store list, and shows the reach header and lv2.
				findViewById(R.id.overview).setVisibility(View.GONE);
				findViewById(R.id.overview_osa).setVisibility(View.VISIBLE);
				findViewById(R.id.detail).setVisibility(View.GONE);
				findViewById(R.id.osa_reword_detail).setVisibility(View.VISIBLE);
				findViewById(R.id.doublehero_tv_all).setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night);
				findViewById(R.id.doublehero_tv_osa_reword).setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night);
				((TextView)findViewById(R.id.doublehero_tv_all)).setTextColor(Color.BLACK);
				((TextView)findViewById(R.id.doublehero_tv_osa_reword)).setTextColor(Color.WHITE);		       
		        DatabaseHelper dbHelper1 = new DatabaseHelper(DoubleHeroMainAct.this,
						0);
		        // store_kind wraps the category count and the store count in fixed label text,
		        // e.g. counts 3 and 12 become "3" followed by the label, then "(12" and the
		        // closing label text. Only the first row is read below.
		        ArrayList<HashMap<String, String>> reachInfo = dbHelper1.query_maplist2("select dsr_name,store_category_num || '门店品类(' || store_num || '家门店)' store_kind,collect,reach,is_reach,reach_distance,color1,color2,color3,color4 from double_dsr_reach");
		        // Replaces data with store reach rows, each with four category groups of name,
		        // reach flag, reach value and colour; da keeps the list it was built with.
		        data = dbHelper1.query_maplist2("select store_name,store_code,category_one,category_one_isreach,category_one_reach,category_one_color,category_two,category_two_isreach,category_two_reach,category_two_color,category_three,category_three_isreach,category_three_reach,category_three_color,category_four,category_four_isreach,category_four_reach,category_four_color from double_store_reach");
		        dbHelper1.close();
		        // With no reach row the header views keep whatever text and colours they had.
		        // color1 to color4 go through Color.parseColor, which accepts forms such as
		        // #RRGGBB and throws IllegalArgumentException on text it cannot parse; color3 and
		        // color4 also paint s1 and s2.
		        if(reachInfo.size()>0){
		        ((TextView)findViewById(R.id.dsr_name)).setText(reachInfo.get(0).get("dsr_name"));
		        ((TextView)findViewById(R.id.store_kind)).setText(reachInfo.get(0).get("store_kind"));
		        ((TextView)findViewById(R.id.collect_rate)).setText(reachInfo.get(0).get("collect"));
		        ((TextView)findViewById(R.id.osa_achieve)).setText(reachInfo.get(0).get("reach"));
		        ((TextView)findViewById(R.id.is_achieve)).setText(reachInfo.get(0).get("is_reach"));
		        ((TextView)findViewById(R.id.achieve_less)).setText(reachInfo.get(0).get("reach_distance"));
		        ((TextView)findViewById(R.id.collect_r)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color1")));
		        ((TextView)findViewById(R.id.collect_rate)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color1")));
		        ((TextView)findViewById(R.id.osa_achieve_t)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color2")));
		        ((TextView)findViewById(R.id.osa_achieve)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color2")));
		        ((TextView)findViewById(R.id.is_achieve_t)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color3")));
		        ((TextView)findViewById(R.id.is_achieve)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color3")));
		        ((TextView)findViewById(R.id.s1)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color3")));
		        ((TextView)findViewById(R.id.achieve_less_t)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color4")));
		        ((TextView)findViewById(R.id.achieve_less)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color4")));
		        ((TextView)findViewById(R.id.s2)).setBackgroundColor(Color.parseColor(reachInfo.get(0).get("color4")));
		        }
				// da2 receives the same handler, whose handleMessage scrolls lv and refreshes da
				// only.
				da2 = new DoubleOsaAdapter(data, DoubleHeroMainAct.this, handler);
				lv2.setAdapter(da2);
			}
		});
    }
}
