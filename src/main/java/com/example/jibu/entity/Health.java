/*
 * Holds one health-news category: id, name, icon, description, total item count, latest update
 * time and unread count. The accessors only store and return values. Nothing links the two counts,
 * so unReadCount is not kept at or below totalNumber.
 */
package com.example.jibu.entity;

/*
 * 健康资讯分类
 */
public class Health {
	private int id;
	private String name;
	private String icon;
	private String description;
	private int totalNumber;		//资讯总数
	/**
	 * The latest update time is a string, not a parsed date, so comparing categories by recency
	 * needs parsing elsewhere.
	 */
	private String lastUpdateTime;	//最新资讯的时间
	/**
	 * Defaults to 0 when unset, which reads the same as "nothing unread".
	 */
	private int unReadCount;		//未读资讯数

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
