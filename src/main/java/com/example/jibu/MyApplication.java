/*
 * Starts image loading and location tracking once per process and exposes the latest location fix
 * to the rest of the app through a static instance. onCreate publishes the instance, initialises
 * ImageLoader, then starts a LocationClient whose listener overwrites the five location fields on
 * every fix, and the getters simply read those fields.
 */
package com.example.jibu;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static MyApplication instance;
	//当前位置
	private String city;
	private String province;
	private String street;
	private double longitude;
	private double latitude;
	private LocationClient locationClient;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 定位，记下当前位置
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each callback replaces all five fields; before the first one the getters return
				// null strings and 0.0 coordinates.
				city = location.getCity();
				province = location.getProvince();
				street = location.getStreet();
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}
		});
		locationClient.start();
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

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
