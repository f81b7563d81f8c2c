// Stand-in for the Baidu map SDK's MKAddrInfo: the answer of a reverse geocode (the address text).
package com.baidu.mapapi.search;

public class MKAddrInfo {

	public String strAddr;
}
