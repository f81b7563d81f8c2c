/*
 * Pages through announcement images, one per screen, and records which ones the user has viewed.
 * prepareData loads Announcement rows that have a mongo_id and starts one download thread per row
 * into the cache directory. Each page shows the cached file if it exists, or a loading image
 * otherwise. Scrolling onto a page reloads its image and logs a view through insert, or asks the
 * handler to retry the download once. The swipe past the last page and the back bar both go to the
 * survey when questions are pending, else to MainAct; the back bar refuses to leave until every
 * announcement has been viewed.
 */
package com.calsalix.sfa.activity.main;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.dao.entity.Announcement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InfomationNotice2Act extends BaseActivity {

	private List<View> mListViews;
	/**
	 * Shared by insert and prepareData, each of which opens and closes its own helper here.
	 */
	private DatabaseHelper myHelper;

	private MyPagerAdapter myAdapter;
	private ViewPager vPager;
	/**
	 * Leftmost visible page from the last onPageScrolled call; the touch listener only acts when
	 * it equals the last index.
	 */
	private int currentIndex;
	/**
	 * One entry per page, set when a retry download has been started for it, so the handler starts
	 * at most one retry per page.
	 */
	private boolean[] flag;

	/**
	 * Filled by prepareData in update_time order; a list position equals the page index in
	 * mListViews and flag.
	 */
	private List<Announcement> dataList = new ArrayList<Announcement>();

	public void insert(String code) {
		myHelper = new DatabaseHelper(this, 1);
		ContentValues values = new ContentValues();
		values.put("Announcement_code", code);

		// The exists check on Announcement_code makes repeated calls harmless, which matters
		// because onPageScrolled calls this many times while a page is on screen; each code is
		// logged once to both feedback tables.
		if (!myHelper.exists("HistoryAnnouncementFeedback", values)) {
			// DSRCODE fills both dsr_code and update_user; view_date and update_time come from
			// separate getSysDate calls.
			myHelper.execSQL("Insert into HistoryAnnouncementFeedback( dms_id, dsr_code,  view_date, update_user, Announcement_code, update_time) values('"
					+ DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)
					+ "','"
					+ DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)
					+ "','"
					+ Common.getSysDate()
					+ "','"
					+ DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)
					+ "','"
					+ code
					+ "','"
					+ Common.getSysDate()
					+ "') ");
			myHelper.execSQL("Insert into AnnouncementFeedback( dms_id, dsr_code,  view_date, update_user, Announcement_code, update_time) values('"
					+ DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)
					+ "','"
					+ DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)
					+ "','"
					+ Common.getSysDate()
					+ "','"
					+ DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)
					+ "','"
					+ code
					+ "','"
					+ Common.getSysDate()
					+ "') ");
		}
		myHelper.close();
	}

	/**
	 * Returns null if the file cannot be decoded or decoding runs out of memory;
	 * setImageBitmap(null) then leaves the page without an image.
	 */
	public Bitmap getBitmap(int i) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The path is the cache directory string with the mongo id appended, the same string the
		// download threads write to.
		BitmapFactory.decodeFile(getCacheDir()
				+ dataList.get(i).getMongoId(), options);
		options.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(getCacheDir()
					+ dataList.get(i).getMongoId(), options);
		} catch (java.lang.OutOfMemoryError e) {

		}
		return bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infonotice2);

		vPager = (ViewPager) findViewById(R.id.vPager);

		mListViews = new ArrayList<View>();
		dataList = new ArrayList<Announcement>();
		DatabaseHelper db = new DatabaseHelper(InfomationNotice2Act.this, 0);
		// Counts questions not yet in HistoryQuestionFeedback once, here; the swipe-out on the
		// last page uses this stored value, while the back bar queries again.
		count = db.queryCloume("select count() from Question where code not in (select code from HistoryQuestionFeedback)");
		db.close();
		prepareData();

		// Sized after prepareData so it matches the page count that the handler loops over.
		flag = new boolean[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			File image = new File(getCacheDir()
					+ dataList.get(i).getMongoId());
			// Downloads started in prepareData may not have finished yet, so missing files get the
			// loading image until the page is scrolled to.
			if (image.exists()) {
				iv.setImageBitmap(getBitmap(i));
			} else {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.imageloading));
			}
			flag[i] = false;
			mListViews.add(iv);
		}

		myAdapter = new MyPagerAdapter();
		vPager.setAdapter(myAdapter);
		vPager.setCurrentItem(0);

		// Swiping left on the last page leaves the notices
		vPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Records the x where a touch starts on the last page and, on release, leaves when
				// the finger moved more than 50 pixels leftward; for example down at 400 and up at
				// 320 gives 80 and leaves. Returning false lets the pager still handle the touch.
				if (currentIndex == mListViews.size() - 1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						x = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						if (x - event.getX() > 50) {
							if (!count.equals("0")) {
								startActivity(new Intent(
										InfomationNotice2Act.this,
										InformationSurvey2Act.class));
							} else {
								startActivity(new Intent(
										InfomationNotice2Act.this,
										MainAct.class));
							}
							finish();
						}
						break;
					}
				}
				return false;
			}
		});

		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Runs repeatedly during a scroll with the leftmost visible page index, so the
				// image is redecoded on each call.
				File image = new File(getCacheDir()
						+ dataList.get(arg0).getMongoId());
				if (image.exists()) {
					((ImageView) mListViews.get(arg0)).setImageBitmap(getBitmap(arg0));
					insert(dataList.get(arg0).getCode());
				} else {
					// The message's what carries the page index for the handler's retry.
					handler.sendEmptyMessage(arg0);
				}
				currentIndex = arg0;
			}

			public void onPageSelected(int arg0) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		LinearLayout collect_back = (LinearLayout) findViewById(R.id.collect_back);
		collect_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DatabaseHelper db = new DatabaseHelper(InfomationNotice2Act.this, 0);
				// Any announcement without a HistoryAnnouncementFeedback row keeps the user here
				// with a short toast.
				String count1 = db.queryCloume("select count() from Announcement where code not in (select Announcement_code from HistoryAnnouncementFeedback) ");
				if (count1.equals("0")) {
					String count2 = db.queryCloume("select count() from Question where code not in (select code from HistoryQuestionFeedback)");
					// Closed before starting the next screen; the else branch closes it as well,
					// so both paths release the helper.
					db.close();
					if (!count2.equals("0")) {
						startActivity(new Intent(InfomationNotice2Act.this, InformationSurvey2Act.class));
					} else {
						startActivity(new Intent(InfomationNotice2Act.this, MainAct.class));
					}
					finish();
				} else {
					db.close();
					Toast.makeText(InfomationNotice2Act.this, "请先看完公告", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * X coordinate of the last ACTION_DOWN on the final page.
	 */
	private float x;
	/**
	 * Pending question count as a string, set in onCreate.
	 */
	private String count = null;

	private class MyPagerAdapter extends PagerAdapter {
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return mListViews.size();
		}

		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}

	public void prepareData() {
		mListViews.clear();
		dataList.clear();
		myHelper = new DatabaseHelper(InfomationNotice2Act.this, 0);
		String sql = "select title,code,datetime(date) date,content,mongo_id "
				+ "from Announcement "
				+ "where ifnull(mongo_id,'') != '' "
				+ "order by update_time asc";
		// On an empty result moveToFirst leaves isAfterLast true, so the loop does not run and
		// dataList stays empty.
		Cursor cur = myHelper.rawQuery(sql, null);
		if (cur != null) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				Announcement item = new Announcement();
				item.setTitle(cur.getString(cur.getColumnIndex("title")));
				item.setCode(cur.getString(cur.getColumnIndex("code")));
				item.setTime(cur.getString(cur.getColumnIndex("date")));
				item.setContent(cur.getString(cur.getColumnIndex("content")));
				item.setMongoId(cur.getString(cur.getColumnIndex("mongo_id")));
				dataList.add(item);
				cur.moveToNext();
			}
			if (!cur.isClosed()) {
				cur.close();
			}
		}
		myHelper.close();

		// Each thread captures its own index copy; results only show up when onPageScrolled
		// rereads the file.
		for (int i = 0; i < dataList.size(); i++) {
			final int index = i;
			new Thread() {
				public void run() {
					Common.downloadFileById(InfomationNotice2Act.this, dataList.get(index).getMongoId(), getCacheDir()
									+ dataList.get(index).getMongoId());
				}
			}.start();
		}
	}

	/**
	 * Created on the main thread, so messages are handled there; the loop finds the page whose
	 * index equals msg.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for (int i = 0; i < mListViews.size(); i++) {
				if (msg.what == i) {
					if (!flag[i]) {
						// Set before the thread starts, and a null result leaves it true too, so a
						// page never gets a second retry.
						flag[i] = true;
						final int index = i;
						new Thread() {
							public void run() {
								String result = Common
										.downloadFileById(
												InfomationNotice2Act.this,
												dataList.get(index).getMongoId(),
												getCacheDir()
														+ dataList.get(index).getMongoId());
								if (result != null) {
									flag[index] = true;
									return;
								}

							}
						}.start();
					}
				}
			}
		}
	};
}
