/*
 * Hosts three tabs (notices, surveys, salary), each embedding the window of another activity
 * started through the local activity manager. The notice tab is loaded directly in onCreate. Later
 * tab switches go through one listener, which hides the keyboard, empties the chosen tab's
 * container and starts that tab's activity inside it. The salary tab first asks for a password in
 * a dialog, and embeds the salary screen only after the encrypted input matches the stored value.
 */
package com.calsalix.sfa.activity.information;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivityGroup;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.CustomEditText;
import com.calsalix.sfa.common.DataSource;

import java.lang.reflect.Field;

/**
 * 信息公告主界面Activity
 */
public class InformationMainAct extends BaseActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.informationmain);
		// Keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 后退按钮
		Button back = (Button) findViewById(R.id.info_tv_titleback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置选项卡的标题
		RelativeLayout notice_tab = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.infominitab, null);
		TextView notice_tittle = (TextView) notice_tab
				.findViewById(R.id.info_tab_label);
		notice_tittle.setText("信息公告");

		RelativeLayout survey_tab = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.infominitab, null);
		TextView survey_tittle = (TextView) survey_tab
				.findViewById(R.id.info_tab_label);
		survey_tittle.setText("问卷调查");

		RelativeLayout salary_tab = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.infominitab, null);
		TextView salary_tittle = (TextView) salary_tab
				.findViewById(R.id.info_tab_label);
		salary_tittle.setText("工资单");

		// 选项卡
		final TabHost myTabHost = (TabHost) findViewById(R.id.infotabhost);
		// A TabHost found by id in a layout must have setup() called before any tab is added.
		myTabHost.setup();

		// 创建一个标签选项卡
		TabHost.TabSpec t1 = myTabHost.newTabSpec("notice").setIndicator(
				notice_tab).setContent(R.id.info_notice);
		myTabHost.addTab(t1);
		TabHost.TabSpec t2 = myTabHost.newTabSpec("survey").setIndicator(
				survey_tab).setContent(R.id.info_survey);
		myTabHost.addTab(t2);
		TabHost.TabSpec t3 = myTabHost.newTabSpec("salary").setIndicator(
				salary_tab).setContent(R.id.info_salary);
		myTabHost.addTab(t3);

		// The change listener is registered only after this call, so selecting tab 0 here fires no
		// tab change event, and the notice screen is started by hand below.
		myTabHost.setCurrentTab(0);

		if (myTabHost.getCurrentTab() == 0) {
			LinearLayout noticeScll = (LinearLayout) findViewById(R.id.info_notice);
			noticeScll.removeAllViews();
			Intent intent = new Intent(InformationMainAct.this,
					InfomationNoticeAct.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// All three tabs start their child under the one id Module2, and each container is
			// emptied first so it holds only the decor view of the activity just started.
			Window window = getLocalActivityManager().startActivity("Module2",
					intent);
			noticeScll.addView(window.getDecorView());
		}

		// 添加TabHost的切换事件监听
		myTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				// 隐藏键盘
				// 获取输入法管理对象
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				// 判断是否处于激活状态
				boolean isOpen = imm.isActive();
				// Hiding the keyboard needs a window token, so a focused view must exist.
				if (isOpen && getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Repeats the initial load from onCreate whenever the user returns to the notice
				// tab, which rebuilds the list from the database.
				if (tabId.equals("notice")) {

					LinearLayout noticeScll = (LinearLayout) findViewById(R.id.info_notice);
					noticeScll.removeAllViews();
					Intent intent = new Intent(InformationMainAct.this,
							InfomationNoticeAct.class).addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window window = getLocalActivityManager().startActivity(
							"Module2", intent);
					noticeScll.addView(window.getDecorView());
				}

				if (tabId.equals("survey")) {

					LinearLayout surveyScll = (LinearLayout) findViewById(R.id.info_survey);
					surveyScll.removeAllViews();
					Intent intent = new Intent(InformationMainAct.this,
							InformationSurveyAct.class).addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window window = getLocalActivityManager().startActivity(
							"Module2", intent);
					surveyScll.addView(window.getDecorView());
				}

				if (tabId.equals("salary")) {

					final LinearLayout salaryScll = (LinearLayout) findViewById(R.id.info_salary);
					// Cleared before the password is asked, so a salary view unlocked earlier is
					// not shown again without a new password.
					salaryScll.removeAllViews();
					// 输入数据源密码的对话框界面
					AlertDialog.Builder builder = new AlertDialog.Builder(
							InformationMainAct.this);
					final EditText myView = new CustomEditText(
							InformationMainAct.this);

					// Masks the typed characters.
					myView.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					myView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					builder
							.setIcon(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_gps_progress_bar);
					builder.setTitle("请输入密码");
					builder.setView(myView);
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Field field = null;
									try {
										// 通过反射允许对话框关闭
										field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
									}
									// Sends the user back to the notice tab, which fires this
									// listener again and reloads the notices.
									myTabHost.setCurrentTab(0);
								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Field field = null;
									// Any exception in these steps, including a failed lookup of
									// mShowing, is swallowed and the remaining steps are skipped.
									try {
										// 通过反射阻止对话框在密码错误时关闭
										field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);

										// Cleared before checking so a wrong password leaves the
										// dialog on screen; it is set back to true only on a
										// match, so the dismiss below closes it.
										field.set(dialog, false);

										// 验证密码
										if (Common.encrpt(
												myView.getText().toString())
												.equals(
														DataSource
																.getValue(
																		InformationMainAct.this,
																		"DSRPASSWORD",
																		DataSource.DSRPASSWORD_VALUE))) {
											field.set(dialog, true);
										} else {
											Toast myToast = Toast.makeText(
													InformationMainAct.this,
													"密码错误,请重新输入",
													Toast.LENGTH_SHORT);
											myToast.setGravity(Gravity.CENTER,
													0, 0);
											myToast.show();
											// Clears the field and returns early, so the dialog
											// stays open for another try and the salary view is
											// not started.
											myView.setText("");
											return;
										}
										dialog.dismiss();
										Intent intent = new Intent(
												InformationMainAct.this,
												InformationSalaryAct.class)
												.addFlags(
														Intent.FLAG_ACTIVITY_CLEAR_TOP);
										// On a match the salary activity's window is started under
										// the shared id Module2 and added into the salary
										// container.
										Window window = getLocalActivityManager()
												.startActivity("Module2",
														intent);
										salaryScll.addView(window
												.getDecorView());

									} catch (Exception e) {
									}
								}
							});
					// A new dialog is built and shown on each switch to the salary tab.
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}
}
