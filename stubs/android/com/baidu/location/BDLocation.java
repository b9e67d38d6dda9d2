// Stand-in for the Baidu location SDK: one fix, made from an android.location.Location and, when the
// Geocoder found one, its Address (city, province, street); without one those are null.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float direction;
	private final String city;
	private final String province;
	private final String street;

	BDLocation(Location location, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		direction = location.getBearing();
		city = address == null ? null : address.getLocality();
		province = address == null ? null : address.getAdminArea();
		street = address == null ? null : address.getThoroughfare();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 方向（度） */
	public float getDerect() {
		return direction;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getStreet() {
		return street;
	}
}
