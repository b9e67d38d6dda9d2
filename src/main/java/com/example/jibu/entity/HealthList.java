/*
 * Holds one health-news item within a category: id, title, image url, summary, creation time and
 * view count. Plain getters and setters, with no validation.
 */
package com.example.jibu.entity;

/*
 * 分类下的健康资讯
 */
public class HealthList {
	private int id;
	private String title;
	/**
	 * Kept as a string that is stored and returned unchanged, and it stays null when absent.
	 */
	private String imgUrl;
	private String summaryContent;
	/**
	 * The creation time is a string, so any date formatting is done where it is displayed.
	 */
	private String createTime;
	private int clickCount;		//浏览次数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSummaryContent() {
		return summaryContent;
	}

	public void setSummaryContent(String summaryContent) {
		this.summaryContent = summaryContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
}
