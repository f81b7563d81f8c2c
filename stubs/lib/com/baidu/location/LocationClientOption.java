// Stand-in for the Baidu location SDK: the options of a LocationClient (only the scan span is used by the stand-in).
package com.baidu.location;

public class LocationClientOption {

	String coorType = "gcj02";
	int scanSpan = 0;
	boolean openGps = false;
	boolean disableCache = false;
	int priority = 0;
	String serviceName = "";

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** milliseconds between reports; below 1000 the position is reported once */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
