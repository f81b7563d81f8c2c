/*
 * Runs the in-store visit screen: a five-button bottom menu swaps one content slot (child index 1
 * of visitmainkpi_ll) between a KPI view, an order-collect view and a CollectStyle view, and
 * drives the leave-store flow. Leaving shows a summary dialog, marks the visit and its feedback
 * rows finished in the local database, then uploads through SyncManager on a worker thread while a
 * second thread enforces a 200-second limit. Worker threads only set the shared message field and
 * post to handlers, which update the dialog on the UI thread, show the outcome and finish the
 * activity. The back key is swallowed, so the leave flow is the exit path.
 */
package com.calsalix.sfa.activity.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.calsalix.retex.activity.retex.CollectStyle;
import com.calsalix.sfa.activity.customer.CustomerDetailAct;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.sync.SyncManager;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VisitMainHomeAct extends BaseActivity {
	
	/**
	 * Menu buttons; each click handler calls setEnable() first, then disables and highlights the
	 * chosen one, so exactly one tab looks selected.
	 */
	private LinearLayout llmenu_shop;
	private LinearLayout llmenu_order;
	private LinearLayout llmenu_import;
	private LinearLayout llmenu_more;
	private LinearLayout llmenu_kpi;
	/**
	 * Container whose child at index 1 is the swappable content slot; every menu handler replaces
	 * that index and onResume inspects it.
	 */
	private RelativeLayout visitmainkpi_ll;
	/**
	 * The three content sources each pair with a lazily built View (vmvv, vcvv, csv); the views
	 * are kept so switching tabs reuses them instead of rebuilding.
	 */
	private VisitMainHomeView vmv;
	private View vmvv;
	private CollectStyle cs;
	private View csv;
	private VisitOrderCollectView vcv;
	private View vcvv;
	/**
	 * Shared layout params that stretch the slot between the title bar and the menu; built once in
	 * onCreate and reused for every swap.
	 */
	private RelativeLayout.LayoutParams rp;
	private TextView title;
	/**
	 * Text shared between the sync threads and the handlers: senders assign it right before
	 * sendEmptyMessage, and handlers read whatever it holds when they run.
	 */
	private String message;
	/**
	 * Leave dialog kept so the toast handler can close it when sync ends or fails.
	 */
	private DialogInterface myDialog;
	private boolean leaving=false;  //true-正在执行离店触发
	private boolean syncing=true; //true-正在同步
	
	/**
	 * Receives messages from VisitMainHomeView and CollectStyle, which get this handler in
	 * onCreate. Message 0 switches the slot to the CollectStyle view exactly as the import button
	 * does; message 1 rebuilds that view's content and refreshes the title.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setEnable();
				initView(2);
				llmenu_import.setEnabled(false);
				llmenu_import.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_turn_dest_s));
				//重载CollectStyle视图
				visitmainkpi_ll.removeViewAt(1);
				visitmainkpi_ll.addView(csv, 1, rp);
				//修改title名
				title.setText(Html.fromHtml(cs.getTitle()));
				title.setTextSize((float) 14);
				break;
			case 1:
				//重载显示
				cs.initView();
				//修改title名
				title.setText(Html.fromHtml(cs.getTitle()));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a content view only on first use (1 = order-collect, 2 = CollectStyle) and tags it
	 * under the progress_tip_text key so onResume can tell which view occupies the slot.
	 */
	private void initView(int style){
		switch (style) {
		case 1:
			if(vcvv == null){
				vcvv = vcv.getView(VisitMainHomeAct.this);
				vcvv.setTag(R.id.progress_tip_text, "vcvv");
			}
			break;
		case 2:
			if(csv == null){				
				csv = cs.getView(VisitMainHomeAct.this);
				csv.setTag(R.id.progress_tip_text, "csv");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Content sources are created before setContentView but their views are built later; only the
	 * KPI view is built here, because it is the first one shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		//创建子视图
		vmv = new VisitMainHomeView(this,handler);
		vcv = new VisitOrderCollectView(this);
		cs = new CollectStyle(this,handler);
		//加载Activity主布局
        setContentView(com.calsalix.sfa.activity.main.R.layout.visitmainhome);
        visitmainkpi_ll = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.visitmainkpi_ll);
        title = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.cust_title);
        // -1 is MATCH_PARENT for both width and height.
        rp = new RelativeLayout.LayoutParams(-1, -1);
        rp.addRule(RelativeLayout.BELOW, com.calsalix.sfa.activity.main.R.id.visitmainkpi_ll_title);
        rp.addRule(RelativeLayout.ABOVE, com.calsalix.sfa.activity.main.R.id.menu);
        vmvv = vmv.getView(VisitMainHomeAct.this);
        vmvv.setTag(R.id.progress_tip_text, "vmvv");
        // Inserting at index 1 needs the layout to already hold at least one child, otherwise
        // addView throws; all later swaps rely on this same index.
        visitmainkpi_ll.addView(vmvv, 1, rp);
        llmenu_shop = (LinearLayout) findViewById(com.calsalix.sfa.activity.main.R.id.llmenu_shop);
        llmenu_order = (LinearLayout) findViewById(com.calsalix.sfa.activity.main.R.id.llmenu_order);
        llmenu_import = (LinearLayout) findViewById(com.calsalix.sfa.activity.main.R.id.llmenu_import);
        llmenu_more = (LinearLayout) findViewById(com.calsalix.sfa.activity.main.R.id.llmenu_more);
        llmenu_kpi = (LinearLayout) findViewById(com.calsalix.sfa.activity.main.R.id.llmenu_kpi);
        // KPI is highlighted at start because vmvv is the view just placed in the slot.
        llmenu_kpi.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_turn_dest_s));
        
        //离店点击监听
        llmenu_shop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				View myView = getLayoutInflater().inflate(R.layout.nsdk_layout_common_dialog, null);
				final View myLayout = myView.findViewById(R.id.content);
				TextView _myTextView = (TextView) myView.findViewById(R.id.iv_dialog_close);
				final TextView myTextView = (TextView) myView.findViewById(R.id.text_view);
				// Start, stop and duration are fixed when the dialog opens; the stop time written
				// to the database later is this value, not the moment of confirming.
				String[] time = getTime(DataSource.getValue(VisitMainHomeAct.this,"VISITID",DataSource.VISITID_VALUE));
				_myTextView.setText(("____●门店编码:"+DataSource.getValue(VisitMainHomeAct.this,"CUSTCODE",DataSource.CUSTCODE_VALUE)+
				                     "\n____●门店名称:"+DataSource.getValue(VisitMainHomeAct.this,"CUSTNAME",DataSource.CUSTNAME_VALUE)+
				                     "\n____●开始时间:"+time[0]+
									 "\n____●结束时间:"+time[1]+
									 "\n____●拜访耗时:"+time[2]+"\n").replace("_", " "));
				// Updates the progress line inside the dialog with each sync status message.
				Handler myHandler = new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						myTextView.setText(message);
					}
				};
				// what 0 shows a toast; what 1 is the failure path (network down, sync stop or
				// timeout); what 2 is the completed-sync summary. Paths 1 and 2 restore mShowing
				// so dismiss() takes effect, clear syncing so the watchdog stays quiet, and end
				// the activity after the user confirms.
				Handler myToastHandler = new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0:
							Common.toast(VisitMainHomeAct.this, message);
							break;
						case 1:
							distoryDialog(myDialog);
							myDialog.dismiss();
							syncing = false;
							new AlertDialog.Builder(VisitMainHomeAct.this)
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											DatabaseHelper db = new DatabaseHelper(VisitMainHomeAct.this, 1);
											// Failure still records a LeaveTime log entry, with
											// '0' in place of the sync time.
											db.execSQL("insert into OperLog(log_date,log_type,log_desc,version,remark,phone_number,update_user,model,imei,starttime,stoptime) values("+"'"+Common.getSysDate()+"','LeaveTime', '0','"+Common.getVersion(VisitMainHomeAct.this)+"','"+DataSource.getValue(VisitMainHomeAct.this, "SRCCODE", DataSource.SRCCODE_VALUE)+"','"+Common.getPhoneNumber(VisitMainHomeAct.this)+"','"+DataSource.getValue(VisitMainHomeAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)+"','"+Common.getPhoneModel()+"','"+Common.getIMEI(VisitMainHomeAct.this)+"','"+Common.getSysDate()+"','"+Common.getSysDate()+"')");
											db.close();
											//关闭程序
											VisitMainHomeAct.this.finish();
										}
									}).create().show();
							break;
						case 2:
							DatabaseHelper db = new DatabaseHelper(VisitMainHomeAct.this, 0);
							// Collects sync log lines that match failure keywords; with none, the
							// summary shows the success text instead.
							String[] failTable  = db.query_array("select log_desc from OperLog where log_type='SyncLog' and (log_desc like '%错误%' or  log_desc like  '%失败%' or log_desc like  '%超时%' or log_desc like '%没有下载%')");
							db.close();
							String downmsg="同步成功";
							if(failTable!=null &&failTable.length>0){
								downmsg="";
								for(int i=0;i<failTable.length;i++){
									// Each matching line goes on its own line, and the
									// missing-sync-list message is expanded with extra
									// explanation.
									downmsg+="\n"+failTable[i].replaceAll("没有下载到同步列表", "没有下载到同步列表,数据包无法上传下载");
								}
							}
							distoryDialog(myDialog);
							myDialog.dismiss();
							syncing = false;
							new AlertDialog.Builder(VisitMainHomeAct.this)
							.setTitle("同步完成")
							.setMessage(downmsg)
							.setCancelable(false)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											//关闭程序
											VisitMainHomeAct.this.finish();
										}
									}).create().show();
							break;
						default:
							break;
						}
					}
				};
				
				// Reset on every opening, so a new dialog starts with a clean state even after an
				// earlier attempt.
				leaving = false;
				new AlertDialog.Builder(VisitMainHomeAct.this)
				.setTitle("是否确认离店")
				.setView(myView)
				.setNeutralButton("离店",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A second press while the upload runs only shows a toast;
								// keepDialog has already stopped the click from closing the
								// dialog.
								if(leaving){
									message = "数据上传中,请稍等 ...";
									myToastHandler.sendEmptyMessage(0);
								}else{
									//离店触发
									leaving=true;
									DatabaseHelper db = new DatabaseHelper(VisitMainHomeAct.this, 1);
									// 查询，返回字符串数组
									String getInsertDate = "select count(o.[order_id]),sum(o.[totmoney]),sum(o.[totdisc]) from OrderHead o where o.visit_id='"+DataSource.getValue(VisitMainHomeAct.this,"VISITID",DataSource.VISITID_VALUE)+"'";
									// Cell [0][0] holds the order count for this visit; a non-null
									// count other than "0" marks the leave flag as Y (orders
									// placed), otherwise N.
									String InsertDate[][] = db.query(getInsertDate, new String[] { "distribution", "order_count", "total_money"});
									String flag = "";
									if(InsertDate[0][0]!=null && !InsertDate[0][0].equals("0")){
										flag = "Y";
									}else{
										flag = "N";
									}
									// Six updates run in one execSQL call: the visit and
									// history-visit rows get the stop time and flag, and the four
									// feedback tables (current and history) are marked done for
									// this visit and store.
									ArrayList<String> sqls = new ArrayList<String>();
									//修改拜访表为结束及离店上传Visit
									sqls.add("UPDATE Visit SET stop_time='"+time[1]+"',update_time='"+time[1]+"',flag='"+flag+"' where visit_id='"+DataSource.getValue(VisitMainHomeAct.this,"VISITID",DataSource.VISITID_VALUE)+"'");
									//修改历史拜访表为结束及离店上传HistoryVisit
									sqls.add("UPDATE HistoryVisit SET stop_time='"+time[1]+"',update_time='"+time[1]+"',exit_flag='"+flag+"' where visit_id='"+DataSource.getValue(VisitMainHomeAct.this,"VISITID",DataSource.VISITID_VALUE)+"'");
									//修改有效性调研反馈表为完成状态
									sqls.add("UPDATE DisplayCollectFeedback set flag='Y',update_time='"+time[1]+"' where visit_id='"+DataSource.getValue(VisitMainHomeAct.this,"VISITID",DataSource.VISITID_VALUE)+"' and cust_code='"+DataSource.getValue(VisitMainHomeAct.this,"CUSTCODE",DataSource.CUSTCODE_VALUE)+"'");
									//修改历史有效性调研反馈表为完成状态
									sqls.add("UPDATE HistoryDisplayCollectFeedback set flag='Y',update_time='"+time[1]+"' where visit_id='"+DataSource.getValue(VisitMainHomeAct.this,"VISITID",DataSource.VISITID_VALUE)+"' and cust_code='"+DataSource.getValue(VisitMainHomeAct.this,"CUSTCODE",DataSource.CUSTCODE_VALUE)+"'");
									//修改线下调研反馈表为完成状态
									sqls.add("UPDATE SecondDisplayCollectFeedback set flag='Y',update_time='"+time[1]+"' where visit_id='"+DataSource.getValue(VisitMainHomeAct.this,"VISITID",DataSource.VISITID_VALUE)+"' and cust_code='"+DataSource.getValue(VisitMainHomeAct.this,"CUSTCODE",DataSource.CUSTCODE_VALUE)+"'");
									//修改历史线下调研反馈表为完成状态
									sqls.add("UPDATE HistorySecondDisplayCollectFeedback set flag='Y',update_time='"+time[1]+"' where visit_id='"+DataSource.getValue(VisitMainHomeAct.this,"VISITID",DataSource.VISITID_VALUE)+"' and cust_code='"+DataSource.getValue(VisitMainHomeAct.this,"CUSTCODE",DataSource.CUSTCODE_VALUE)+"'");
									//执行SQL语句
									db.execSQL(sqls);
									db.close();
									// Reveals the progress area of the dialog view, which
									// myHandler fills with sync messages.
									myLayout.setVisibility(View.VISIBLE);
									myDialog = dialog;
									
									if(Common.isNetworkAvailable(VisitMainHomeAct.this)){
										// The overrides route every status message to the dialog.
										// A stop signal triggers the failure path, and when the
										// executed task id reaches the task count the summary path
										// runs; both still call super.
										final SyncManager sync = new SyncManager(VisitMainHomeAct.this) {
											@Override
											public boolean inform(boolean stop, int taskid,
													String _message) {
												message = _message;
												myHandler.sendEmptyMessage(0); //窗口信息提示
												if (stop) {
													message = "网络异常, 暂时无法上传 ...";
													myToastHandler.sendEmptyMessage(1);
												}
												if (getExecuteTaskId() == getExecuteTaskNum()) {
													myToastHandler.sendEmptyMessage(2);
												}
												return super.inform(stop, taskid, message);
											}
											@Override
											public void inform(String _message) {
												message = _message;
												myHandler.sendEmptyMessage(0); //窗口信息提示
												super.inform(_message);
											}
										};
										//超时200s停止同步
										syncing = true;
										new Thread(){
											public void run() {
												// Sleeps 200 times one second; interruptions are
												// printed and the loop continues, so the limit is
												// roughly fixed. If syncing is still true
												// afterwards, the sync is stopped and reported as
												// failed.
												for(int i = 0;i < 200;i ++){
													try {
														Thread.sleep(1000);
													} catch (InterruptedException e) {
															e.printStackTrace();
													}
												}
												if(syncing){
													sync.stop();
													message = "网络异常, 暂时无法上传 ...";
													myToastHandler.sendEmptyMessage(1);
												}
											};
										}.start();
										
										new Thread() {
											public void run() {
												//进行同步上传
												if(DataSource.getValue(VisitMainHomeAct.this, "ACCOUNTTYPE",DataSource.ACCOUNTTYPE_VALUE).equals("sales")){
													sync.execute(2, 10 ,22);
												}else{
													sync.execute(2, 10);
												}
												DatabaseHelper db = new DatabaseHelper(VisitMainHomeAct.this, 1);
												// Success log records the sync duration and the
												// start and stop times reported by SyncManager.
												db.execSQL("insert into OperLog(log_date,log_type,log_desc,version,remark,phone_number,update_user,model,imei,starttime,stoptime) values("+"'"+Common.getSysDate()+"','LeaveTime', '"+sync.getSyncTime()+"','"+Common.getVersion(VisitMainHomeAct.this)+"','"+DataSource.getValue(VisitMainHomeAct.this, "SRCCODE", DataSource.SRCCODE_VALUE)+"','"+Common.getPhoneNumber(VisitMainHomeAct.this)+"','"+DataSource.getValue(VisitMainHomeAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)+"','"+Common.getPhoneModel()+"','"+Common.getIMEI(VisitMainHomeAct.this)+"','"+sync.getStarttime()+"','"+sync.getStoptime()+"')");
												db.close();
												// Cleared only after the log insert, so a sync that
												// finishes near the limit can still be reported by
												// the watchdog.
												syncing = false;
											}
										}.start();
										// Keeps the dialog on screen after this click so progress
										// stays visible.
										keepDialog(dialog);
									}else{
										// Without network nothing is uploaded, but the database
										// updates above have already been applied.
										message = "当前网络不可用 ...";
										myToastHandler.sendEmptyMessage(1);
									}
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(leaving){
									message = "数据上传中,请稍等 ...";
									myToastHandler.sendEmptyMessage(0);
								}else{
									// Restores mShowing before the automatic dismiss runs, so
									// Cancel closes the dialog when no upload is in progress.
									distoryDialog(dialog);
								}
							}
						}).show();
			}
        });
        
        //导出点击监听
        llmenu_import.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same sequence as handler message 0: reset the buttons, build the view if needed,
				// highlight this one, swap the slot, set the title.
				setEnable();
				initView(2);
				v.setEnabled(false);
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_turn_dest_s));
				//重载CollectStyle视图
				visitmainkpi_ll.removeViewAt(1);
				visitmainkpi_ll.addView(csv, 1, rp);
				//修改title名
				title.setText(Html.fromHtml(cs.getTitle()));
				title.setTextSize((float) 14);
			}
        });
        
        //拜访管理点击监听
        llmenu_order.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only sales accounts get visit management; others get a toast and the slot is
				// left as is.
				if(DataSource.getValue(VisitMainHomeAct.this,"ACCOUNTTYPE",DataSource.ACCOUNTTYPE_VALUE).equals("sales")){
					//拜访管理
					setEnable();
					initView(1);
					v.setEnabled(false);
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_turn_dest_s));
					//重载VisitOrderCollectView视图
					visitmainkpi_ll.removeViewAt(1);
					visitmainkpi_ll.addView(vcvv, 1, rp);
					// Reloads the order data each time this tab is opened, not only on first
					// build.
					vcv.refresh();
					//修改title名
					title.setText("拜访管理");
					title.setTextSize((float) 22);
				}else{
					//非sales账号不开放
					Common.toast(VisitMainHomeAct.this, "该功能尚未开放");
				}
			}
        });
        
        //指标点击监听
        llmenu_kpi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setEnable();
				v.setEnabled(false);
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_turn_dest_s));
				visitmainkpi_ll.removeViewAt(1);
				// vmvv always exists because onCreate builds it, so no initView call is needed
				// here.
				visitmainkpi_ll.addView(vmvv, 1, rp);
				title.setText("拜访管理");
				title.setTextSize((float) 22);
			}
        });
        
        //其他点击监听
        llmenu_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A two-choice dialog: history visits, or the current store's details passed as
				// name and code extras.
				new AlertDialog.Builder(VisitMainHomeAct.this).setMessage("更多")
						.setPositiveButton("历史拜访", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(VisitMainHomeAct.this, HistoryVisitViewAct.class);
					            startActivity(i);
					        }
					    })
						.setNegativeButton("门店资料", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						    	//跳转页面,显示当前门店资料
						        Intent i = new Intent(VisitMainHomeAct.this, CustomerDetailAct.class);
						        i.putExtra("name", DataSource.getValue(VisitMainHomeAct.this,"CUSTNAME",DataSource.CUSTNAME_VALUE));
						        i.putExtra("code", DataSource.getValue(VisitMainHomeAct.this,"CUSTCODE",DataSource.CUSTCODE_VALUE));
						        startActivity(i);
						    }
						}).show();
			}

		});
	}
	
	/**
	 * Reflection on the dialog class's superclass sets mShowing to false; Dialog.dismiss() returns
	 * early when that flag is false, so the automatic dismiss after a button click does nothing
	 * and the dialog stays open. If the field is not found, the exception is printed and the
	 * dialog behaves normally.
	 */
	public void keepDialog(DialogInterface dialog){
		try {
			Field field = dialog.getClass().getSuperclass()
		            .getDeclaredField("mShowing");
		    field.setAccessible(true);
		    // 将mShowing变量设为false，表示对话框已关闭
		    field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counterpart of keepDialog: sets mShowing back to true so the next dismiss() really closes
	 * the dialog. The same reflection lookup applies, and failures are only printed.
	 */
	public void distoryDialog(DialogInterface dialog){
		try {
			Field field = dialog.getClass().getSuperclass()
		            .getDeclaredField("mShowing");
		    field.setAccessible(true);
		    // 将mShowing变量设为true，表示对话框已打开
		    field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the start time from the 14 characters after the first 'V' in the visit id
	 * (yyyyMMddHHmmss) and returns start, now and elapsed time as H:m:s. If there is no 'V',
	 * indexOf gives -1 and slicing starts at index 0; an id that is too short throws from
	 * substring. On ParseException all three entries stay null.
	 */
	public String[] getTime(String VisitId){
		String[] time = new String[3];
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String starttime = VisitId.substring(VisitId.indexOf("V")+1, VisitId.indexOf("V")+5)+"-"+
		                   VisitId.substring(VisitId.indexOf("V")+5, VisitId.indexOf("V")+7)+"-"+
		                   VisitId.substring(VisitId.indexOf("V")+7, VisitId.indexOf("V")+9)+" "+
		                   VisitId.substring(VisitId.indexOf("V")+9, VisitId.indexOf("V")+11)+":"+ 
		                   VisitId.substring(VisitId.indexOf("V")+11, VisitId.indexOf("V")+13)+":"+ 
		                   VisitId.substring(VisitId.indexOf("V")+13, VisitId.indexOf("V")+15);
		
		try {
			Date startTime = sd.parse(starttime);
			// Now is formatted and re-parsed to drop the milliseconds, so the duration matches the
			// displayed seconds.
			String endtime = sd.format(new Date());
			Date endTime = sd.parse(endtime);
			time[0] = starttime;
			time[1] = endtime;
			// Example: delta 3725 s gives HH = 1, mm = (3725-3600)/60 = 2, ss = 3725-3600-120 = 5,
			// shown as "1:2:5" without zero padding.
			Long delta = (endTime.getTime()-startTime.getTime())/1000;
			Long HH = delta/3600;
			Long mm = (delta-HH*3600)/60;
			Long ss = delta-HH*3600-mm*60;
			time[2] = HH+":"+mm+":"+ss;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * Resets all five menu buttons to enabled with a black background; callers then disable and
	 * highlight the selected one.
	 */
	private void setEnable(){
		llmenu_import.setEnabled(true);
        llmenu_import.setBackgroundColor(Color.BLACK);
        llmenu_kpi.setEnabled(true);
        llmenu_kpi.setBackgroundColor(Color.BLACK);
        llmenu_more.setEnabled(true);
        llmenu_more.setBackgroundColor(Color.BLACK);
        llmenu_order.setEnabled(true);
        llmenu_order.setBackgroundColor(Color.BLACK);
        llmenu_shop.setEnabled(true);
        llmenu_shop.setBackgroundColor(Color.BLACK);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes whichever tagged view occupies the slot when returning from another screen;
		// the KPI view carries the "vmvv" tag and is not refreshed here.
		if(visitmainkpi_ll.getChildAt(1).getTag(R.id.progress_tip_text) == "vcvv"){
			vcv.refreshView();
		}else if(visitmainkpi_ll.getChildAt(1).getTag(R.id.progress_tip_text) == "csv"){
			cs.refreshView();
		}
	}
	
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Returning false without calling super skips the base back handling, so the back key
	      // does not close this screen.
	      if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	          return false;
	      }
	      return super.onKeyDown(keyCode, event);
	  }
}
