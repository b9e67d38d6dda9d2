/*
 * An immutable menu entry set once through the constructor; id is stored but has no getter, so
 * only icon and title can be read.
 */
package com.example.jibu.entity;

/**
 * 个人中心、我的服务的菜单项：序号、图标、标题
 */
public class Me {
	private int id;
	private int icon;
	private String title;
	public Me(int id, int icon, String title) {
		this.id = id;
		this.icon = icon;
		this.title = title;
	}
	public int getIcon() {
		return icon;
	}
	public String getTitle() {
		return title;
	}
}
