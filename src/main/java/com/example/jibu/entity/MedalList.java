/*
 * Holds one medal's icon and name; parseMedalDetail fills both, while parseMedalList sets only the
 * icon and leaves name null.
 */
package com.example.jibu.entity;

/*
 * 用户获得的勋章
 */
public class MedalList {
	private String icon;
	private String name;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
