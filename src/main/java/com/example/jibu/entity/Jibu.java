/*
 * Pairs an int image id with a type string; the only constructor needs both.
 */
package com.example.jibu.entity;

public class Jibu {
	private int imgId;
	private String type;
	public Jibu(int imgId, String type) {
		super();
		this.imgId = imgId;
		this.type = type;
	}
	public final int getImgId() {
		return imgId;
	}
	public final void setImgId(int imgId) {
		this.imgId = imgId;
	}
	public final String getType() {
		return type;
	}
	public final void setType(String type) {
		this.type = type;
	}
	
}
