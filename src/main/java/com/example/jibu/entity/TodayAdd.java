/*
 * Pairs a user id with an icon string. The full constructor sets both; the no-arg one leaves
 * userId 0 and userIcon null until the setters are called.
 */
package com.example.jibu.entity;

public class TodayAdd {
	private int userId;
	private String userIcon;
	
	public TodayAdd(int userId, String userIcon) {
		super();
		this.userId = userId;
		this.userIcon = userIcon;
	}
	public TodayAdd() {
		super();
	}
	public final int getUserId() {
		return userId;
	}
	public final void setUserId(int userId) {
		this.userId = userId;
	}
	public final String getUserIcon() {
		return userIcon;
	}
	public final void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	@Override
	public String toString() {
		return "TodayAdd [userId=" + userId + ", userIcon=" + userIcon + "]";
	}
	
	
}
