/*
 * A minimal member entry holding only a user id and nickname, filled by JSONPaser.parseMemberList
 * for sign-up and challenge lists.
 */
package com.example.jibu.entity;

/*
 * 用户（报名、挑战人员列表）
 */
public class User {
	private int userId;
	private String userName;	//昵称

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
