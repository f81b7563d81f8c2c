/*
 * Compares the installed app version code with the latest version the server reports for the
 * stored DSR code. check fetches both numbers. getServerVersion also stores the download location
 * and the server version in fields, so getLocation and getVersion only hold values after a
 * successful check. Any server failure yields 0, which check treats as no update.
 */
package com.calsalix.sfa.activity.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检测版本
 * 
 * 
 */
public class VersionChecker {
	private Context context;
	private String tag = "VersionChecker";

	private String location; // 更新地址
	private long version; // 最新版本信息

	public VersionChecker(Context context) {
		super();
		this.context = context;

	}

	public long getVersion() {

		return version;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * 检查版本号
	 * 
	 * @return
	 */
	public boolean check() {
		long ver = getLocalVersion();
		long server_ver = getServerVersion();

		// Example: local 12 and server 13 means an update; server 0, the failure value, never
		// does, nor does an equal or older server version.
		if ((ver < server_ver) && (server_ver != 0)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取服务器版本号
	 * 
	 * @return
	 */
	private long getServerVersion() {
		HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();

		String url = null;
		url = Common.getMobileServletUrl(context) + "?type=version&style=" + DataSource.getValue(context, "DSRCODE", DataSource.DSRCODE_VALUE);

		String data;
		try {
			// The reply text "error" marks failure; otherwise the reply is JSON whose rows count
			// and first data entry give LOCATION and VERSION.
			data = httpClient.doZipRequestGet(url);
			if (!"error".equals(data)) {
				JSONObject jo = new JSONObject(data);
				int rows = jo.getInt("rows");
				if (rows > 0) {
					JSONArray array = (JSONArray) jo.get("data");
					if (array.length() > 0) {
						location = ((JSONObject) array.get(0)).getString("LOCATION");
						String version = ((JSONObject) array.get(0)).getString("VERSION");
						this.version = Long.parseLong(version);
						return this.version;
					}
				}
			}
		} catch (Exception e) {
			// Network, JSON and number-format failures all end here and fall through to 0.
			Log.i(tag, "exception - " + e.getMessage());
		}

		return 0;
	}

	/**
	 * 获取本地版本号
	 * 
	 * @return
	 */
	public long getLocalVersion() {
		PackageManager manager = this.context.getPackageManager();
		long version = 0;

		try {
			PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
			// versionCode comes from the package manager; 0 remains if the package lookup fails.
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}
}
