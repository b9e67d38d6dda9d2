/*
 * Holds one feed post, used for both the public feed and the user's own posts. It records the
 * poster's id, name and avatar, a type id, the text, the creation time, a list of image names, and
 * like, comment and love counts. The accessors hand fields in and out unchanged.
 */
package com.example.jibu.entity;

import java.util.List;

/*
 * 动态（公共晒场、我的动态）
 */
public class Dynamic {
	private int id;
	private int userId;	//发布者id
	private String userName;
	private String icon;	//发布者头像
	private int dynamicTypeId;	//1用户动态，其他为系统动态
	private String content;
	/**
	 * The creation time is kept as a string, so any formatting happens where it is displayed.
	 */
	private String createTime;
	/**
	 * The list is stored and returned without copying, so changes made by a caller are visible
	 * through this object. It stays null until set.
	 */
	private List<String> iconList;	//动态图片
	/**
	 * This count, like the comment and love counts below, defaults to 0 when the data leaves it
	 * out.
	 */
	private int zanCount;
	private int commentCount;
	private int loveCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getDynamicTypeId() {
		return dynamicTypeId;
	}

	public void setDynamicTypeId(int dynamicTypeId) {
		this.dynamicTypeId = dynamicTypeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<String> getIconList() {
		return iconList;
	}

	public void setIconList(List<String> iconList) {
		this.iconList = iconList;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}
}
