/*
 * Holds one points-exchange record: when it happened as a string, the item's name and the points
 * spent as an int.
 */
package com.example.jibu.entity;

/**
 * 兑换记录：兑换时间、商品名称、花费积分
 */
public class ExchangeRecord {
	private String createTime;
	private String name;
	/**
	 * The points are an int with no sign or range check, and default to 0 when unset.
	 */
	private int score;
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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
}
