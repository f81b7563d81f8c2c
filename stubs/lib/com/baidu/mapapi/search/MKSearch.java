// Stand-in for the Baidu map SDK's MKSearch: reverseGeocode answers (on the main looper) with the address of the nearest place in a small list of Shanghai places.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	/** address, latitude, longitude */
	private static final Object[][] PLACES = {
		{ "上海市黄浦区人民大道200号", 31.2304, 121.4737 },		// 上海市人民政府
		{ "上海市黄浦区人民大道201号", 31.2284, 121.4757 },		// 上海博物馆
		{ "上海市黄浦区南京东路830号", 31.2352, 121.4755 },		// 第一百货商店
		{ "上海市黄浦区中山东一路12号", 31.2366, 121.4900 },		// 外滩 浦发银行大楼
		{ "上海市黄浦区安仁街218号", 31.2272, 121.4921 },		// 豫园
		{ "上海市黄浦区兴业路76号", 31.2217, 121.4753 },		// 中共一大会址
		{ "上海市浦东新区世纪大道1号", 31.2397, 121.4998 },		// 东方明珠
		{ "上海市浦东新区银城中路501号", 31.2335, 121.5055 },	// 上海中心大厦
		{ "上海市静安区南京西路1376号", 31.2254, 121.4490 },		// 上海商城
		{ "上海市静安区南京西路1686号", 31.2235, 121.4454 },		// 静安寺
		{ "上海市静安区秣陵路303号", 31.2495, 121.4556 },		// 上海火车站
		{ "上海市虹口区四川北路2288号", 31.2760, 121.4810 },		// 鲁迅公园
		{ "上海市徐汇区蒲西路158号", 31.1932, 121.4363 },		// 徐家汇天主堂
		{ "上海市徐汇区天钥桥路666号", 31.1829, 121.4374 },		// 上海体育场
	};

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/** answers onGetAddrResult later on the main looper; 0 = request sent, -1 = no listener */
	public int reverseGeocode(GeoPoint point) {
		final MKSearchListener listener = mListener;
		if (listener == null || point == null) {
			return -1;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.strAddr = nearestAddress(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	private static String nearestAddress(double lat, double lon) {
		String best = null;
		double bestDist = Double.MAX_VALUE;
		double cosLat = Math.cos(Math.toRadians(lat));
		for (Object[] place : PLACES) {
			double dLat = (Double) place[1] - lat;
			double dLon = ((Double) place[2] - lon) * cosLat;
			double dist = dLat * dLat + dLon * dLon;
			if (dist < bestDist) {
				bestDist = dist;
				best = (String) place[0];
			}
		}
		return best;
	}
}
