/*
 * Login screen that restores the saved user name, options and optionally password from the
 * "UserInfo" preferences, checks the input and hands the credentials to LoadingAct with
 * startActivityForResult. The submit button stays disabled until LoadingAct returns, and a "msg"
 * in the result is shown as a dialog. Two checkbox listeners keep the rule that auto-login implies
 * a saved password, and auto-login only fires on a fresh start with both fields filled. The
 * settings dialog edits two host:port values stored in LocalPara under HOMEHOST and DMSHOST.
 */
package com.calsalix.sfa.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;

/**
 * 用户登录画面
 * 
 * 登录成功后由LoadingAct关闭本画面(instance)；登录失败时LoadingAct返回提示信息(msg)。
 * 服务器地址在"设置"对话框中维护，保存在LocalPara(HOMEHOST / DMSHOST)。
 */
public class LoginAct extends BaseActivity {

	/**
	 * Static handle to the live login screen; set in onCreate and cleared in onDestroy only if it
	 * still points to this instance.
	 */
	public static Activity instance;

	/**
	 * Request code matched in onActivityResult to tell the loading screen's result apart.
	 */
	private static final int REQUEST_LOADING = 1;

	private EditText et_uid;
	private EditText et_pwd;
	private CheckBox ckb_savepwd;
	private CheckBox ckb_auto;
	private Button btn_sumbit;
	private Button btn_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		instance = this;

		et_uid = (EditText) findViewById(R.id.login_et_uid);
		et_pwd = (EditText) findViewById(R.id.login_et_pwd);
		ckb_savepwd = (CheckBox) findViewById(R.id.login_ckb_savepwd);
		ckb_auto = (CheckBox) findViewById(R.id.login_ckb_auto);
		btn_sumbit = (Button) findViewById(R.id.login_btn_sumbit);
		btn_setting = (Button) findViewById(R.id.login_btn_setting);

		// 读取上次登录的用户信息
		SharedPreferences sp = getSharedPreferences("UserInfo", 0);
		// Missing keys fall back to an empty user name and both options off.
		et_uid.setText(sp.getString("usr", ""));
		ckb_savepwd.setChecked(sp.getBoolean("savepwd", false));
		ckb_auto.setChecked(sp.getBoolean("auto", false));
		// The password is restored only when saving it was chosen.
		if (ckb_savepwd.isChecked()) {
			et_pwd.setText(sp.getString("pwd", ""));
		}

		// 自动登录必须记住密码
		ckb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Auto-login turned on forces the save-password box on.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ckb_savepwd.setChecked(true);
				}
			}
		});
		// The reverse rule: clearing save-password also clears auto-login, so auto without a
		// stored password can never be saved.
		ckb_savepwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					ckb_auto.setChecked(false);
				}
			}
		});

		btn_sumbit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});

		btn_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSetting();
			}
		});

		// 自动登录(仅在画面第一次打开时)
		if (savedInstanceState == null && ckb_auto.isChecked()
				&& et_uid.getText().length() > 0 && et_pwd.getText().length() > 0) {
			// savedInstanceState is null only on first creation, so a recreation such as rotation
			// does not log in again.
			login();
		}
	}

	/**
	 * 登录：检查输入，保存用户信息，进入加载画面
	 */
	private void login() {
		// The user name is trimmed but the password is kept exactly as typed; a password of only
		// spaces therefore passes the empty check.
		String usr = et_uid.getText().toString().trim();
		String pwd = et_pwd.getText().toString();
		if (usr.equals("")) {
			Common.toast(this, "用户名不能为空");
			et_uid.requestFocus();
			return;
		}
		if (pwd.equals("")) {
			Common.toast(this, "密码不能为空");
			et_pwd.requestFocus();
			return;
		}

		// Preferences are written before leaving, even if login later fails; commit() writes
		// synchronously.
		SharedPreferences.Editor editor = getSharedPreferences("UserInfo", 0).edit();
		editor.putString("usr", usr);
		editor.putBoolean("savepwd", ckb_savepwd.isChecked());
		editor.putBoolean("auto", ckb_auto.isChecked());
		if (ckb_savepwd.isChecked()) {
			editor.putString("pwd", pwd);
		} else {
			// Turning off save-password removes any previously stored password.
			editor.remove("pwd");
		}
		editor.commit();

		// Re-enabled in onActivityResult, which stops a second tap from starting another loading
		// screen.
		btn_sumbit.setEnabled(false);
		Intent intent = new Intent(LoginAct.this, LoadingAct.class);
		intent.putExtra("usr", usr);
		// LoadingAct receives the password after Common.encrpt, never the typed text.
		intent.putExtra("pwd", Common.encrpt(pwd));
		startActivityForResult(intent, REQUEST_LOADING);
	}

	/**
	 * 服务器地址设置对话框
	 */
	private void showSetting() {
		final View view = getLayoutInflater().inflate(R.layout.loginsetting, null);
		final EditText ip1 = (EditText) view.findViewById(R.id.loginsetting_ip1);
		final EditText port1 = (EditText) view.findViewById(R.id.loginsetting_port1);
		final EditText ip2 = (EditText) view.findViewById(R.id.loginsetting_ip2);
		final EditText port2 = (EditText) view.findViewById(R.id.loginsetting_port2);

		// Missing parameters read as "" and split into two empty fields.
		String[] home = splitHost(Common.readLocalPara("HOMEHOST", "", this));
		String[] dms = splitHost(Common.readLocalPara("DMSHOST", "", this));
		ip1.setText(home[0]);
		port1.setText(home[1]);
		ip2.setText(dms[0]);
		port2.setText(dms[1]);

		new AlertDialog.Builder(this).setTitle("服务器设置").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String h = ip1.getText().toString().trim();
						String hp = port1.getText().toString().trim();
						String d = ip2.getText().toString().trim();
						String dp = port2.getText().toString().trim();
						// All four fields are required; if any is blank only a toast appears and
						// neither stored value changes.
						if (h.equals("") || hp.equals("") || d.equals("") || dp.equals("")) {
							Common.toast(LoginAct.this, "服务器地址和端口不能为空");
							return;
						}
						// Stored as "host:port", the form splitHost reads back.
						Common.writeLocalPara("HOMEHOST", h + ":" + hp, LoginAct.this);
						Common.writeLocalPara("DMSHOST", d + ":" + dp, LoginAct.this);
						Common.toast(LoginAct.this, "服务器设置已保存");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	// "host:port" -> {host, port}
	private String[] splitHost(String host) {
		if (host == null) {
			host = "";
		}
		int i = host.lastIndexOf(':');
		if (i < 0) {
			return new String[] { host, "" };
		}
		return new String[] { host.substring(0, i), host.substring(i + 1) };
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOADING) {
			// Any return from the loading screen, success or not, makes the button usable again.
			btn_sumbit.setEnabled(true);
			if (data != null && data.getStringExtra("msg") != null) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage(data.getStringExtra("msg"))
						.setPositiveButton("确定", null).create().show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Guards against an older instance's onDestroy clearing the handle after a newer login
		// screen has replaced it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
