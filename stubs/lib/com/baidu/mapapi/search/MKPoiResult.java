// Stand-in for the Baidu map SDK's MKPoiResult: the result of a POI search (never searched by the stand-in; only a listener parameter type).
package com.baidu.mapapi.search;

public class MKPoiResult {
}
