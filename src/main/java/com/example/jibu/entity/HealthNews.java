/*
 * Holds one news item as filled by JSONPaser.parseHealthNews: id, title, image URL, full content,
 * creation time and view count. Each field has a plain getter and setter with no checks, and every
 * reference field stays null until it is set.
 */
package com.example.jibu.entity;

/*
 * 新鲜微讯
 */
public class HealthNews {
	private int id;
	private String title;
	private String imgUrl;
	private String content;
	/**
	 * Kept as the server's string; nothing here parses or orders it.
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
