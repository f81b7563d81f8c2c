// Stand-in for the Baidu map SDK's MKDrivingRouteResult: the result of a driving route search (never searched by the stand-in; only a listener parameter type).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
