// Stand-in for the Baidu map SDK's MKShareUrlResult: the result of a share-URL request (never searched by the stand-in; only a listener parameter type).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
