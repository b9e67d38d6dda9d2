/*
 * Data holder for one comment on an activity: author name, gender, icon, score, creation time and
 * text. Each field has a getter and a setter with no checks, so any value, null strings included,
 * is stored as given.
 */
package com.example.jibu.entity;

/**
 * 活动评论
 */
public class ActivityAssess {
	private String userName;
	private int totalScore;
	private String createTime;
	private String content;
	private String gender;
	private String userIcon;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
}
