// Stand-in for the Baidu map SDK's MKBusLineResult: the result of a bus line search (never searched by the stand-in; only a listener parameter type).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
