// Stand-in for the Baidu map SDK (nothing is drawn): a change of map status: a new status or a new centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final MapStatus status;
	private final LatLng center;

	MapStatusUpdate(MapStatus status, LatLng center) {
		this.status = status;
		this.center = center;
	}
}
