/*
 * One punch-card row for a goal on one day, filled by JSONPaser.parseRegisterList; the accessors
 * are final, so subclasses cannot override them.
 */
package com.example.jibu.entity;

/**
 * 某个目标当天的一条打卡记录
 */
public class PunchCardRecord {
	private String nickName;
	/**
	 * Kept as the server's string.
	 */
	private String signTime;
	/**
	 * 该用户在此目标上的累计打卡次数
	 */
	private int signCount;

	public final String getNickName() {
		return nickName;
	}
	public final void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public final String getSignTime() {
		return signTime;
	}
	public final void setSignTime(String signTime) {
		this.signTime = signTime;
	}
	public final int getSignCount() {
		return signCount;
	}
	public final void setSignCount(int signCount) {
		this.signCount = signCount;
	}
}
