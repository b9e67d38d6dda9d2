package com.example.jibu.entity;

/**
 * 勋章：名称、图标
 */
public class MedalList {
	private String name;
	private String icon;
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
}
