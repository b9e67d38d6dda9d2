// Stand-in for the Baidu map SDK (nothing is drawn): an icon, held as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
