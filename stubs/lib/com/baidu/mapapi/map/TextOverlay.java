// Stand-in for the Baidu map SDK's TextOverlay: a layer for texts on the map (the app adds none, so it draws nothing).
package com.baidu.mapapi.map;

public class TextOverlay extends Overlay {

	public TextOverlay(MapView mapView) {
	}
}
