/*
 * Shows the in-navigation panel for searching nearby places by catalog and handles the results on
 * the map. A catalog click picks a catalog id and index, then mySearchSpace builds a SearchCircle
 * and starts an asynchronous query on the shared BNPoiSearcher. The registered observer receives
 * the outcome: it either draws the POIs on the map and zooms to them, or retries online after an
 * offline failure. Tapping a drawn POI fills the via-point panel, and adding it starts a route
 * calculation; once handleRoutePlanSuccess is called, back and resume both return to guidance
 * through RouteGuideFSM. The constructor registers the observer and destory removes it, so these
 * two calls bracket the view's life.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.poisearch.BNPoiSearcher;
import com.baidu.navisdk.comapi.poisearch.BNPoiSearcherObserver;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.PoiSearchModel;
import com.baidu.navisdk.model.datastruct.SearchCircle;
import com.baidu.navisdk.model.datastruct.SearchPoi;
import com.baidu.navisdk.ui.routeguide.control.NMapControlProxy;
import com.baidu.navisdk.ui.routeguide.control.RGEngineControl;
import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.util.TipTool;
import com.baidu.navisdk.util.common.CoordinateTransformUtil;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.common.NetworkUtils;
import com.baidu.navisdk.util.common.ScreenUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.basestruct.MapStatus;

import java.util.ArrayList;

public class RGSpaceSearchView extends RGBaseView implements View.OnClickListener {

	private final static String TAG = "RouteGuide";

	private Activity mActivity;
	private ViewGroup mViewGroup;
	private View mSpaceSearchView;

	private LinearLayout mBackBtn;
	private TextView mBackBtnTV;

	private LinearLayout mSpaceSearchListLayout;

	private RelativeLayout mGasStationLayout;
	private ImageView mGasStationIV;
	private TextView mGasStationTV;

	private RelativeLayout mToiletLayout;
	private ImageView mToiletIV;
	private TextView mToiletTV;

	private RelativeLayout mParkingLayout;
	private ImageView mParkingIV;
	private TextView mParkingTV;

	private RelativeLayout mServiceAreaLayout;
	private ImageView mServiceAreaIV;
	private TextView mServiceAreaTV;

	/**
	 * Holds the three divider views between the catalog buttons; only onUpdateStyle touches them,
	 * and it skips any entry that is null.
	 */
	private View[] mLineVerticalIVs;

	private RelativeLayout mViaPtLayout;
	private TextView mViaTV;
	private TextView mViaPtDescTV;
	private ImageView mCloseViaPtIV;
	private LinearLayout mResumeNaviLayout;

	private ImageButton mSearchRefreshBtn;
	/**
	 * Numeric catalog id parsed from mCatalogIdStr; the observer's online retry reads it again, so
	 * it must still match the query that is pending.
	 */
	private int mCurrentCatalogID;
	/**
	 * Holds the POI last picked on the map; addViaPtToCalcRoute sends whatever this holds, which
	 * can be an empty SearchPoi.
	 */
	private SearchPoi mPoiClicked;

	/**
	 * Stays -1 until a catalog is clicked; afterwards it is 0..3, chooses the search radius and
	 * tags the background cache.
	 */
	private int mCatalogIndex = -1;

	/**
	 * Counts result events; only the zero case matters, because it makes the first search centre
	 * on the car.
	 */
	private int mSearchCnt = 0;

	/**
	 * Parallel arrays from resources, where index 0..3 maps to gas station, toilet, parking and
	 * service area as wired in onClick.
	 */
	private String[] mCatalogIdStr;
	private String[] mCatalogDescStr;

	/**
	 * The circle of the latest request; the retry path and zoomToBound both reuse it, so it is
	 * replaced only when a new search starts.
	 */
	private SearchCircle mSearchCircle;

	/**
	 * Set once a route with a via point is planned and cleared by resumeNavi; it decides whether
	 * back resumes guidance and whether the resume button shows.
	 */
	private boolean mbRoutePlanSuccess = false;

	/**
	 * Receives search outcomes from the shared BNPoiSearcher and reacts only to type 3. Event 258
	 * carries a POI list, and event 259 leads to an online retry or an error toast. Every path
	 * that ends the search dismisses the loading indicator that mySearchSpace opened.
	 */
	private BNPoiSearcherObserver mSearchObserver = new BNPoiSearcherObserver() {

		@Override
		public void update(BNSubject subject, int type, int event, Object arg) {
			LogUtil.e(TAG, "event:" + event);
			if (3 == type) {
				switch (event) {
				case 258: {
					LogUtil.e(
							TAG,
							"searchSpace. asynSpaceSearchByCatalog success, netmode = "
									+ ((BNPoiSearcherObserver.SearchArg) arg).mNetMode);
					String searchResultTip = "";
					// For a list of 3 POIs the tip becomes head text + "3" + tail text; an empty
					// list uses the no-result string instead.
					if (((BNPoiSearcherObserver.SearchArg) arg).mPoiList.size() > 0) {
						searchResultTip = JarUtils
								.getResources()
								.getString(
										R.string.nsdk_string_rg_space_search_result_tip_head)
								+ ((BNPoiSearcherObserver.SearchArg) arg).mPoiList
										.size()
								+ JarUtils
										.getResources()
										.getString(
												R.string.nsdk_string_rg_space_search_result_tip_tail);
					} else {
						searchResultTip = JarUtils
								.getResources()
								.getString(
										R.string.nsdk_string_rg_space_search_no_result);
					}
					// Draws the POIs on the map, or clears the cache for an empty list, before the
					// refresh button is enabled.
					updateBkgLayer(((BNPoiSearcherObserver.SearchArg) arg).mPoiList);

					RGViewController.getInstance().dismissLoading();
					setSearchRefreshIcon(R.drawable.nsdk_drawable_rg_space_search_refresh_normal);
					// From this point searchSpace may rerun a query; before the first result event
					// it does nothing.
					mbSearchStarted = true;
					mSearchRefreshBtn.setClickable(true);
					mSearchCnt++;
				}
					break;
				case 259: {
					LogUtil.e(
							TAG,
							"searchSpace. asynSpaceSearchByCatalog failed, netmode = "
									+ ((BNPoiSearcherObserver.SearchArg) arg).mNetMode);
					// Mode 0 means the offline query failed. With a network available it is
					// retried online, using the same catalog and circle and a cap of 20.
					if (((BNPoiSearcherObserver.SearchArg) arg).mNetMode == 0) {
						if (!NetworkUtils.isNetworkAvailable(mActivity)) {
							TipTool.onCreateToastDialog(
									mActivity,
									JarUtils.getResources()
											.getString(
													R.string.nsdk_string_rg_space_search_network_error));
							RGViewController.getInstance().dismissLoading();
							// Returns early so that no online retry is issued without a network.
							return;
						}
						LogUtil.e(
								TAG,
								"searchSpace. asynSpaceSearchByCatalog try ONLINE");
						boolean ret = BNPoiSearcher
								.getInstance()
								.asynSpaceSearchByCatalog(
										mCurrentCatalogID,
										mSearchCircle,
										20,
										1);
						// A false return means no callback will come, so the loading indicator has
						// to be closed here.
						if (!ret) {
							RGViewController.getInstance().dismissLoading();
						}
					} else {
						LogUtil.e(TAG,
								"searchSpace. asynSpaceSearchByCatalog failed when ONLINE");
						TipTool.onCreateToastDialog(
								mActivity,
								JarUtils.getResources()
										.getString(
												R.string.nsdk_string_rg_space_search_failed));
						RGViewController.getInstance().dismissLoading();
					}
				}
					break;
				default:
					break;
				}
			}
		}

	};

	
	/**
	 * False until the first result event (258) arrives; it guards searchSpace.
	 */
	private boolean mbSearchStarted;
	
	/**
	 * Inflates the layout, binds every child view and wires all clicks to onClick, except the
	 * refresh button, which calls RGViewController. The refresh button starts invisible,
	 * unclickable and showing the disabled icon until a result arrives. The via-point panel starts
	 * hidden, and enableResumeNav(false) shows back instead of resume. Registering mSearchObserver
	 * here means results reach this instance as soon as it exists. Finally the view is attached to
	 * the given container.
	 */
	public RGSpaceSearchView(Activity activity, ViewGroup vg,
			ISubViewListener listener) {
		mActivity = activity;
		mSubViewListener = listener;
		mViewGroup = vg;
		mSpaceSearchView = JarUtils.inflate(activity,
				R.layout.nsdk_layout_rg_space_search, null);

		mBackBtn = (LinearLayout) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_btn_back);
		mBackBtnTV = (TextView) mSpaceSearchView
				.findViewById(R.id.tv_start_navi);

		mSpaceSearchListLayout = (LinearLayout) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_catalog);

		mGasStationLayout = (RelativeLayout) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_layout_gas_station);
		mGasStationIV = (ImageView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_gas_station_btn);
		mGasStationTV = (TextView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_gas_station_tv);

		mToiletLayout = (RelativeLayout) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_layout_toilet);
		mToiletIV = (ImageView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_toilet_btn);
		mToiletTV = (TextView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_toilet_tv);

		mParkingLayout = (RelativeLayout) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_layout_parking);
		mParkingIV = (ImageView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_parking_btn);
		mParkingTV = (TextView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_parking_tv);

		mServiceAreaLayout = (RelativeLayout) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_layout_service_area);
		mServiceAreaIV = (ImageView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_service_area_btn);
		mServiceAreaTV = (TextView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_service_area_tv);

		mLineVerticalIVs = new View[3];
		mLineVerticalIVs[0] = mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_line_iv1);
		mLineVerticalIVs[1] = mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_line_iv2);
		mLineVerticalIVs[2] = mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_line_iv3);

		mViaPtLayout = (RelativeLayout) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_set_as_via_pt);
		mViaTV = (TextView) mSpaceSearchView.findViewById(R.id.nsdk_rg_via_tx);
		mViaPtDescTV = (TextView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_via_poi_desc);
		mCloseViaPtIV = (ImageView) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_close_via_btn);
		mResumeNaviLayout = (LinearLayout) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_space_search_resume_navi);
		mViaPtLayout.setVisibility(View.GONE);

		enableResumeNav(false);
		// The button must be bound before setSearchRefreshIcon is called below, since that method
		// dereferences it.
		mSearchRefreshBtn = (ImageButton) mSpaceSearchView
				.findViewById(R.id.nsdk_rg_btn_search_refresh);
		mSearchRefreshBtn.setVisibility(View.INVISIBLE);
		mSearchRefreshBtn.setClickable(false);
		setSearchRefreshIcon(R.drawable.nsdk_drawable_rg_space_search_refresh_disabled);
		mSearchRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RGViewController.getInstance().refreshSpaceSearch();
			}
		});

		mCatalogIdStr = JarUtils.getResources().getStringArray(
				R.array.nsdk_rg_space_catalog_id);
		mCatalogDescStr = JarUtils.getResources().getStringArray(
				R.array.nsdk_rg_space_catalog_name);

		mBackBtn.setOnClickListener(this);
		mGasStationLayout.setOnClickListener(this);
		mToiletLayout.setOnClickListener(this);
		mParkingLayout.setOnClickListener(this);
		mServiceAreaLayout.setOnClickListener(this);
		mCloseViaPtIV.setOnClickListener(this);
		mViaPtLayout.setOnClickListener(this);
		mResumeNaviLayout.setOnClickListener(this);

		BNPoiSearcher.getInstance().setObserver(mSearchObserver);
		
		mbSearchStarted = false;
		mViewGroup.addView(mSpaceSearchView);
	}

	@Override
	protected void onShow() {
		// After destory the root view is null, so showing and hiding become no-ops.
		if (mSpaceSearchView != null) {
			mSpaceSearchView.setVisibility(View.VISIBLE);
		}
		super.onShow();
	}

	@Override
	protected void onHide() {
		if (mSpaceSearchView != null) {
			mSpaceSearchView.setVisibility(View.GONE);
		}
		super.onHide();
	}

	@Override
	public void updateData(Bundle b) {
	}

	/**
	 * Detaches the view and unregisters the observer; the observer is removed even if the view was
	 * already gone.
	 */
	@Override
	public void destory() {
		if (mViewGroup != null && mSpaceSearchView != null) {
			mViewGroup.removeView(mSpaceSearchView);
			mSpaceSearchView = null;

		}
		BNPoiSearcher.getInstance().deleteObserver(mSearchObserver);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (R.id.nsdk_rg_space_search_btn_back == id) {
			back();
		} else if (R.id.nsdk_rg_space_search_layout_gas_station == id) {
			// Integer.decode reads the resource string as hex: "1a" becomes 26. A string that is
			// not hex throws NumberFormatException.
			mCurrentCatalogID = Integer.decode("0x" + mCatalogIdStr[0]);
			mCatalogIndex = 0;
			mySearchSpace();
		} else if (R.id.nsdk_rg_space_search_layout_toilet == id) {
			mCurrentCatalogID = Integer.decode("0x" + mCatalogIdStr[1]);
			mCatalogIndex = 1;
			mySearchSpace();
		} else if (R.id.nsdk_rg_space_search_layout_parking == id) {
			mCurrentCatalogID = Integer.decode("0x" + mCatalogIdStr[2]);
			mCatalogIndex = 2;
			mySearchSpace();
		} else if (R.id.nsdk_rg_space_search_layout_service_area == id) {
			mCurrentCatalogID = Integer.decode("0x" + mCatalogIdStr[3]);
			mCatalogIndex = 3;
			mySearchSpace();
		} else if (R.id.nsdk_rg_space_search_close_via_btn == id) {
			// Only hides the panel; mPoiClicked keeps the last POI.
			mViaPtLayout.setVisibility(View.GONE);
		} else if (R.id.nsdk_rg_space_search_set_as_via_pt == id) {
			addViaPtToCalcRoute();
		} else if (R.id.nsdk_rg_space_search_resume_navi == id) {
			resumeNavi();
		}
	}

	/**
	 * Starts one catalog search around a centre point. It hides the via panel, shows loading and
	 * calls cancelQuery before issuing the new request. Offline search is chosen when the local
	 * engine reports isCreateSuccess(0), with a cap of 100, otherwise online with a cap of 20.
	 * Online mode with no network ends in a toast. Loading is dismissed here only when no callback
	 * will follow.
	 */
	private void mySearchSpace() {
		if (mViaPtLayout != null) {
			mViaPtLayout.setVisibility(View.GONE);
		}
		RGViewController
				.getInstance()
				.showLoading(
						JarUtils.getResources().getString(
								R.string.nsdk_string_rg_space_search_ing));
		BNPoiSearcher.getInstance().cancelQuery();

		GeoPoint centerPt = new GeoPoint();
		int statusBarHeight = ScreenUtil.getStatusBarHeight(mActivity);
		// The first search centres on the car and falls back to the screen centre if the car point
		// is invalid; later searches use the screen centre. For a 1080x1920 screen with a 60
		// status bar, the centre is (540, 930).
		if (mSearchCnt == 0) {
			centerPt = RGEngineControl.getInstance().getCarGeoPoint();
			if (!centerPt.isValid()) {
				centerPt = NMapControlProxy
						.getInstance()
						.getGeoPosByScreenPos(
								ScreenUtil.getWidth(mActivity) / 2,
								(ScreenUtil.getHeight(mActivity) - statusBarHeight)
										/ 2);
			}
		} else {
			centerPt = NMapControlProxy
					.getInstance()
					.getGeoPosByScreenPos(
							ScreenUtil.getWidth(mActivity) / 2,
							(ScreenUtil.getHeight(mActivity) - statusBarHeight) / 2);
		}

		int radius = 0;
		// Index 3, the service-area button, searches a radius of 60000, while every other catalog
		// uses 5000.
		if (mCatalogIndex == 3) {
			radius = 60000;
		} else {
			radius = 5000;
		}
		mSearchCircle = new SearchCircle(centerPt, radius);

		// net mode: 0 = offline, 1 = online
		int netMode = 1;
		boolean isSupportLocalSearch = BNPoiSearcher.getInstance()
				.isCreateSuccess(0);
		LogUtil.e(TAG, "searchSpace. isSupportLocalSearch = "
				+ isSupportLocalSearch);
		if (isSupportLocalSearch) {
			netMode = 0;
			LogUtil.e(TAG,
					"searchSpace. asynGetPoiByPoint, netMode = NL_Net_Mode_OffLine");
		} else {
			netMode = 1;
			LogUtil.e(TAG,
					"searchSpace. asynGetPoiByPoint, netMode = NL_Net_Mode_OnLine");
		}

		int poiMaxCount = 0;
		if (netMode == 0) {
			poiMaxCount = 100;
		} else if (netMode == 1) {
			poiMaxCount = 20;
		}

		// Offline mode needs no network, so only online mode is blocked here.
		if (!NetworkUtils.isNetworkAvailable(mActivity)
				&& netMode == 1) {
			TipTool.onCreateToastDialog(mActivity, JarUtils.getResources()
					.getString(R.string.nsdk_string_rg_space_search_network_error));
			RGViewController.getInstance().dismissLoading();
			return;
		}

		LogUtil.e(TAG, "searchSpace by catalog:" + mCurrentCatalogID
				+ " center:" + mSearchCircle + " in netMode:" + netMode);

		boolean ret = BNPoiSearcher.getInstance().asynSpaceSearchByCatalog(
				mCurrentCatalogID, mSearchCircle, poiMaxCount, netMode);

		if (!ret) {
			RGViewController.getInstance().dismissLoading();
		}

	}

	/**
	 * Reruns the current catalog search at the present map centre, but only after a first result
	 * has arrived; before that the call is ignored.
	 */
	public void searchSpace() {
		if(mbSearchStarted)
			mySearchSpace();
	}

	/**
	 * Pushes the result points into the background cache under mCatalogIndex and refreshes map
	 * layer 4. An empty list clears the cache and refreshes the layer without zooming. A non-empty
	 * list shows layer 4 first and then zooms to the search centre.
	 */
	private void updateBkgLayer(ArrayList<SearchPoi> poiList) {
		LogUtil.e(TAG, "updateBkgLayer()");
		ArrayList<GeoPoint> geoList = new ArrayList<GeoPoint>();
		geoList.clear();

		if (poiList.size() == 0) {
			BNPoiSearcher.getInstance().updateBkgCache(geoList, mCatalogIndex);
			BNPoiSearcher.getInstance().clearBkgCache();
			NMapControlProxy.getInstance().updateLayer(4);
		} else {
			for (SearchPoi poi : poiList) {
				geoList.add(poi.mViewPoint);
			}
			BNMapController.getInstance().showLayer(4, true);
			BNPoiSearcher.getInstance().updateBkgCache(geoList, mCatalogIndex);
			BNMapController.getInstance().updateLayer(4);

			zoomToBound(poiList);
		}
	}

	/**
	 * Centres the map on the search circle's centre at level 15, with rotation, overlooking and
	 * offsets reset, and animates over 500. The centre is converted with
	 * CoordinateTransformUtil.LL2MC into MC x/y before being written to the status.
	 */
	private void zoomToBound(ArrayList<SearchPoi> poiList) {
		MapStatus st = NMapControlProxy.getInstance().getMapStatus();
		if (st != null) {
			Bundle b = CoordinateTransformUtil
					.LL2MC(mSearchCircle.mCenter.getLongitudeE6() / 100000.0,
							mSearchCircle.mCenter.getLatitudeE6() / 100000.0);
			st._CenterPtX = b.getInt("MCx");
			st._CenterPtY = b.getInt("MCy");

			st._Level = 15;
			st._Rotation = 1;
			st._Overlooking = 0;
			st._Xoffset = 0;
			st._Yoffset = 0;
		}
		NMapControlProxy.getInstance().animateTo(st, 500);
	}

	/**
	 * Swaps the refresh button image from a resource id; the button must already be bound.
	 */
	public void setSearchRefreshIcon(int id) {
		mSearchRefreshBtn.setImageDrawable(JarUtils.getResources()
				.getDrawable(id));
	}

	/**
	 * Hiding uses GONE, so the space is released, whereas the constructor used INVISIBLE.
	 */
	public void showRefreshSearchBtn(boolean bShow) {
		if (mSearchRefreshBtn != null) {
			if (bShow) {
				mSearchRefreshBtn.setVisibility(View.VISIBLE);
			} else {
				mSearchRefreshBtn.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Looks up the tapped POI by index in PoiSearchModel's list, which must be registered under
	 * "PoiSearchModel". Only the upper bound is checked, so an index equal to or beyond the size
	 * does nothing. On a hit it centres the map on the POI while keeping the current zoom level,
	 * animating over 300, and fills the via-point panel. The resume button appears only if a route
	 * plan has already succeeded.
	 */
	public void handleSpaceSearchBkgLayerClick(int poiIndex) {
		LogUtil.e(TAG, "poiIndex = " + poiIndex);
		PoiSearchModel poiSearchModel = (PoiSearchModel) NaviDataEngine
				.getInstance().getModel("PoiSearchModel");
		// Resetting to an empty POI first means a miss leaves no stale selection from an earlier
		// tap.
		mPoiClicked = new SearchPoi();

		if (poiSearchModel.getPoiList() != null
				&& poiIndex <= poiSearchModel.getPoiList().size() - 1) {
			mPoiClicked = (SearchPoi) poiSearchModel.getPoiList().get(poiIndex);
			MapStatus st = NMapControlProxy.getInstance().getMapStatus();
			if (st != null) {
				Bundle b = CoordinateTransformUtil
						.LL2MC(mPoiClicked.mViewPoint.getLongitudeE6() / 100000.0,
								mPoiClicked.mViewPoint.getLatitudeE6() / 100000.0);
				st._CenterPtX = b.getInt("MCx");
				st._CenterPtY = b.getInt("MCy");
				st._Rotation = 1;
				st._Overlooking = 0;
				st._Xoffset = 0;
				st._Yoffset = 0;
			}
			NMapControlProxy.getInstance().animateTo(st, 300);
			mViaPtLayout.setVisibility(View.VISIBLE);
			enableResumeNav(mbRoutePlanSuccess);
			mCloseViaPtIV.setVisibility(View.VISIBLE);
			mViaPtDescTV.setText(mPoiClicked.mName);
		}

	}

	/**
	 * Asks the engine to recalculate the route through mPoiClicked. A false return is only logged;
	 * success is reported later through handleRoutePlanSuccess.
	 */
	private void addViaPtToCalcRoute() {
		boolean ret = RGEngineControl.getInstance().addViaPtToCalcRoute(
				mPoiClicked);
		if (!ret) 
		{
			LogUtil.e(TAG, "addViaPtToCalcRoute Failed");
		}
	}

	/**
	 * Called when the route through the via point is ready. It records the success, so back now
	 * resumes guidance, swaps back for resume, and fits the map to the route. It then sets layer
	 * mode 3, shows layers 3 and 4, and hides layer 14.
	 */
	public void handleRoutePlanSuccess() {
		mbRoutePlanSuccess = true;
		enableResumeNav(true);
		zoomToRouteBound();
		NMapControlProxy.getInstance().setLayerMode(3);

		NMapControlProxy.getInstance().showLayer(3, true);
		NMapControlProxy.getInstance().showLayer(4, true);
		NMapControlProxy.getInstance().showLayer(14, false);
	}

	private void zoomToRouteBound() {
		BNRoutePlaner.getInstance().zoomToRouteBound();
	}

	/**
	 * Runs the same FSM event string as back, then rebuilds the first guidance info and route
	 * description window. It clears the success flag, so a later back only leaves the panel.
	 */
	private void resumeNavi() {
		RouteGuideFSM.getInstance().run(
				"[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
		RGViewController.getInstance().initFirstRGInfo();
		RGViewController.getInstance().showRouteDescWindow();
		mbRoutePlanSuccess = false;
	}

	/**
	 * Leaves the panel: after a successful re-plan it resumes guidance, otherwise it only fires
	 * the FSM event.
	 */
	public void back() {
		if (mbRoutePlanSuccess) {
			resumeNavi();
		} else {
			RouteGuideFSM.getInstance().run(
					"[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
		}
	}

	/**
	 * Restyles every bound view for day or night; if any required view is null, nothing is
	 * changed. Panels get the card selector by day and the night card at night, while catalog
	 * tiles use their own day/night backgrounds. Catalog icons show their normal drawables by day
	 * and their disabled drawables at night.
	 */
	public void onUpdateStyle(boolean isDay) {
		int textNormalColor = 0xff3f484b;
		int textHighlightColor = 0xff7d8487;
		int grayTextColor = 0xff88969e;
		if(mBackBtn != null && mSearchRefreshBtn != null && mSearchRefreshBtn != null &&
				mSpaceSearchListLayout != null && mViaPtLayout != null && mGasStationTV != null &&
				mToiletTV != null && mServiceAreaTV != null && mParkingTV != null && mViaTV != null &&
				mViaPtDescTV != null && mBackBtnTV != null)
		{
			mBackBtn.setBackgroundDrawable(isDay ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_selector) :
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_night));
			
			mSearchRefreshBtn.setBackgroundDrawable(isDay ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_selector) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_night));
			
			
			if(mSearchRefreshBtn.isClickable())
			{
				mSearchRefreshBtn.setImageDrawable(isDay ? JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_refresh_normal) :
						JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_refresh_disabled));
			}
			else
			{
				mSearchRefreshBtn.setImageDrawable(isDay ? JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_refresh_normal) :
						JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_refresh_disabled));
			}
			
			mSpaceSearchListLayout.setBackgroundDrawable(isDay ?
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_selector) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_night));
			
			mViaPtLayout.setBackgroundDrawable(isDay ?
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_selector) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_prj_card_night));
			
			mGasStationLayout.setBackgroundDrawable(isDay ?
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night));
			
			mToiletLayout.setBackgroundDrawable(isDay ?
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night));
			
			mServiceAreaLayout.setBackgroundDrawable(isDay ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night));
			
			mParkingLayout.setBackgroundDrawable(isDay ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night));
			
			mGasStationTV.setTextColor(isDay ? textNormalColor : grayTextColor);
			mToiletTV.setTextColor(isDay ? textNormalColor : grayTextColor);
			mServiceAreaTV.setTextColor(isDay ? textNormalColor : grayTextColor);
			mParkingTV.setTextColor(isDay ? textNormalColor : grayTextColor);
			mViaTV.setTextColor(isDay ? textNormalColor : textHighlightColor);
			// The via description uses fixed colours of its own rather than the shared ones above.
			mViaPtDescTV.setTextColor(isDay ? 0xff333333 : 0xffb2ddc1);
			
			mToiletIV.setImageDrawable(isDay ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_toilet_normal) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_toilet_disabled));
			
			mGasStationIV.setImageDrawable(isDay ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_gas_station_normal) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled));
			
			mParkingIV.setImageDrawable(isDay ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_parking_normal) : 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_parking_disabled));
			mServiceAreaIV.setImageDrawable(isDay ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_service_area_normal) :
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_space_search_service_area_disabled));
			
			mBackBtnTV.setTextColor(isDay ? textNormalColor : grayTextColor);
			for(int i=0;i<mLineVerticalIVs.length;i++)
			{
				if(mLineVerticalIVs[i] != null)
				{
					mLineVerticalIVs[i].setBackgroundDrawable(isDay ? 
							JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_line_vertical) :
							JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_line_vertical_night));
				}
				
			}
		}
	}

	/**
	 * Swaps resume and back so that exactly one of them is visible; INVISIBLE keeps the hidden
	 * one's layout space. Nothing changes if either view is unbound.
	 */
	private void enableResumeNav(boolean bEnable) {
		if (mResumeNaviLayout != null && mBackBtn != null) 
		{
			if (bEnable) {
				mResumeNaviLayout.setVisibility(View.VISIBLE);
				mBackBtn.setVisibility(View.INVISIBLE);
			} else {
				mResumeNaviLayout.setVisibility(View.INVISIBLE);
				mBackBtn.setVisibility(View.VISIBLE);
			}

		}
	}
}
