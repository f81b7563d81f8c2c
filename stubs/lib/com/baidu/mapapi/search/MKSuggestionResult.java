// Stand-in for the Baidu map SDK's MKSuggestionResult: the result of a suggestion search (never searched by the stand-in; only a listener parameter type).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
