/*
 * One score-ranking row from JSONPaser.parseScoreRank; it holds no position, so rank order is the
 * order of the returned list.
 */
package com.example.jibu.entity;

/**
 * 积分排行的一行：用户头像、昵称、积分
 */
public class ScoreRank {
	private String userName;
	private String userIcon;
	private int totalScore;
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
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
}
