// Stand-in for the Baidu location SDK: takes fixes from android.location.LocationManager's GPS provider
// (on the main looper, at the option's scan span) and hands each, as a BDLocation, to its listeners.
// The address fields come from android.location.Geocoder when one is present.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationClient {
	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = Geocoder.isPresent() ? new Geocoder(context) : null;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
				gpsListener, Looper.getMainLooper());
	}

	public void stop() {
		locationManager.removeUpdates(gpsListener);
	}

	/** 立即交出最近一次 GPS 定位（如有） */
	public void requestLocation() {
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			deliver(last);
		}
	}

	private void deliver(Location location) {
		Address address = null;
		if (geocoder != null) {
			try {
				List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					address = found.get(0);
				}
			} catch (IOException e) {
				// 没有地址，地址字段为 null
			}
		}
		BDLocation bdLocation = new BDLocation(location, address);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
