/*
 * One leaderboard row shared by walking and by running or cycling ranks. parseWalkRank sets
 * totalStep and leaves totalKm at 0.0, and parseRunRank sets totalKm and leaves totalStep at 0.
 */
package com.example.jibu.entity;

/*
 * 排行榜中的一行
 */
public class WalkRank {
	private int userId;
	private String userName;
	private String userIcon;
	private int totalStep;		//总步数（步行）
	private double totalKm;		//总公里数（跑步、骑行）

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

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public int getTotalStep() {
		return totalStep;
	}

	public void setTotalStep(int totalStep) {
		this.totalStep = totalStep;
	}

	public double getTotalKm() {
		return totalKm;
	}

	public void setTotalKm(double totalKm) {
		this.totalKm = totalKm;
	}
}
