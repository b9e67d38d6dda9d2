// Stand-in for the Baidu map SDK (nothing is drawn): makes map status updates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null);
	}

	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate(null, center);
	}
}
