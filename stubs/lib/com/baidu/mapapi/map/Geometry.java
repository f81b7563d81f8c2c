// Stand-in for the Baidu map SDK's Geometry: the shape of a Graphic (a polygon).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	GeoPoint[] polygon;

	public void setPolygon(GeoPoint[] points) {
		polygon = points;
	}
}
