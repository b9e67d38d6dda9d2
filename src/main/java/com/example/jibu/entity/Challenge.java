/*
 * Holds one challenge list entry: id, start and end times as strings, member count, status code
 * and logo url, with plain getters and setters.
 */
package com.example.jibu.entity;

/**
 * 挑战列表项
 */
public class Challenge {
	private int id;
	private String startTime;
	private String endTime;
	private int memberCount;
	/**
	 * The status is a bare int whose meaning is not defined here. Unset, it defaults to 0.
	 */
	private int status;
	private String logoUrl;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
