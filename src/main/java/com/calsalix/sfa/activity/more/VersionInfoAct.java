/*
 * Shows the installed version and offers an update check and the in-app guide. The version label
 * and date come from splitting the package's versionName on '#'. The update button runs
 * VersionChecker.check on a worker thread, which stores the result in hasNew and signals the
 * main-thread handler. The handler then either opens VersionLoader with the checker's version and
 * location or reports that no update exists. The checking flag stops a second check from starting
 * while one is running.
 */
package com.calsalix.sfa.activity.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.GuideAct;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.activity.main.VersionChecker;
import com.calsalix.sfa.activity.main.VersionLoader;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;

public class VersionInfoAct extends BaseActivity implements OnClickListener
{
	/**
	 * Set just before the worker starts and cleared in the handler, so it covers the whole round
	 * trip.
	 */
	private boolean checking = false;
	/**
	 * Written by the worker thread before it sends its message, and read by the handler when that
	 * message arrives.
	 */
	private boolean hasNew = false;

	private VersionChecker vc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moremain_versioninfo);
		
		findViewById(R.id.moremain_vinfo_btn_update).setOnClickListener(this);
		findViewById(R.id.moremain_vinfo_btn_back).setOnClickListener(this);
		findViewById(R.id.moremain_vinfo_btn_guide).setOnClickListener(this);
		
		vc = new VersionChecker(this);
		
		String verCode = "";
		String verDate = "";
		
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			// For a versionName of "A#B", the code label shows "A" and the date label shows "B".
			String[] vers = pi.versionName.split("#");
			
			verCode = vers[0];
			verDate = vers[1];
		} catch (NameNotFoundException e) {}
		
		((TextView)findViewById(R.id.moremain_vinfo_tv_publiccode)).setText(verCode);
		((TextView)findViewById(R.id.moremain_vinfo_tv_publicdate)).setText(verDate);
	}
	
	/**
	 * Created when the activity is constructed, so messages are handled on the main thread, where
	 * starting activities and showing toasts is allowed.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(hasNew)
			{
				Intent intent = new Intent(VersionInfoAct.this,VersionLoader.class);
	
				// Passes what the checker learned during check(), so this relies on check having
				// run first.
				intent.putExtra("version",vc.getVersion());
				intent.putExtra("location",vc.getLocation());
				
				startActivity(intent);
				VersionInfoAct.this.finish();
			}
			else
			{
				Common.toast(VersionInfoAct.this,"未发现新版本");
			}
			
			// Cleared after either outcome, so the button can start a new check.
			checking = false;
		}
	};

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.moremain_vinfo_btn_update:
			{
				if(!Common.isNetworkAvailable(this))
				{
					Common.toast(VersionInfoAct.this,"当前网络不可用");
				}
				else
				{
					if(checking)
					{
						Common.toast(VersionInfoAct.this,"版本信息检测中,请稍等 ...");
					}
					else
					{
						// Set before the thread starts, so a tap during the check gets the
						// please-wait toast instead of starting a second thread.
						checking = true;
						
						new Thread()
						{
							@Override
							public void run()
							{
								hasNew = vc.check();
	
								handler.sendEmptyMessage(0);
							}
						}.start();
					}
				}
				
				break;
			}
			
			case R.id.moremain_vinfo_btn_back:
			{
				this.finish();
				
				break;
			}
			
			case R.id.moremain_vinfo_btn_guide:
			{
				Intent intent = new Intent(VersionInfoAct.this,GuideAct.class);
								
				intent.putExtra("src","inner");
				
				startActivity(intent);
				
				break;
			}
			
			default:
			{
				break;
			}
		}
	}
}
