/*
 * Drives the home screen of the field sales app. onCreate inflates the main layout, inserts a
 * two-page ViewPager of tile layouts, and keeps the badge and label views that getViews finds on
 * the first page. Each onResume reloads today's order and visit totals, the unread and unsynced
 * counts and the isVisit flag from the local database, and these reloads depend on getViews having
 * already run. Tile click handlers open feature screens, mostly through gotoAct, which gates them
 * by the stored account type. For VDSR accounts a background check posts to the handler, which
 * asks the user to collect the warehouse location.
 */
package com.calsalix.sfa.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.util.verify.BNKeyVerifyListener;
import com.calsalix.sfa.activity.brandprotect.BrandProtectAct;
import com.calsalix.sfa.activity.customer.CustomerMainAct;
import com.calsalix.sfa.activity.doublehero.DoubleHeroMainAct;
import com.calsalix.sfa.activity.goods.GoodsMainAct;
import com.calsalix.sfa.activity.information.InformationMainAct;
import com.calsalix.sfa.activity.inventory.InventoryMainAct;
import com.calsalix.sfa.activity.more.MoreMainAct;
import com.calsalix.sfa.activity.more.StoreHouseCollectAct;
import com.calsalix.sfa.activity.order.UnuploadedOrderAct;
import com.calsalix.sfa.activity.photo.TakePhotoAct;
import com.calsalix.sfa.activity.pjp.PJPMainActivity;
import com.calsalix.sfa.activity.report.ReprotMainAct;
import com.calsalix.sfa.activity.reporting.ReportingMainAct;
import com.calsalix.sfa.activity.sync.SyncMainAct;
import com.calsalix.sfa.activity.tuangcollect.TuangCollectMainAct;
import com.calsalix.sfa.activity.visit.VisitMainAct;
import com.calsalix.sfa.activity.visit.VisitMainAct2;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.CustomTextView;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;
import com.calsalix.sfa.service.KeepService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用程序的main界面人口
 * 
 * 
 */
public class MainAct extends BaseActivity {

	private CustomTextView tv_visitinfo_plancount; // 计划拜访数
	private CustomTextView tv_orderinfo_ordercount; // 下单客户数
	private CustomTextView tv_visitinfo_aucount; // 实际拜访数
	private CustomTextView tv_orderinfo_money; // 金额
	private TextView tv_information;
	private TextView main_currentpage;
	private TextView mainVisit_tv;

	private DatabaseHelper db;
	private TextView informationnum;
	private TextView syncnum;
	private TextView syncNoti;
	private TextView visitnum;
	/**
	 * Set by setIsVisit on every resume; true when today has visits with an empty flag, which
	 * makes visit() open VisitMainAct2 instead of VisitMainAct.
	 */
	private boolean isVisit;
	private String dsrCode;

	private ViewPager myViewPager;
	private MyPagerAdapter myAdapter;
	private List<View> mListViews;
	/**
	 * Layout ids of the pager pages in order; getViews inflates one page per entry and treats
	 * index 0 as the page that holds the badge views.
	 */
	private int pageNumber[];
	private RelativeLayout rootLayout;
	SharedPreferences.Editor localEditor;
	SharedPreferences myPreferences;
	/**
	 * Value of the valid column from pjp_validmap, read in onCreate before getViews, so that only
	 * "Y" shows the PJP tile to sales accounts.
	 */
	private String pjp_flag;
	private ImageView main_iv_1;

	private BNKeyVerifyListener mKeyVerifyListener = new BNKeyVerifyListener() {
		@Override
		public void onVerifySucc() {
		}

		@Override
		public void onVerifyFailed(int errorCode, String errorMessage) {
		}
	};

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		@Override
		public void engineInitSuccess() {
			// Records engine readiness in a shared static flag in Common; the start and failure
			// callbacks leave that flag untouched.
			Common.mIsEngineInitSuccess = true;
		}

		@Override
		public void engineInitStart() {
		}

