/*
 * Holds one banner ad: an icon, the kind of target it refers to, that target's id, and a url. The
 * accessors do no validation.
 */
package com.example.jibu.entity;

/**
 * 广告条：图片、引用类型（1链接 2专题 3活动 4挑战 5圈子 6商品）、对象id、链接
 */
public class Advertisement {
	private String icon;
	private int referenceTypeId;
	/**
	 * Nothing here checks that objectId matches referenceTypeId. If it is never set, it reads as
	 * 0.
	 */
	private int objectId;
	private String url;
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getReferenceTypeId() {
		return referenceTypeId;
	}
	public void setReferenceTypeId(int referenceTypeId) {
		this.referenceTypeId = referenceTypeId;
	}
	public int getObjectId() {
		return objectId;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
