/*
 * Shows the "more" menu screen, where each row opens another activity, closes this screen, or
 * starts a dialog. The change-password and logout rows post message codes 1 and 2 to a Handler,
 * which builds the dialogs. The dialog buttons start background threads for the password request
 * or the database wipe. keepDialog and destoryDialog switch the dialog's private mShowing flag by
 * reflection, so a button press can leave the dialog open until that work ends. The updating and
 * logoffing fields guard against repeated presses.
 */
package com.calsalix.sfa.activity.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.calsalix.sfa.activity.main.LoginAct;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.CrashApplication;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

/***
 * 更多界面
 * **/
public class MoreMainAct extends BaseActivity {
	/**
	 * Menu rows. onCreate binds each one to open a screen or run an action.
	 */
	private RelativeLayout moremain_storehouse;	// 库房位置采集
	private RelativeLayout moremain_getposition;	// 网点位置采集
	private RelativeLayout moremain_exportdata;	// 导出数据
	private RelativeLayout moremain_printset;	// 打印设置
	private RelativeLayout moremain_exit;   	// 退出按钮
	private RelativeLayout moremain_versioninfo;// 版本信息
	private RelativeLayout moremain_logout;   	// 注销按钮
	private RelativeLayout moremain_viewback;   	// 意见反馈
	private RelativeLayout moremain_repassword; // 修改密码
    private RelativeLayout more_workattendace ; // 更多页面签到
    private Button moremain_ll_back;              // 返回
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(com.calsalix.sfa.activity.main.R.layout.moremain);
		// 库房采集
		moremain_storehouse = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_storehouse);
		moremain_getposition = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_getposition);
		moremain_exportdata = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_exportdata);
		moremain_printset = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_printset);
		moremain_exit = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_exit);
		moremain_versioninfo = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_versioninfo);
		moremain_logout = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_logout);
		moremain_viewback = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_viewback);
		moremain_repassword = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_repassword);
		more_workattendace = (RelativeLayout) findViewById(com.calsalix.sfa.activity.main.R.id.more_workattendace);
		
		
		// This row and the navigation rows below only start their target activity, so this screen
		// stays underneath on the back stack.
		moremain_viewback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreMainAct.this, ViewBackAct.class));
			}
		});
		// 考勤签到
		more_workattendace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                startActivity(new Intent(MoreMainAct.this, WorkAttendaceAct.class));  				
				
			}
		});
		// 网点位置采集
		moremain_getposition.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreMainAct.this, BasePointCollectAct.class));
			}
		});
		// 库房位置采集
		moremain_storehouse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreMainAct.this, StoreHouseCollectAct.class));
			}
		});
		// 导出数据
		moremain_exportdata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreMainAct.this, ExcelExportAct.class));
			}
		});
		// 打印设置
		moremain_printset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreMainAct.this, SetPrintTemplateAct.class));
			}
		});
		// 版本信息
		moremain_versioninfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreMainAct.this, VersionInfoAct.class));
			}
		});
		
		// The back button finishes the screen without setting any result.
		moremain_ll_back = (Button) findViewById(com.calsalix.sfa.activity.main.R.id.moremain_ll_back);
		moremain_ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Exit asks for confirmation. Confirming sets the flag on the CrashApplication instance
		// and then finishes this activity; cancelling only dismisses the dialog.
		moremain_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(MoreMainAct.this)
					.setTitle("退出")
					.setPositiveButton("确定", new Dialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							((CrashApplication)getApplication()).setFlag(true);
							finish();
						}
					}).setNegativeButton("取消", new Dialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							
						}
					}).create();

					dialog.show();
			}
		});
		
		moremain_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Code 2 selects the logout branch in handler, which builds the dialog there.
				handler.sendEmptyMessage(2);
			}
		});
		// 修改密码
		moremain_repassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Code 1 selects the change-password branch in handler.
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * Initialised while the activity is constructed on the main thread, so handleMessage runs on
	 * the UI thread and may build and show dialogs.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:	// 修改密码
				// The dialog layout and its field ids come from the imported library R class.
				// Judging by the checks below, p1 is the old password, p2 the new one and p3 its
				// confirmation.
				View myView = MoreMainAct.this.getLayoutInflater().inflate(R.layout.nsdk_layout_dialog, null);
				final EditText p1 = (EditText) myView.findViewById(R.id.confirm_networking_tv);
				final EditText p2 = (EditText) myView.findViewById(R.id.dl_offline_data_tv);
				final EditText p3 = (EditText) myView.findViewById(R.id.network_cancle_tv);
		        new AlertDialog.Builder(MoreMainAct.this).setTitle("修改密码").setView(myView).setPositiveButton("确认", new DialogInterface.OnClickListener() { 
		            public void onClick(final DialogInterface dialog, int which) {
		            	
		            	// On a repeated press the toast is shown and keepDialog turns the
		            	// automatic dismiss after the click into a no-op, so the dialog stays up.
		            	if(updating){
		            		Common.toast(MoreMainAct.this, "密码更新中,请稍等 ...");
		            		// 防止关闭对话框
		    				keepDialog(dialog);
		            		return;
		            	}
		            	updating = true;
		            	String s1 = p1.getText().toString();
		            	final String s2 = p2.getText().toString();
		            	String s3 = p3.getText().toString();
		            	boolean canUpdate = false;
		            	// The checks run in order and only the first failure is reported. For
		            	// example, old "a", new "b", confirm "c" reports the mismatch, while old
		            	// "a", new "a", confirm "a" reports that the new password equals the old
		            	// one.
		            	if(s1==null || "".equals(s1)
		            			|| s2 ==null || "".equals(s2)
		            			|| s3 ==null || "".equals(s3)){
		            		Common.toast(MoreMainAct.this, "输入不能为空");
		            	}else if(!s2.equals(s3)){
		            		Common.toast(MoreMainAct.this, "两次新密码输入不一致");
		            	}else if(s1.equals(s2)){
		            		Common.toast(MoreMainAct.this, "新旧密码一致,请重新输入");
		            	}else{
		            		canUpdate = true;
		            	}
		            	
		            	if(canUpdate){// 确认旧密码正确
		            		Cursor cursor = null;
		            		boolean validateOldPWD = false;
		            		// 打开数据库
		            		DatabaseHelper dbHelper = new DatabaseHelper(MoreMainAct.this, Context.MODE_PRIVATE);
		            		// Checks the old password locally by looking for a UserAccnt row whose
		            		// code is the stored DSRCODE and whose password equals Common.encrpt
		            		// of the typed old password. The stored value must therefore use the
		            		// same encoding.
		            		String sql = "select * from UserAccnt "
		            			+ " where code = '" + DataSource.getValue(MoreMainAct.this, "DSRCODE", DataSource.DSRCODE_VALUE) + "'"
		    					+ " and password ='" + Common.encrpt(s1) + "'";
		            		cursor = dbHelper.rawQuery(sql, null);
		            		if(cursor!=null){
		            			// validateOldPWD becomes true when no row matches, and the branch
		            			// below reports that as a failed check. A null cursor leaves it
		            			// false, so the update goes ahead.
		            			if(!cursor.moveToFirst()){
		            				validateOldPWD = true;
		            			}
		            			cursor.close();
		            		}
		            		dbHelper.close();
		            		if(validateOldPWD){
		            			Common.toast(MoreMainAct.this, "密码验证失败");
		            		}else{
		            			// 旧密码正确,更新新密码
		            			final Handler handler = new Handler(){
		            				@Override
		            				public void handleMessage(Message msg) {
		            					super.handleMessage(msg);
		            					// 显示更新结果
		            					Common.toast(MoreMainAct.this, msg.obj + "");
		            					destoryDialog(dialog);
		        						//关闭对话框，必须放在这里，否则防止关闭对话框
		        						dialog.dismiss();	
		            				}
		            			};
		            			// The worker fills this one Message and sends it to the inner
		            			// handler. That handler was created in this UI-thread callback, so
		            			// the toast, destoryDialog and dismiss all run on the UI thread.
		            			// destoryDialog must come before dismiss, or the kept dialog would
		            			// not close.
		            			final Message msg = new Message();
		            			new Thread(){
		            				@Override
		            				public void run() {
		            					HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
		            					// The GET query carries type=repassword, the stored
		            					// DSRCODE and Common.encrpt of the new password.
		            					String url = new StringBuilder(String.valueOf(Common.getMobileUploadServletUrl(MoreMainAct.this))).append("?")
		            						.append("type=repassword").append("&dsr_code=")
		            						.append(DataSource.getValue(MoreMainAct.this, "DSRCODE", DataSource.DSRCODE_VALUE))
		            						.append("&password=").append(Common.encrpt(s2)).toString();
		            					try {
		            						String result = httpClient.doRequestGet(url, null);
		            						msg.obj = "";
		            						// "error" means the server could not be reached and
		            						// "0" means success. Any other text, including an
		            						// empty string, is a failed update, and so is the
		            						// UnsupportedEncodingException caught below.
		            						if(!"error".equals(result)){
		            							// 0 表示密码更新成功,其余表示密码更新失败
		            							if("0".equals(result)){
		            								msg.obj = "密码更新成功";
		            							}else{
		            								msg.obj = "密码更新失败";
		            							}
		            						}else{
		            							msg.obj ="服务器连接失败";
		            						}
		            					} catch (UnsupportedEncodingException e) {
		            						msg.obj = "密码更新失败";
		            						e.printStackTrace();
		            					}finally{
		            						// Sent from finally, so the UI-thread handler always
		            						// gets a reply and closes the dialog once the request
		            						// ends.
		            						handler.sendMessage(msg);
		            					}
		            				};
		            			}.start();
		            		}
		            	}
		            	// Reached after every validation outcome. keepDialog leaves the dialog
		            	// open so the input can be corrected. On the server path the dialog stays
		            	// open until the inner handler dismisses it.
		            	updating = false;
		            	// 防止关闭对话框
						keepDialog(dialog);
		            }
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
		            // Cancel restores mShowing, so the automatic dismiss really closes the dialog
		            // even if an earlier press had kept it open.
		            public void onClick(DialogInterface dialog, int which) {
		            	// 关闭对话框,不影响其它的对话框的打开
						destoryDialog(dialog);
		            }
		        }).show();//在按键响应事件中显示此对话框 
				break;
			case 2:// 用户注销
				// The common dialog layout doubles as a progress view. Its close control is
				// hidden, its text is set to a waiting message, and its content view is shown only
				// after confirming.
				View myView01 = MoreMainAct.this.getLayoutInflater().inflate(R.layout.nsdk_layout_common_dialog, null); 
				final View myLayout = myView01.findViewById(R.id.content);
				((TextView)myView01.findViewById(R.id.iv_dialog_close)).setVisibility(View.GONE);
				((TextView)myView01.findViewById(R.id.text_view)).setText("注销中,请稍后 ...");
		        AlertDialog.Builder builder = new AlertDialog.Builder(MoreMainAct.this);  
		        builder.setTitle("注销后将删除所有历史数据,确认注销吗？");
		        builder.setView(myView01); 
		        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            	// After the first confirm, further presses only show this toast. mShowing
		            	// is still false from that first keepDialog call, so the dialog stays up
		            	// while the wipe runs.
		            	if(logoffing){
		            		Common.toast(MoreMainAct.this, "注销中, 请稍等 ...");
		            		return;
		            	}
		            	logoffing = true;
		            	myLayout.setVisibility(View.VISIBLE);
		            	new Thread(){
		            		@Override
		            		public void run() {
		            			DatabaseHelper dbHelper = new DatabaseHelper(MoreMainAct.this, Context.MODE_PRIVATE);
		            			// 清除上传数据时间
		            			Common.clearPreferencetime(MoreMainAct.this);
		            			// Lists every table in sqlite_master except the seven History
		            			// tables, which keep their rows. Each listed table is emptied,
		            			// except LocalPara, which loses only its LASTSYNCTIME and
		            			// LASTDMSSYNCTIME rows.
		            			String sql = "SELECT name FROM sqlite_master WHERE type='table' "
		            					+"and name not in ('HistoryDisplayCollectFeedback','HistoryOrderDetail','HistoryOrderHead','HistorySecondDisplayCollectFeedback','HistoryVisit','HistoryAnnouncementFeedback','HistoryQuestionFeedback')";
		            			String[] tabs = dbHelper.query(sql, 0);
		            			for(String tab: tabs){
		            				if(tab.equalsIgnoreCase("LocalPara")){
		            					dbHelper.execSQL("delete from LocalPara"
		            					+" where code='LASTSYNCTIME' or code='LASTDMSSYNCTIME'");
		            				}else{
		            					dbHelper.execSQL("delete from " + tab);
		            				}
		            			}
		            			dbHelper.close();
		            			// 返回注销结果
		    					setResult( 1, new Intent().putExtra( "Logout", true ) );
		    					// After the wipe, result code 1 with Logout=true is set, the login
		    					// screen is started, the UserInfo preferences are cleared and this
		    					// activity finishes. All of these steps run on the worker thread.
		    					startActivity(new Intent(MoreMainAct.this, LoginAct.class));
		    					getSharedPreferences("UserInfo", 0).edit().clear().commit();
		    					finish();
		            		}
		            	}.start();
		            	// 防止关闭对话框
						keepDialog(dialog);
		            }
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) {
		            	// While a logout is running, cancel returns before restoring mShowing, so
		            	// the dialog cannot be closed during the wipe.
		            	if(logoffing){
		            		Common.toast(MoreMainAct.this, "注销中, 请稍等 ...");
		            		return;
		            	}
		            	// 关闭对话框,不影响其它的对话框的打开
						destoryDialog(dialog);
		            	//关闭对话框，必须放在这里，否则防止关闭对话框
						dialog.dismiss();	
		            }
		        }); 
		        AlertDialog d = builder.create();
		        d.show();
		        }
			
			
		}
		
	};
	
	/**
	 * Set by the logout confirm button so that a second press does not start another wipe thread.
	 */
	boolean logoffing = false;
	/**
	 * Set and cleared within a single click callback of the password confirm button.
	 */
	boolean updating = false;
	/**
	 * 对话框防止关闭
	 * */
	public void keepDialog(DialogInterface dialog){
		try {  
			// Reads mShowing from the superclass of the dialog's runtime class. Setting it to
			// false makes the dismiss that follows a button click treat the dialog as already
			// hidden, so it stays visible. If the lookup fails, the exception is only logged and
			// the dialog closes as usual.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			//将mShowing变量设为false，表示对话框已关闭  
			field.set(dialog, false);  
		} catch (Exception e) {
			e.printStackTrace();  
		}  
	}

	public void destoryDialog(DialogInterface dialog){
		try {  
			// Counterpart to keepDialog. With mShowing true again, the next dismiss call actually
			// closes the dialog, so call this before dismiss.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			//将mShowing变量设为true，使对话框可以被关闭  
			field.set(dialog, true);  
		} catch (Exception e) {
			e.printStackTrace();  
		}  
	}
}
