/*
 * Great-circle distance in meters by the haversine formula on a sphere of mean Earth radius;
 * longitude comes before latitude in the arguments.
 */
package com.example.jibu.util;

public class BaiduMapUtil {
	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * 两点间的距离（米）
	 */
	public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat2 - radLat1) / 2);
		double b = Math.sin(Math.toRadians(lon2 - lon1) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		// Example: two points one degree of latitude apart on one meridian give about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
