/*
 * Shows one of two report views at a time inside a shared layout and lets the user filter the
 * visible one through a separate chooser screen. CollectVisitView and KpiAccessView are built
 * once, share this activity's handler, and are swapped in and out of the same container by the two
 * tab labels, with `style` recording which is showing. The filter button sends the visible view's
 * intentData to ChooseAct, and the returned bundle is routed back by result code. The views report
 * query progress as handler message codes, which open or close progress dialog 1, show a toast and
 * refresh the matching list.
 */
package com.calsalix.sfa.activity.report;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;

public class ReprotMainAct extends BaseActivity
{
	private Button back;
	private Button choose;
	private TextView collectReport;		//采集报表
	private TextView kpiAccessReport;	//指标达成报表
	private View cvvs, kavs;
	private CollectVisitView cvv;
	private KpiAccessView kav;
	private RelativeLayout moremain_ll;
	private RelativeLayout.LayoutParams rp;
	private int style;
	
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity (the
	 * main thread), which lets background queries touch views through it. Code 3 opens the dialog;
	 * codes 0, 1, 4 and 7 refresh the collect view; codes 2, 5 and 6 refresh the KPI view.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0:
					Toast.makeText(ReprotMainAct.this, "在所选条件下没有数据...", Toast.LENGTH_SHORT).show();
					// Relies on an earlier code 3 message having shown dialog 1, because
					// Activity.dismissDialog throws if that dialog was never shown.
					dismissDialog(1);
					cvv.spa.notifyDataSetChanged();
					cvv.setFooter();
					break;
				case 1:
					Toast.makeText(ReprotMainAct.this, "查询服务器失败", Toast.LENGTH_SHORT).show();
					cvv.spa.notifyDataSetChanged();
					dismissDialog(1);
					break;
				case 2:
					Toast.makeText(ReprotMainAct.this, "查询服务器失败", Toast.LENGTH_SHORT).show();
					kav.spa.notifyDataSetChanged();
					dismissDialog(1);
					break;
				case 3:
					showDialog(1);
					break;
				case 4:
					cvv.setFooter();
					cvv.spa.notifyDataSetChanged();
					Toast.makeText(ReprotMainAct.this, "查询成功", Toast.LENGTH_SHORT).show();
					dismissDialog(1);
					break;
				case 5:
					kav.spa.notifyDataSetChanged();
					Toast.makeText(ReprotMainAct.this, "查询成功", Toast.LENGTH_SHORT).show();
					dismissDialog(1);
					break;
				case 6:
					Toast.makeText(ReprotMainAct.this, "在所选条件下没有数据...", Toast.LENGTH_SHORT).show();
					dismissDialog(1);
					kav.spa.notifyDataSetChanged();
					break;
				case 7:
					Toast.makeText(ReprotMainAct.this, "当前 系统 访问量过大，请稍后再试...", Toast.LENGTH_SHORT).show();
					dismissDialog(1);
					cvv.spa.notifyDataSetChanged();
					cvv.setFooter();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		this.setContentView(R.layout.reportmain);
		back=(Button) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_set_as_via_pt);
		choose=(Button) findViewById(R.id.choose);
		moremain_ll=(RelativeLayout) findViewById(com.baidu.navisdk.R.id.bnav_rg_ic_satelite_num_text);
		collectReport=(TextView) findViewById(R.id.tab1);
		kpiAccessReport=(TextView) findViewById(R.id.tab2);
		// The disabled tab marks the one on screen; a disabled view gets no click callback, so the
		// visible view is never added to the container a second time.
		collectReport.setEnabled(false);
		cvv=new CollectVisitView(this, handler);
		kav=new KpiAccessView(this, handler);
		// Each view is inflated once here and the same View object is reattached on every tab
		// switch, so its list and footer survive switching.
		cvvs=cvv.getView(this);
		kavs=kav.getView(this);
		// One params object serves both views, so either one fills the space between the top bar
		// and the bottom bar.
		rp=new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.BELOW, com.baidu.navisdk.R.id.bnav_rg_btn_more);
		rp.addRule(RelativeLayout.ABOVE, R.id.bottom);
		// 0 means the collect view is on screen, 1 means the KPI view; the filter button and the
		// tab listeners read and set it.
		style=0;
		moremain_ll.addView(cvvs, rp);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		choose.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(ReprotMainAct.this, ChooseAct.class);
				// The chooser gets the filter data of whichever view is visible. Request code 11
				// is not checked when the result comes back.
				if(style==0)
					i.putExtra("data", cvv.intentData());
				else
					i.putExtra("data", kav.intentData());
				startActivityForResult(i, 11);
			}
		});
		collectReport.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				kpiAccessReport.setEnabled(true);
				collectReport.setEnabled(false);
				style=0;
				collectReport.setTextColor(Color.WHITE);
				kpiAccessReport.setTextColor(Color.BLACK);
				collectReport.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night));
				kpiAccessReport.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night));
				// The old view must be removed first, because adding a child that already has a
				// parent throws IllegalStateException.
				moremain_ll.removeView(kavs);
				moremain_ll.addView(cvvs, rp);
			}
		});
		kpiAccessReport.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				kpiAccessReport.setEnabled(false);
				collectReport.setEnabled(true);
				style=1;
				collectReport.setTextColor(Color.BLACK);
				kpiAccessReport.setTextColor(Color.WHITE);
				kpiAccessReport.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night));
				collectReport.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night));
				moremain_ll.removeView(cvvs);
				moremain_ll.addView(kavs, rp);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result code picks the target view: 0 feeds the collect view and 1 the KPI view. Any
		// other code or a null intent leaves both unchanged.
		if(resultCode==0&&data!=null)
		{
			cvv.setData(data.getBundleExtra("data"));
		}
		if(resultCode==1&&data!=null)
		{
			kav.setData(data.getBundleExtra("data"));
		}
	}
	
	/**
	 * @param id The id of the dialog.
	 * @return The dialog.
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Any id other than 1 returns null, so no dialog is created.
		ProgressDialog checkUpdateIng=null;
		switch(id)
		{
			case 1:
				checkUpdateIng=new ProgressDialog(this);
				checkUpdateIng.setTitle("正在查询数据");
				checkUpdateIng.setMessage("请稍候...");
				checkUpdateIng.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				break;
		}
		return checkUpdateIng;
	}
}
