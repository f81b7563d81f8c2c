/*
 * Lists orders that are in the order history table but no longer in the current order table, and
 * filters them in place by free text and by a chosen day. onCreate loads the matching rows once
 * into data, and control holds the indices of the rows the adapter shows. Each edit in the search
 * box and the confirm and clear buttons of the date dialog call search(), which rebuilds the index
 * list from data and hands it to the adapter without querying the database again. The date picker
 * writes to the t_search_* fields, and these are copied into the search_* fields only when the
 * choice is confirmed.
 */
package com.calsalix.sfa.activity.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivityGroup;
import com.calsalix.sfa.common.CustomEditText;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class UploadedOrderAct extends BaseActivityGroup implements OnClickListener {
    
    private String tag = "UploadedOrderAct";
    
    private ListView container;
    
    private CustomEditText condition;
    
    /**
     * Rows loaded in onCreate, one per order, with columns in the order of the select list; they
     * are not reloaded while the screen is open.
     */
    private String[][] data;
    
    private UploadedOrderAdapter adapter;
    
    /**
     * Indices 0 to data.length-1 in order, so every row; search() hands this list back to the
     * adapter when both filters are empty.
     */
    private List<Integer> control;
    
    private TextView tv_search_time;
    
    /**
     * Confirmed filter date, with the month kept 1-based, unlike Calendar and DatePicker.
     */
    private int search_year;
    
    private int search_month;
    
    private int search_day;
    
    /**
     * Confirmed filter day as yyyy-MM-dd, or empty when no date filter is set; it starts empty, so
     * no date filter applies at first.
     */
    private String search_time = "";
    
    /**
     * Date picked in the dialog but not yet confirmed.
     */
    private int t_search_year;
    
    private int t_search_month;
    
    private int t_search_day;
    
    private String t_search_time = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ordermain_uploaded);
        
        container = (ListView) findViewById(R.id.ordermain_uploaded_listView);
        
        // Column 5 adds the discount to the total, with a null discount counted as 0, and NOT
        // EXISTS leaves out history orders whose id still has a row in OrderHead. Column 1 comes
        // from SQLite datetime(), whose text starts with the same yyyy-MM-dd form that search_time
        // uses.
        String sql = "select h.order_id,datetime(h.order_date),c.code,c.name,c.address1,(h.tot_amount + ifnull(h.tot_disc_amount,0)) totamount,h.tot_money,"
            + "order_date from HistoryOrderHead h left join Customer c on c.code=h.cust_code where not exists "
            + "(select * from OrderHead o where o.order_id=h.order_id)";
        
        DatabaseHelper dh = new DatabaseHelper(this, 0);
        data = dh.query(sql, 8, 0, 0); //获取已上传列表
        // A null result becomes an empty array, so the loops below and the adapter see zero rows
        // instead of failing.
        if (data == null) {
            data = new String[0][0];
        }
        dh.close();
        
        control = new LinkedList<Integer>();
        for (int i = 0; i < data.length; i++) {
            control.add(i);
        }
        
        adapter = new UploadedOrderAdapter(UploadedOrderAct.this, data, control);
        
        container.setAdapter(adapter);
        
        Calendar c = Calendar.getInstance();
        
        search_year = t_search_year = c.get(Calendar.YEAR);
        // Calendar months run 0 to 11, so 1 is added; for March, 2 becomes 3.
        search_month = t_search_month = c.get(Calendar.MONTH) + 1;
        search_day = t_search_day = c.get(Calendar.DATE);
        
        // Zero-padded so it can match the date text in the rows; month 3 and day 7 give "-03-07".
        t_search_time =
            t_search_year + "-" + String.format("%02d", t_search_month) + "-"
                + String.format("%02d", t_search_day);
        
        tv_search_time = (TextView) findViewById(R.id.tv_search_time);
        tv_search_time.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Dialog id 1 is the date picker built in onCreateDialog.
                showDialog(1);
            }
        });
        
        condition = (CustomEditText) findViewById(R.id.ordermain_uploaded_et_search_condition);
        
        condition.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                Drawable dbEtLeft = getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_assist_progress);
                Drawable dbEtRight = getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
                
                // The left drawable is always set; the right one appears only while the box holds
                // text.
                if (s.length() == 0) {
                    condition.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft, null, null, null);
                }
                else {
                    condition.setCompoundDrawablesWithIntrinsicBounds(
                        dbEtLeft,
                        null,
                        dbEtRight,
                        null);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the list is refiltered on each keystroke.
                search(); //处理搜索
            }
        });
        
        //设置监听
        findViewById(R.id.ordermain_uploaded_btn_uploaded).setOnClickListener(this);
        findViewById(R.id.ordermain_uploaded_btn_back).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Switches to the not-yet-uploaded order list with a fade and closes this screen, so
            // the two screens replace each other rather than stacking.
            case R.id.ordermain_uploaded_btn_uploaded:
                Log.v(tag, "jump to UploadedOrderAct");
                intent = new Intent(UploadedOrderAct.this, UnuploadedOrderAct.class);
                startActivity(intent);
                overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_fade_in, com.baidu.navisdk.R.anim.nsdk_anim_fade_out);
                finish();
                break;
            case R.id.ordermain_uploaded_btn_back:
                finish();
                break;
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:// 日期对话框
                DatePicker dp = new DatePicker(this);
                // The picker starts at the confirmed date, with the month turned back to 0-based
                // for DatePicker. showDialog reuses a dialog once it is built, so this runs once
                // and later openings keep the picker's last state.
                dp.init(search_year, search_month - 1, search_day, new OnDateChangedListener() {
                    
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                        int dayOfMonth) {
                        // Only the pending t_search_* fields change here; nothing is filtered
                        // until the confirm button copies them.
                        t_search_year = year;
                        t_search_month = monthOfYear + 1;
                        t_search_day = dayOfMonth;
                        t_search_time =
                            t_search_year + "-" + String.format("%02d", t_search_month) + "-"
                                + String.format("%02d", t_search_day);
                    }
                });
                
                //创建一个 AlertDialog  
                dialog =
                    new AlertDialog.Builder(this).setTitle("选择时间").setView(dp)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {                                
                                // Commits the picked date as the filter and shows it on the date
                                // label.
                                search_year = t_search_year;
                                search_month = t_search_month;
                                search_day = t_search_day;
                                search_time = t_search_time;
                                
                                tv_search_time.setText(search_time);
                                
                                search(); //处理搜索 
                            }
                        }).setNegativeButton("清除", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the date filter: the confirmed date goes back to today
                                // and search_time is emptied, which search() treats as no date
                                // filter.
                                search_year = Calendar.getInstance().get(Calendar.YEAR);
                                search_month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                                search_day = Calendar.getInstance().get(Calendar.DATE);
                                search_time = "";
                                
                                tv_search_time.setText("选择日期");
                                
                                search(); //处理搜索
                            }
                        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
        }
        return dialog;
    }
    
    public void search() {
        // Leading and trailing spaces are dropped, so a box holding only spaces counts as empty.
        String string = condition.getText().toString().trim();
        
        // With both filters empty, the full index list built in onCreate is restored.
        if ("".equals(string) && "".equals(search_time)) {
            new Handler().post(new Runnable() {
                public void run() {
                	adapter.initControl(control);
                }
            });
        }
        else {
            // A new local list that hides the field, so the full list in control stays intact for
            // later resets.
            final List<Integer> control = new LinkedList<Integer>();
            
            Log.v(tag, "search - " + string);
            
            for (int i = 0; i < data.length; i++) {
                // An empty filter counts as already matched; otherwise any non-null column
                // containing the text, or containing the date, is enough.
                boolean textHit = "".equals(string);
                boolean timeHit = "".equals(search_time);
                for (int j = 0; j < data[i].length; j++) {
                    if (data[i][j] != null) {
                        if (!textHit && data[i][j].contains(string)) {
                            textHit = true;
                        }
                        if (!timeHit && data[i][j].contains(search_time)) {
                            timeHit = true;
                        }
                    }
                }
                // A row is kept only when both tests hit, possibly in different columns; with text
                // "A1" and a date set, a row needs some column holding "A1" and some column
                // holding the date text.
                if (textHit && timeHit) {
                    control.add(i);
                }
            }
            
            // The adapter swap is posted to the handler's queue, so it runs after the current
            // callback returns.
            new Handler().post(new Runnable() {
                public void run() {
                	adapter.initControl(control);
                }
            });
        }
        
    }
}
