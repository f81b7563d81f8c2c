/*
 * Shows a swipeable two-page intro whose pages are full-screen background images, built in code
 * rather than from a layout. Reaching the last page ends the guide. When the guide is launched
 * with the "src" extra "outter", it also stores GuideInfo "inited" as true, which HomeAct checks
 * to skip the guide next time, and it opens LoginAct.
 */
package com.calsalix.sfa.activity.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalix.sfa.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideAct extends BaseActivity {

	/**
	 * Drawable ids, one per page; the length sets both the page count and the index treated as the
	 * end of the guide.
	 */
	private int[] pageNumber = { R.drawable.guide_1, R.drawable.guide_2 };

	private ViewPager myViewPager;
	private MyPagerAdapter myAdapter;
	private List<View> mListViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		myViewPager = new ViewPager(this);
		ll.addView(myViewPager);
		setContentView(ll);

		myAdapter = new MyPagerAdapter();
		myViewPager.setAdapter(myAdapter);

		mListViews = new ArrayList<View>();
		for (int i = 0; i < pageNumber.length; i++) {
			RelativeLayout rl = new RelativeLayout(this);
			rl.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			rl.setBackgroundResource(pageNumber[i]);
			mListViews.add(rl);
		}

		myViewPager.setCurrentItem(0);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// ViewPager reports the leftmost visible page, so with two pages this is 1 only
				// once the second page fills the screen; the guide then ends without any tap.
				if (arg0 == pageNumber.length - 1) {
					if ("outter".equals(getIntent().getStringExtra("src"))) {
						SharedPreferences myPreferences = getSharedPreferences(
								"GuideInfo", 0);
						myPreferences.edit().putBoolean("inited", true)
								.commit();
						startActivity(new Intent(GuideAct.this, LoginAct.class));
					}
					// Without the "outter" extra the activity just finishes, returning to whatever
					// started it.
					finish();
				}
			}

			public void onPageSelected(int arg0) {
			}
		});
	}

	private class MyPagerAdapter extends PagerAdapter {
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * The prebuilt view for the position is added to the pager and returned as its own key,
		 * which is why isViewFromObject can compare by identity.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the adapter keeps no pager state across recreation.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}
}
