/*
 * One exchange-shop item filled by JSONPaser.parseExchangeDetail; all six fields are plain mutable
 * values with no checks between them.
 */
package com.example.jibu.entity;

/**
 * 兑换商城的商品：图片、名称、所需积分、兑换人数、库存
 */
public class Product {
	private int id;
	private String icon;
	private String name;
	/**
	 * Points needed to exchange; no user balance is read or compared here.
	 */
	private int score;
	private int buyMemberCount;
	/**
	 * The setter takes any int, including zero or negatives, and is not kept in step with
	 * buyMemberCount.
	 */
	private int remainingNumber;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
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
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getBuyMemberCount() {
		return buyMemberCount;
	}
	public void setBuyMemberCount(int buyMemberCount) {
		this.buyMemberCount = buyMemberCount;
	}
	public int getRemainingNumber() {
		return remainingNumber;
	}
	public void setRemainingNumber(int remainingNumber) {
		this.remainingNumber = remainingNumber;
	}
}
