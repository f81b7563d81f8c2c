/*
 * Drives the simple route-guidance overlay: the constructor binds the turn card, route-info panel,
 * progress bar and satellite indicator from a parent view, and later calls push turn, distance,
 * time and satellite data into them. Data arrives as Bundles through updateData, which switches on
 * an update type, or through updateSimpleGuide, which applies only the keys present and may also
 * drop the next via point from the shared RoutePlanModel.sNavNodeList. Show, hide and the
 * route-info slide methods toggle the two panels, and isVisibility records the last show or hide
 * call. Touching the turn card rotates it and then feeds a HUD button event to the guidance state
 * machine.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.ContinueNaviHistoryHelper;
import com.baidu.navisdk.ui.routeguide.subview.util.RGAnimUtil;
import com.baidu.navisdk.util.SysOSAPI;
import com.baidu.navisdk.util.common.BNStatisticsManager;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.common.PreferenceHelper;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.navisdk.util.logic.RoutePlanUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RGSimpleGuideView  extends RGBaseView {
    private static final String TAG = "RouteGuide";
    private View mRootView;
    /**
     * Set true by show and false by hide, and returned by isVisibility; the turn-info and
     * route-info helpers further down change panel visibility without touching it.
     */
    private boolean isVisibility ;

    //图面展示数据
    private ImageView mTurnIconImageView;//转向图标
    private TextView mRemainDistTextView;//到下一个诱导点剩余距离
    private ProgressBar mNextRoadProgressBar;
    private TextView   mNextRoadTextView;//下一个诱导点路名
    private TextView  mRemTotalDistTextView;//剩余距离
    private TextView mRemTotalTimeTextView;//到达剩余时间
    private ImageView mSatelliteNumImg;//卫星数量图标
    private TextView mSatelliteNumText;//卫星数量显示
    private View mRouteInfoLayout;//路线信息面板

    /**
     * Outer turn-info panel; show, hide, showTurnInfo and hideTurnInfo toggle it, and
     * getTurnInfoCardView returns it.
     */
    private RelativeLayout mTurnInfoLayout;
    /**
     * Card-plus-progress frame that the touch handler rotates and that resetTurnInfoLayout makes
     * visible again with its animation cleared.
     */
    private FrameLayout mTurnInfoAndProgressBarLayout;
    private RelativeLayout mTurnInfoCardLayout;
    /**
     * HUD entry icon handed to the rotation together with the card frame, and set GONE again by
     * resetTurnInfoLayout.
     */
    private ImageView mHudCardEnterIV;

    // 剩余时间,距离和GPS面板
    private RelativeLayout mRemainInfoPanel;
    private RelativeLayout mRemainDist;
    private RelativeLayout mRemainTime;
    private RelativeLayout mRemainGps;

    //存储资源文件ID
    HashMap<String, Integer> mTurnIconMap = new HashMap<String, Integer>();

    private Context mContext;

    // 当前途经点是否已从节点列表中删除
    private boolean mViaNodeRemoved = false;

    /**
     * Pixel sizes for the unit spans, replaced in the constructor by the 15 dp constants times
     * screen density; with density 2.0 each becomes 30 px, the unit AbsoluteSizeSpan(int) expects.
     */
    private int remainTotalTimeUnitSize = 15;
    private int remainTimeUnitSize = 15;
    private static final int REMAIN_TOTAL_TIME_UNIT_SIZE = 15;//单位（小时分钟）字体大小
    private static final int REMAIN_TIME_UNIT_SIZE = 15;//单位（km）字体大小

    /**
     * Every view is looked up in the given parent view, and the three remain-info children inside
     * mRemainInfoPanel, so the layout must carry all these ids; the progress bar starts at 0 and
     * the satellite icon is set up before any data arrives.
     */
    public RGSimpleGuideView(Context context,View view, ISubViewListener subViewListener) {
        mContext = context;
        mSubViewListener = subViewListener;
        mTurnInfoLayout = (RelativeLayout) view.findViewById(R.id.bnav_rg_turn_info_panel); 
        mTurnInfoAndProgressBarLayout = (FrameLayout) view.findViewById(R.id.bnav_rg_turninfo_card_and_progress);
        mTurnInfoCardLayout = (RelativeLayout) view.findViewById(R.id.bnav_rg_turninfo_card);
        mHudCardEnterIV = (ImageView) view.findViewById(R.id.bnav_rg_hud_enter);

        mRemainInfoPanel = (RelativeLayout) view.findViewById(R.id.bnav_rg_remain_info_panel);
        mRemainDist = (RelativeLayout) mRemainInfoPanel.findViewById(R.id.bnav_rg_remain_dist);
        mRemainTime = (RelativeLayout) mRemainInfoPanel.findViewById(R.id.bnav_rg_remain_time);
        mRemainGps = (RelativeLayout) mRemainInfoPanel.findViewById(R.id.bnav_rg_gps);

        mTurnIconImageView = (ImageView) view.findViewById(R.id.bnav_rg_turn_icon);
        mRemainDistTextView = (TextView) view.findViewById(R.id.bnav_rg_next_dist);
        mNextRoadProgressBar = (ProgressBar)view.findViewById(R.id.bnav_rg_nextroad_progress);
        mNextRoadProgressBar.setProgress(0);

        // Returning true for every action keeps the whole gesture on this card, and only
        // ACTION_DOWN starts the flip, so one tap triggers it once.
        mTurnInfoCardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Rotates the card frame from 0 to 90 degrees with the HUD entry icon as the
                    // second view; the listener registered next receives the end callbacks.
                    RGAnimUtil.applyRotation(mTurnInfoAndProgressBarLayout, mHudCardEnterIV, -1, 0.0f, 90.0f);
                    RGAnimUtil.setAnimationListener(new RGAnimUtil.IAnimationLister() {
                        @Override
                        public void onEnd2() {
                            // In onEnd2 the HUD button event goes to the state machine, the click
                            // is counted for statistics and a reset of the turn card is posted.
                            RouteGuideFSM.getInstance().run("[HUD]按钮点击");
                            BNStatisticsManager.onEvent(mContext, "10124", "10124");
                            RGViewController.getInstance().postResetTurnInfoRunnable();
                            // 记录HUD入口点击次数，最多累计到2
                            int cntHUDEnter = PreferenceHelper.getInstance(mContext).getInt("sp_rg_newer_guide_cnt", 0);
                            // Trace: a stored 0 becomes 1, 1 becomes 2, and 2 is left as it is.
                            if (cntHUDEnter <= 1) {
                                cntHUDEnter++;
                                PreferenceHelper.getInstance(mContext).putInt("sp_rg_newer_guide_cnt", cntHUDEnter);
                            }
                        }

                        @Override
                        public void onEnd1() {

                        }
                    });

                }

                return true;
            }
        });

        mRouteInfoLayout = view.findViewById(R.id.bnav_rg_route_info_panel);
        mNextRoadTextView = (TextView) view.findViewById(R.id.bnav_rg_next_road_name);
        mRemTotalDistTextView = (TextView) view.findViewById(R.id.bnav_rg_remain_total_dist);
        mRemTotalTimeTextView = (TextView) view.findViewById(R.id.bnav_rg_remain_total_time);
        
        // Consumes every touch on the route-info panel so touches do not pass through to views
        // beneath it.
        mRouteInfoLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        mSatelliteNumImg = (ImageView) view.findViewById(R.id.bnav_rg_ic_satelite_num);
        mSatelliteNumText = (TextView) view.findViewById(R.id.bnav_rg_ic_satelite_num_text);
        initSatelliteView();
        remainTotalTimeUnitSize = (int) (SysOSAPI.density * REMAIN_TOTAL_TIME_UNIT_SIZE);
        remainTimeUnitSize = (int) (SysOSAPI.density * REMAIN_TIME_UNIT_SIZE);
        updateLayoutParams();
    }

    private void initSatelliteView() {
        // Locate mode 2 shows the gray icon and hides the count text; any other mode starts with
        // the red icon and a visible count until updateSatelliteNum changes them.
        if (BNavConfig.pRGLocateMode == 2) {
            mSatelliteNumImg.setImageDrawable(JarUtils.getResources().getDrawable(
                    R.drawable.nsdk_drawable_rg_ic_satellite_gray));
            mSatelliteNumText.setVisibility(View.GONE);
        } else {
            mSatelliteNumImg.setImageDrawable(JarUtils.getResources().getDrawable(
                    R.drawable.nsdk_drawable_rg_ic_satellite_red));
            mSatelliteNumText.setVisibility(View.VISIBLE);
        }
        mSatelliteNumImg.setVisibility(View.VISIBLE);
    }
	
    @Override
    public void show() {
        LogUtil.e(TAG,"show BEGIN");
        mTurnInfoLayout.setVisibility(View.VISIBLE);
        mRouteInfoLayout.setVisibility(View.VISIBLE);
        isVisibility = true;
    }

    @Override
    public void hide() {
    	mTurnInfoLayout.setVisibility(View.INVISIBLE);
        mRouteInfoLayout.setVisibility(View.INVISIBLE);
        isVisibility = false;
    }

    @Override
    public void updateData(Bundle args) {
        if(args != null){
            LogUtil.e(TAG,"updateData");
        	int updateType = args.getInt("updatetype");
        	if(updateType == 1 ) {//下一个转向路径信息

                // Missing distance keys read as 0, which updateprogress turns into a full bar.
                int  remainDist = args.getInt("remain_dist");
                int  startDist = args.getInt("start_dist");
                LogUtil.e(TAG,"next road startDist = "+startDist+" Rem = "+remainDist);
                updateprogress(remainDist,startDist);
                StringBuffer StrDistance = new StringBuffer();
                
                RoutePlanUtil.formatDistance(
                		remainDist,
                		RoutePlanUtil.UnitLangEnum.ZH,
                		StrDistance);
                	
                // Text is replaced only when the formatter produced something, so an empty result
                // keeps the previous distance on screen.
                if(StrDistance !=null && StrDistance.length() > 0){
                	 //更新dist
                	setRemainDistText(StrDistance.toString());
                }

                //更新icon
                if(args.containsKey("resid")){
                        int resId = args.getInt("resid");
                        mTurnIconImageView.setImageDrawable(JarUtils.getResources().getDrawable(resId));
                }
                //更新roadname
                if(args.containsKey("road_name")){
                    String nextRoad = args.getString("road_name");
                    LogUtil.e(TAG,nextRoad);
                    mNextRoadTextView.setText(nextRoad);
                }

            }else if ( updateType == 2 ) {//更新整体路径信息
            	int totalDist = args.getInt("totaldist");
                int totalTime = args.getInt("totaltime");
                StringBuffer strRemDis = new StringBuffer();
                RoutePlanUtil.formatDistance(totalDist,RoutePlanUtil.UnitLangEnum.ZH, strRemDis);
            	setRemainTotalDistText(strRemDis.toString());
            	setRemainTotalTimeText(RoutePlanUtil.formatTime2(totalTime, 2));
            }else{
                LogUtil.e(TAG,"SimpleGuideModel updateType = "+updateType);
            }
        }
    }


    /**
     * Maps progress toward the next guidance point onto 0 to 100: with startDist 500 and
     * remainDist 200, (500 - 200) * 100 / 500 = 60. A remaining distance above the start gives 0,
     * and a zero or negative value in either argument gives 100.
     */
    private void updateprogress(int remainDist,int startDist){
        int nPos = 0;

        if(remainDist > 0 && startDist > 0){
            if(remainDist > startDist){
                nPos =0;
            }else {
                nPos = (startDist - remainDist)*100/startDist;
            }
        }else{
            nPos =100;
        }
        LogUtil.e(TAG,"next road Pos = "+nPos+" startDist = "+startDist+" Rem = "+remainDist);
        mNextRoadProgressBar.setProgress(nPos);
    }

    public void updateSatelliteNum(Integer satelliteNum){
        // The count is ignored in locate mode 2. Otherwise fewer than 3 shows red, 3 to 5 yellow
        // and more than 5 green, and the number is written as text in each of these cases.
        if (BNavConfig.pRGLocateMode != 2) {

            if(satelliteNum < 3){
                mSatelliteNumImg.setImageDrawable(JarUtils.getResources().getDrawable(
                        R.drawable.nsdk_drawable_rg_ic_satellite_red));
            }else if(satelliteNum >= 3 && satelliteNum <= 5){
                mSatelliteNumImg.setImageDrawable(JarUtils.getResources().getDrawable(
                        R.drawable.nsdk_drawable_rg_ic_satellite_yellow));
            }else if(satelliteNum > 5){
                mSatelliteNumImg.setImageDrawable(JarUtils.getResources().getDrawable(
                        R.drawable.nsdk_drawable_rg_ic_satellite_green));
            }
            mSatelliteNumText.setText(satelliteNum.toString());
        }
    }

    /**
     * 更新简单诱导图源和文字
     */
    public void updateSimpleGuide(Bundle args) {
        int resId = 0;
        int remainDis = -1;
        if (args.containsKey("resid")) {
            resId = args.getInt("resid");
            mTurnIconImageView.setImageDrawable(JarUtils.getResources().getDrawable(resId));
        }
        // 当前位置到达下一个诱导点的剩余距离
        if (args.containsKey("remain_dist")) {
            remainDis = args.getInt("remain_dist");
            // The start distance is read only together with remain_dist and reads as 0 when
            // absent, which drives the bar to 100.
            int startDist = args.getInt("start_dist");
            updateprogress(remainDis, startDist);
            StringBuffer StrDistance = new StringBuffer();
            RoutePlanUtil.formatDistance(
                    remainDis,
                    RoutePlanUtil.UnitLangEnum.ZH,
                    StrDistance);

            if (StrDistance != null && StrDistance.length() > 0) {
                // 更新dist
                setRemainDistText(StrDistance.toString());
            }
        }

        // 下一个诱导点的路名
        if (args.containsKey("road_name")) {
            String nextRoad = args.getString("road_name");
            mNextRoadTextView.setText(nextRoad);
        }

        // 当前位置到达目的地的剩余距离
        if (args.containsKey("totaldist")) {
            int totaldist = args.getInt("totaldist");
            StringBuffer builder = new StringBuffer();
            RoutePlanUtil.formatDistance(
                    totaldist,
                    RoutePlanUtil.UnitLangEnum.ZH,
                    builder);
            setRemainTotalDistText(builder.toString());
        }

        // 当前位置到达目的地的剩余时间
        if (args.containsKey("totaltime")) {
            setRemainTotalTimeText(RoutePlanUtil.formatTime2(args.getInt("totaltime"), 2));
        }

        // 如果是_1为名字的途经点图标，且距离在0到120米之间，则删除第一个途经点，
        // 并在后台线程中更新保存的节点列表
        if (RoutePlanModel.sNavNodeList.size() >= 3
                && (resId == R.drawable.nsdk_drawable_rg_ic_turn_via_1
                        || resId == R.drawable.nsdk_drawable_rg_ic_turn_via_1_s)
                && remainDis < 120 && remainDis >= 0 && !mViaNodeRemoved) {
            mViaNodeRemoved = true;
            RoutePlanModel.sNavNodeList.remove(1);
            // The saved history is rewritten on a new thread from the shortened shared list.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    updateSavedNodeList();
                }
            });
            th.start();
        } else if ((resId != 0 && resId != R.drawable.nsdk_drawable_rg_ic_turn_via_1
                        && resId != R.drawable.nsdk_drawable_rg_ic_turn_via_1_s)
                || remainDis >= 120) {
            mViaNodeRemoved = false;
        }
    }

    /**
     * 保存节点列表
     */
    private void updateSavedNodeList() {
        // Clears all saved history and re-adds nodes from index 1 to the end, so the node at index
        // 0 is not stored; it reads the shared list as it stands when the thread runs.
        ContinueNaviHistoryHelper.getInstance(mContext).clearAllHistories();
        for (int i = 1; i < RoutePlanModel.sNavNodeList.size(); i++) {
            ContinueNaviHistoryHelper.getInstance(mContext)
                    .addHistory(RoutePlanModel.sNavNodeList.get(i));
        }
    }

    @Override
    public void destory() {
        mTurnIconMap.clear();
    }

    @Override
    public boolean isVisibility() {
        return isVisibility;
    }


    /**
     * Null or empty text is skipped, keeping the old value. Each run of characters other than
     * digits and '<' gets the unit size span: for an input such as 1小时20分, spans cover 小时 and 分
     * while 1 and 20 keep the view's own size.
     */
    private void setRemainTotalTimeText(String strTime){
    	if (TextUtils.isEmpty(strTime)) {
			return;
		}
        Spannable WordtoSpan = new SpannableString(strTime);
        // 正则表达式，匹配数字和<以外的字符（单位部分）
        Pattern p = Pattern.compile("[^0-9<]+");
        Matcher m = p.matcher(strTime);
        while (m.find()) {
            WordtoSpan.setSpan(new AbsoluteSizeSpan(remainTotalTimeUnitSize), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mRemTotalTimeTextView.setText(WordtoSpan);
    }

    /**
     * Same scheme as the time setter, but '.' also counts as part of a number, so for an input
     * such as 12.5公里 only 公里 gets a span.
     */
    private void setRemainTotalDistText(String strDistance){
    	if (TextUtils.isEmpty(strDistance)) {
			return;
		}
    	Spannable WordtoSpan = new SpannableString(strDistance);
        // 正则表达式，匹配数字、.和<以外的字符（单位部分）
        Pattern p = Pattern.compile("[^0-9.<]+");
        Matcher m = p.matcher(strDistance);
        while (m.find()) {
            WordtoSpan.setSpan(new AbsoluteSizeSpan(remainTotalTimeUnitSize), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mRemTotalDistTextView.setText(WordtoSpan);
    }

    /**
     * Next-turn distance text; its spans use remainTimeUnitSize, so for an input such as 350米 only
     * 米 is resized.
     */
    private void setRemainDistText(String strDistance) {
        if (TextUtils.isEmpty(strDistance)) {
            return;
        }
        Spannable WordtoSpan = new SpannableString(strDistance);
        Pattern p = Pattern.compile("[^0-9.<]+"); // 正则表达式，匹配数字、.和<以外的字符（单位部分）
        Matcher m = p.matcher(strDistance);
        while (m.find()) {
            WordtoSpan.setSpan(
                    new AbsoluteSizeSpan(remainTimeUnitSize),
                    m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mRemainDistTextView.setText(WordtoSpan);

    }

    public void updateLayoutParams() {
    }

    /**
     * These two toggle only the turn panel and leave isVisibility unchanged.
     */
    public void showTurnInfo(){
        mTurnInfoLayout.setVisibility(View.VISIBLE);
    }

    public void hideTurnInfo(){
        mTurnInfoLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The slide-in is attached only when the road-name line is not on screen (isShown also checks
     * its ancestors), so a call while the full panel is showing just sets visibility without
     * replaying it. The road name is made visible either way.
     */
    public void showRouteInfo() {
    	if(null != mRouteInfoLayout){
    		Animation animation = JarUtils.loadAnimation(
            		mContext,
            		R.anim.nsdk_anim_rg_routeinfo_slide_in_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			if(!mNextRoadTextView.isShown()){
				mRouteInfoLayout.setAnimation(animation);
			}
    		mNextRoadTextView.setVisibility(View.VISIBLE);
    		mRouteInfoLayout.setVisibility(View.VISIBLE);
    	}
    } 
    
    /**
     * Shows the panel without changing the road-name line; hideRouteInfo calls it after setting
     * the road name GONE, so the slide-in is attached then.
     */
    public void showHalfRouteInfo(){
    	if(null != mRouteInfoLayout){
    		Animation animation = JarUtils.loadAnimation(
    				mContext,
    				R.anim.nsdk_anim_rg_routeinfo_slide_in_top);
    		if(!mNextRoadTextView.isShown()){
    			    mRouteInfoLayout.setAnimation(animation);
    		}
    		mRouteInfoLayout.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Collapses the panel rather than hiding it: the slide-out is attached only when the road name
     * is on screen, and when it ends the road name goes GONE and the panel slides back in through
     * showHalfRouteInfo. With the road name already hidden, no animation is attached and the
     * listener does not run.
     */
    public void hideRouteInfo() {
    	if(null != mRouteInfoLayout){
    		Animation animation = JarUtils.loadAnimation(
            		mContext,
            		R.anim.nsdk_anim_rg_routeinfo_slide_out_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					mNextRoadTextView.setVisibility(View.GONE);
					showHalfRouteInfo();
				}
			});
			if(mNextRoadTextView.isShown()){
					mRouteInfoLayout.setAnimation(animation);
			}
			mRouteInfoLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    
    /**
     * 更新引导view样式
     *
     * @param bDay
     *            是否是昼间模式
     */
    public void onUpdateStyle(boolean bDay) {
        // Returns without restyling when the card, the route panel or the road-name view is null.
        if (mTurnInfoCardLayout == null || mRouteInfoLayout == null || mNextRoadTextView == null) {
            return;
        }

        int selectedColor = 0xFF4C535E; // 深灰色

        // Day uses the shared card selector on both panels and night the night card drawable; by
        // day all four texts take one color, by night the road name and the other three texts take
        // two different fixed colors.
        mTurnInfoCardLayout.setBackgroundDrawable(bDay ? JarUtils.getResources()
                .getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_selector) : JarUtils
                .getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_night));
        mRouteInfoLayout.setBackgroundDrawable(bDay ? JarUtils.getResources().getDrawable(
                R.drawable.nsdk_drawable_common_bg_prj_card_selector) : JarUtils.getResources()
                .getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_night));

        mNextRoadTextView.setTextColor(bDay ? selectedColor : 0xFFFFFFFF);
        mRemTotalDistTextView.setTextColor(bDay ? selectedColor : 0xFFB3BCC1);
        mRemTotalTimeTextView.setTextColor(bDay ? selectedColor : 0xFFB3BCC1);
        mSatelliteNumText.setTextColor(bDay ? selectedColor : 0xFFB3BCC1);
    }

    /**
     * Restores the state left by the card flip: panel and card frame become visible, the frame's
     * animation is cleared and the HUD entry icon is hidden. Does nothing if any of the three
     * views is null.
     */
    public void resetTurnInfoLayout() {
        if(mTurnInfoLayout == null || mTurnInfoAndProgressBarLayout == null || mHudCardEnterIV == null){
            return;
        }
            mTurnInfoLayout.setVisibility(View.VISIBLE);
            mTurnInfoAndProgressBarLayout.setVisibility(View.VISIBLE);
            mTurnInfoAndProgressBarLayout.clearAnimation();
            mHudCardEnterIV.setVisibility(View.GONE);

    }

    /**
     * Returns the outer turn-info panel rather than the inner card, or null when that panel is
     * null.
     */
    public View getTurnInfoCardView() {
        if (mTurnInfoLayout == null) {
            return null;
        }
        return mTurnInfoLayout;
    }

}