		@Override
		public void engineInitFail() {
		}
	};

	@Override
	public boolean onKeyDown(int arg0, KeyEvent arg1) {
		// Returns false for every key without calling the superclass, so no key is marked as
		// handled here and the base activity's key handling is skipped.
		return false;
	}
	
	public void doublehero(View v)
	{
		this.startActivity(new Intent(this,DoubleHeroMainAct.class));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		// The PJP flag is read and the helper closed before any view is built, because getViews,
		// called below, branches on pjp_flag.
		DatabaseHelper dbHelper = new DatabaseHelper(MainAct.this, 0);
		pjp_flag = dbHelper.queryCloume("select valid from pjp_validmap");
		dbHelper.close();

		rootLayout = (RelativeLayout) LayoutInflater.from(MainAct.this).inflate(R.layout.main, null);
		myViewPager = new ViewPager(this);
		// The pager is sized to sit between the greeting text above it and the page indicator
		// below it, both ids from the inflated main layout.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ABOVE, R.id.main_currentpage);
		rlp.addRule(RelativeLayout.BELOW, R.id.tv_information);
		rootLayout.addView(myViewPager, rlp);
		setContentView(rootLayout);
		tv_visitinfo_plancount = (CustomTextView) findViewById(R.id.tv_visitinfo_plancount);
		tv_orderinfo_ordercount = (CustomTextView) findViewById(R.id.tv_orderinfo_ordercount);
		tv_visitinfo_aucount = (CustomTextView) findViewById(R.id.tv_visitinfo_aucount);
		tv_orderinfo_money = (CustomTextView) findViewById(R.id.tv_orderinfo_money);
		tv_information = (TextView) findViewById(R.id.tv_information);
		main_currentpage = (TextView) findViewById(R.id.main_currentpage);
		syncNoti = (TextView) findViewById(R.id.syncnoti);
		mListViews = new ArrayList<View>();
		// Two pages, and the indicator text draws one dot per page with the current one dark, so
		// adding a layout here also needs the dot markup and onPageScrolled updated.
		pageNumber = new int[]{R.layout.mainitem,R.layout.mainitem2};
		dsrCode = DataSource.getValue(this, "DSRCODE",DataSource.DSRCODE_VALUE);
		main_currentpage.setText(Html.fromHtml("<font color=#000000>●</font>" + "<font color=#FFFFFF>●</font>"));
		// getViews runs here and assigns mainVisit_tv and the badge views; the label set further
		// down and every onResume refresh would find null views if this call moved later.
		myAdapter = new MyPagerAdapter(getViews());
		myViewPager.setAdapter(myAdapter);
		myViewPager.setCurrentItem(0);

		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				int length = pageNumber.length;
				// The position passed is the leftmost page in view, so the dark dot moves to page
				// 1 only once that page settles fully, and back to page 0 as soon as a swipe away
				// from page 1 starts.
				if(position == 0){
					main_currentpage.setText(Html.fromHtml("<font color=#000000>●</font>" + "<font color=#FFFFFF>●</font>"));
				}else if (position == 1){
					main_currentpage.setText(Html.fromHtml("<font color=#FFFFFF>●</font>" + "<font color=#000000>●</font>"));
				}
				
			}

			@SuppressWarnings("static-access")
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		Common.upPhoneNumber(this);
		Common.upLoadVersion(this);
		// Audit accounts see the visit tile labelled as audit management; all other accounts see
		// visit management.
		if (DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("audit")) {
			mainVisit_tv.setText("审计管理");
		} else {
			mainVisit_tv.setText("拜访管理");
		}

		// Passes the stored DSR code and type; the server check runs only for a VDSR type with
		// network available.
		checkVDSRGpsCode(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE), DataSource.getValue(this, "DSRTYPE",
				DataSource.DSRTYPE_VALUE));

	}

	// 拜访
	public void visit(View v) {
		// isVisit comes from the last onResume; both targets pass true to gotoAct, so every
		// account type can open them.
		if (!isVisit) {
			gotoAct(new VisitMainAct().getClass(), true);
		} else {
			gotoAct(new VisitMainAct2().getClass(), true);
		}

	}

	// 订单
	public void order(View v) {
		// Passing false limits this screen to sales accounts; other accounts get the not-yet-open
		// toast.
		gotoAct(new UnuploadedOrderAct().getClass(), false);
	}

	// 客户
	public void customer(View v) {
		// Both branches open the same screen, but audit passes false, so gotoAct shows the toast
		// for audit accounts, while every other type passes true and opens it.
		if (DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("audit")) {
			gotoAct(new CustomerMainAct().getClass(), false);
		} else {
			gotoAct(new CustomerMainAct().getClass(), true);
		}

	}

	// 知识库
	public void information(View v) {
		gotoAct(new InformationMainAct().getClass(), true);
	}

	// 产品查询
	public void goods(View v) {
		gotoAct(new GoodsMainAct().getClass(), true);
	}

	// 数据同步
	public void sync(View v) {
		gotoAct(new SyncMainAct().getClass(), true);
	}

	// 存销数据采集
	public void inventory(View v) {
		// Sales accounts only, as with order.
		gotoAct(new InventoryMainAct().getClass(), false);
	}

	// 工作计划
	public void reporting(View v) {
		gotoAct(new ReportingMainAct().getClass(), true);
	}

	// 更多功能
	public void more(View v) {
		// Request code 1; onActivityResult finishes this activity when that screen returns result
		// code 1 with a data intent.
		startActivityForResult(new Intent(this, MoreMainAct.class), 1);
	}

	public void dsrhome(View v) {
		try {
			// getLaunchIntentForPackage gives null when the package is not installed, and the
			// exception that startActivity then throws leads to the download prompt.
			startActivity(this.getPackageManager().getLaunchIntentForPackage("com.myverydz"));
		} catch (Exception e1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog dialog = builder.setTitle("手机上没有安装DSR之家,是否下载?").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Starts VersionLoader with version "0", the apk location and a "partner"
					// marker; how these extras are used is up to VersionLoader.
					Intent intent = new Intent(MainAct.this, VersionLoader.class);
					intent.putExtra("version", "0");
					intent.putExtra("location", "http://downloads.example/dsrhome.apk");
					intent.putExtra("others", "partner");
					startActivity(intent);
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			}).create();
			dialog.show();
		}
	}

	// 陈列拍照
	public void takephoto(View v) {
		this.startActivity(new Intent(this, TakePhotoAct.class));
	}

	// 打假拍照
	public void brandprotect(View v) {
		this.startActivity(new Intent(this, BrandProtectAct.class));
	}

	public void tuangcollect(View v) {
		this.startActivity(new Intent(this, TuangCollectMainAct.class));
	}

	public void perfectstore(View v) {
		this.startActivity(new Intent(this, ReprotMainAct.class));
	}

	public void pjp(View v) {
		// Retex accounts open group-buy collection here and sales accounts open the PJP screen;
		// any other account type does nothing on tap.
		if (DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("retex")) {
			this.startActivity(new Intent(this, TuangCollectMainAct.class));
		} else if (DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales")) {
			this.startActivity(new Intent(this, PJPMainActivity.class));
		}
	}

	public void perfectstorebook(View v) {
		try {
			// Same launch-or-offer-download pattern as dsrhome, for a different package and apk
			// location.
			startActivity(this.getPackageManager().getLaunchIntentForPackage("com.guotai.onewindowapp"));
		} catch (Exception e1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog dialog = builder.setTitle("手机上没有安装one_window,是否下载?").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(MainAct.this, VersionLoader.class);
					intent.putExtra("version", "0");
					intent.putExtra("location", "http://downloads.example/android/one-window.apk");
					intent.putExtra("others", "partner");
					startActivity(intent);
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			}).create();
			dialog.show();
		}
	}

	public List<View> getViews() {
		// Clears the shared list first, so a repeat call rebuilds all pages in place; the adapter
		// holds this same list object.
		mListViews.clear();
		for (int i = 0; i < pageNumber.length; i++) {
			LinearLayout mll = (LinearLayout) LayoutInflater.from(MainAct.this).inflate(pageNumber[i], null);
			// -1 by -1 is MATCH_PARENT in both directions, so each page fills the pager.
			ViewGroup.LayoutParams linearlp = new ViewGroup.LayoutParams(-1, -1);
			mll.setLayoutParams(linearlp);
			if (i == 0) {
				// Only the first page holds the badge and visit label views that onCreate, setBG
				// and setIsVisit write to.
				informationnum = (TextView) mll.findViewById(R.id.informationnum);
				syncnum = (TextView) mll.findViewById(R.id.syncnum);
				visitnum = (TextView) mll.findViewById(R.id.visitnum);
				main_iv_1 = (ImageView) mll.findViewById(R.id.main_iv_1);
				mainVisit_tv = (TextView) mll.findViewById(R.id.main_tv_1);
			} else {
				// The second page's PJP tile depends on account type: retex always shows it as
				// group-buy collection, and sales shows it as PJP only when pjp_flag is "Y" and
				// hides it otherwise; other types keep the layout's default visibility.
				if (DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("retex")) {
					mll.findViewById(R.id.main_iv_pjp).setVisibility(View.VISIBLE);
					mll.findViewById(R.id.main_tv_pjp).setVisibility(View.VISIBLE);
					((TextView) mll.findViewById(R.id.main_tv_pjp)).setText("团购数据采集");
				} else if (DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales")) {
					if (null != pjp_flag && pjp_flag.equals("Y")) {
						mll.findViewById(R.id.main_iv_pjp).setVisibility(View.VISIBLE);
						mll.findViewById(R.id.main_tv_pjp).setVisibility(View.VISIBLE);
						((TextView) mll.findViewById(R.id.main_tv_pjp)).setText("PJP排列");
					} else {
						mll.findViewById(R.id.main_iv_pjp).setVisibility(View.GONE);
						mll.findViewById(R.id.main_tv_pjp).setVisibility(View.GONE);
					}
				}

			}
			mListViews.add(mll);
		}
		return mListViews;

	}

	/**
	 * 控制 功能对 sales和audit的开放
	 * 
	 * @param actname
	 * @param type
	 *            true sales audit都可以 false 只有sales可以
	 */

	public void gotoAct(Class<?> actname, boolean type) {
		// Sales accounts pass whatever type is. For example, an audit account calling order, which
		// passes false, gets the toast instead of the screen.
		if (DataSource.getValue(this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales")) {
			this.startActivity(new Intent(this, actname));
		} else if (type) {
			this.startActivity(new Intent(this, actname));
		} else {
			Common.toast(this, "该功能尚未开放");
		}
	}

	/**
	 * Serves the prebuilt views from getViews instead of inflating a view per position, through
	 * the View-based PagerAdapter callbacks.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<View> views;

		public MyPagerAdapter(List<View> listViews) {
			views = listViews;
		}

		/**
		 * Removes the cached view for that position from the pager; the view stays in the list for
		 * reuse.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Adds the cached view to the pager and returns the view itself as the page key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(views.get(position), 0);

			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE marks every page as changed, so after notifyDataSetChanged the pager
			// destroys and re-creates all pages from the list.
			return POSITION_NONE;

		}
	}

	public void setBG() {
		// Opens a fresh helper and stores it in db; it is closed at the end of the method.
		db = new DatabaseHelper(this, 0);
		// Counts announcements that have no feedback row for the stored DSR code; "0" hides the
		// badge, and any other count is shown as its text.
		String flag = db.queryCloume("select count(*) from Announcement where code not in (select announcement_code from HistoryAnnouncementFeedback where dsr_code = '"
				+ dsrCode + "')");
		if (flag.equals("0")) {
			informationnum.setVisibility(View.GONE);
		} else {
			informationnum.setVisibility(View.VISIBLE);
			informationnum.setText(flag);
		}

		// 拜访图片
		int picNum = 0;
		// A set, so if two of the paths come out equal, that folder is counted only once.
		Set<String> fpaths = new HashSet<String>();
		fpaths.add(this.getFilesDir() + "/image/workfocus"); // 工作重点
		fpaths.add(this.getFilesDir() + "/image/upload"); // 拜访图片
		fpaths.add(Common.getCollectPictureUploadDir(getBaseContext()).getAbsolutePath()); // 采集信息图片
		fpaths.add(this.getFilesDir() + "/image/question"); // 打假图片
		for (String fpath : fpaths) {
			File file = new File(fpath);
			// listFiles counts every entry directly inside the folder, subfolders included, and
			// missing folders add nothing.
			if (file.exists()) {// 判断文件是否存在
				picNum += file.listFiles().length;
			}
		}

		// 拜访
		flag = db.queryCloume("select count(*) from Visit where date(start_time)='" + Common.getSysDate().substring(0, 10) + "' and ifnull(flag,'') != ''");
		// Example: 2 such visits and 3 pictures show a badge of 5 and a notice naming 2 visit
		// records and 3 photos; 0 and 0 hide the badge and blank the notice.
		if (Integer.parseInt(flag) + picNum > 0) {
			syncnum.setVisibility(View.VISIBLE);
			syncnum.setText(Integer.parseInt(flag) + picNum + "");
			syncNoti.setText("您有" + flag + "条拜访数据和" + picNum + "张照片未上传,请通过-数据同步-补传,避免数据丢失。");
		} else {
			syncnum.setVisibility(View.GONE);
			syncNoti.setText("");
		}
		db.close();
	}

	private void setInfo() {
		db = new DatabaseHelper(this, 0);
		// Each query returns a rows-by-columns array, and [0][0] below is the single aggregate;
		// the sum uses ifnull, so a day with no orders gives 0, not null.
		String[][] orderCount = db.query("select count(*) from HistoryOrderHead where date(order_date) = '" + Common.getNowDateStr() + "'",
				new String[]{"count"});
		String[][] orderMoney = db.query("select ifnull(sum(tot_money),0) from HistoryOrderHead where date(order_date) = '" + Common.getNowDateStr()
				+ "'", new String[]{"sum"});
		// The planned count is today's routed customers; the actual count is distinct customers in
		// today's visit history, so two visits to one shop count once.
		String[][] routeCustCount = db.query("select count(*) from UserRouteCust where date(route_date) = '" + Common.getNowDateStr() + "'",
				new String[]{"count"});
		String[][] visitCustCount = db.query(
				"select count(distinct cust_code) from HistoryVisit where date(start_time) = '" + Common.getNowDateStr() + "'", new String[]{"count"});

		// The greeting shows the stored DSR name with the code in brackets.
		String info = "您好！" + DataSource.getValue(this, "DSRNAME", DataSource.DSRNAME_VALUE) + "("
				+ DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE) + ")";
		db.close();

		tv_information.setText(info);
		tv_visitinfo_plancount.setText(routeCustCount[0][0].toString());
		tv_orderinfo_ordercount.setText(orderCount[0][0].toString());
		tv_visitinfo_aucount.setText(visitCustCount[0][0].toString());
		tv_orderinfo_money.setText(orderMoney[0][0].toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code; a non-null data intent is also
		// required before this activity finishes.
		if (resultCode == 1) {
			if (null != data) {
				this.finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setIsVisit() {
		db = new DatabaseHelper(this, 0);
		// Counts today's visits with an empty flag that join to a known customer; visits whose
		// codes are absent from Customer are not counted.
		String nativeNum = db
				.queryCloume("select count(*) from Visit v INNER JOIN Customer c on v.cust_code=c.code where ifnull(v.flag,'') = '' and date(v.start_time)='"
						+ Common.getNowDateStr() + "'");
		db.close();

		// Example: "0" hides the badge and keeps visit() on VisitMainAct; "1" shows 1 and switches
		// visit() to VisitMainAct2.
		if (nativeNum.equals("0")) {
			visitnum.setVisibility(View.GONE);
			isVisit = false;
		} else {
			visitnum.setVisibility(View.VISIBLE);
			visitnum.setText(nativeNum);
			isVisit = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// These refreshes run each time the screen returns to the foreground, each opening and
		// closing its own database helper, and then the keep service is started; a failure to
		// start it is only printed.
		setInfo();
		setBG();
		setIsVisit();

		try {
			startService(new Intent(this, KeepService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*************************************************
	 * 检查 VDSR 的仓库位置是否已采集
	 ************************************************/

	Handler handler = new Handler() {
		// The handler is created on the main thread along with the activity, so messages from the
		// check thread are handled on the UI thread, where the dialog can be shown. What 0 shows
		// the prompt, and other values are ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// setCancelable(false) forces a choice: "later" only dismisses, while "now"
				// dismisses and opens warehouse location collection.
				new android.app.AlertDialog.Builder(MainAct.this).setCancelable(false).setTitle("您的仓库位置还未采集,请到'更多功能'中采集")
						.setNeutralButton("稍后采集", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton("现在采集", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent i = new Intent(MainAct.this, StoreHouseCollectAct.class);
								MainAct.this.startActivity(i);
							}
						}).create().show();
				break;
			default:

				break;
			}
		}
	};

	private void checkVDSRGpsCode(final String _dsr_code, String dsr_type) {

		System.out.println("[dsr_code]--" + _dsr_code);
		System.out.println("[dsr_type]--" + dsr_type);
		// Without network nothing is done; with network, only a VDSR type starts the check.
		if (!Common.isNetworkAvailable(this)) {
		} else {
			if (dsr_type.equals("VDSR")) {
				// The request runs off the main thread, and its result goes back through handler
				// rather than touching views here.
				new Thread() {
					public void run() {
						String _url = Common.getMobileUploadServletUrl(MainAct.this) + "?type=checkVDsr&dsr_code=" + _dsr_code;
						HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();

						System.out.println("[URL]" + _url);
						try {
							String result = httpClient.doRequestGet(_url, null);
							System.out.println(" result 624 ... " + result);
							// A response of exactly "1" sends message 0 to show the prompt; any
							// other response, or an encoding exception, leaves the screen as it
							// is.
							if (result.equals("1")) {
								handler.sendEmptyMessage(0);
							} else {
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		}
	}

	/**
	 * Returns the external storage root when the card state is mounted, otherwise null.
	 */
	private String getSdcardDir() {
		@SuppressWarnings("unused")
		boolean sdcardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);

		if (sdcardExist) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;

	}
}
