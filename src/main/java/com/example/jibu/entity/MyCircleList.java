/*
 * Holds a joined club's name and icon string as filled by JSONPaser.parseMyCircleList; both stay
 * null until set.
 */
package com.example.jibu.entity;

/*
 * 用户加入的俱乐部（圈子）
 */
public class MyCircleList {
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
