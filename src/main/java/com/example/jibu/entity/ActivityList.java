/*
 * Holds one entry of an activity list: id, name, start and end times, member count, address, click
 * count, movement type, status and logo url. Times are kept as strings, so parsing or formatting
 * is left to the code that displays them. The accessors only get and set, with no checks.
 */
package com.example.jibu.entity;

/**
 * 活动列表项
 */
public class ActivityList {
	private int id;
	private String name;
	private String startTime;
	private String endTime;
	private int memberCount;
	private String address;
	private int clickCount;
	/**
	 * Movement type and status are integer codes with no meanings defined in this class. Left
	 * unset, they default to 0.
	 */
	private int movementType;
	private int status;
	private String logoUrl;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getClickCount() {
		return clickCount;
	}
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	public int getMovementType() {
		return movementType;
	}
	public void setMovementType(int movementType) {
		this.movementType = movementType;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
