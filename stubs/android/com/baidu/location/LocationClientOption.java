// Stand-in for the Baidu location SDK: the options of a LocationClient; it holds what it is given.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private String coorType;
	private int priority;
	/** 定位间隔（毫秒） */
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
