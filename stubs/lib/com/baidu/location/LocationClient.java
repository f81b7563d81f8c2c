// Stand-in for the Baidu location SDK: reports Android's own GPS position (LocationManager GPS_PROVIDER) to the listeners every scan span while started.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	/** BDLocation.getLocType() of a GPS fix */
	static final int TYPE_GPS = 61;
	/** BDLocation.getLocType() when no position could be had */
	static final int TYPE_NONE = 62;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	private final Runnable mReport = new Runnable() {
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = readGps();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				l.onReceiveLocation(location);
			}
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	private BDLocation readGps() {
		Location loc = null;
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				// Only Android's last known GPS fix is read; there is no fresh request and no
				// network position. The SDK locates actively and returns coordinates in the
				// coorType of its options, while this stub returns Android's coordinates
				// unconverted.
				loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			loc = null;
		} catch (IllegalArgumentException e) {
			loc = null;
		}
		if (loc == null) {
			return new BDLocation(TYPE_NONE, Double.MIN_VALUE, Double.MIN_VALUE, 0f, 0f);
		}
		return new BDLocation(TYPE_GPS, loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), loc.getBearing());
	}
}
