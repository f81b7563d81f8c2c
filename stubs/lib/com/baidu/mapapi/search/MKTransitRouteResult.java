// Stand-in for the Baidu map SDK's MKTransitRouteResult: the result of a transit route search (never searched by the stand-in; only a listener parameter type).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
