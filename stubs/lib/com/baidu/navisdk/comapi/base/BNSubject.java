// Stand-in for the Baidu navigation SDK's BNSubject: what notifies the navigation observers (BNMapController, BNPoiSearcher).
package com.baidu.navisdk.comapi.base;

public abstract class BNSubject {
}
