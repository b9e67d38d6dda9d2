// Stand-in for the Baidu map SDK (nothing is drawn): keeps the overlays, location data and map status it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MyLocationData locationData;
	private MapStatusUpdate mapStatus;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}
}
