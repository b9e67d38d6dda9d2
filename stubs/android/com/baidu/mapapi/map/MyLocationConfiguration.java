// Stand-in for the Baidu map SDK (nothing is drawn): the display modes of the "my location" layer.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}
}
