/*
 * Holds one circle: id, name, icon, intro text and member count. The accessors only store and
 * return values, and unset strings stay null.
 */
package com.example.jibu.entity;

/*
 * 圈子
 */
public class Circle {
	private int id;
	private String name;
	/**
	 * The icon is a string, so building any URL from it is left to the displaying code.
	 */
	private String icon;	//圈子头像
	private String news;	//圈子简介
	private int memberCount;	//参加人数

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
}
