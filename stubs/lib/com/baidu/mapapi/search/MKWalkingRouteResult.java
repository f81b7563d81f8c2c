// Stand-in for the Baidu map SDK's MKWalkingRouteResult: the result of a walking route search (never searched by the stand-in; only a listener parameter type).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
