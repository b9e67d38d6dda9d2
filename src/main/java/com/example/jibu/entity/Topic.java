/*
 * One circle topic built by JSONPaser.parseTopics. Both parseCircleTopic and parseHotTopic
 * delegate there, so circle topics and hot topics share exactly this shape and require the same
 * keys.
 */
package com.example.jibu.entity;

/*
 * 圈子里的话题
 */
public class Topic {
	/**
	 * Server id of the topic, copied without checks.
	 */
	private int id;
	private String title;
	private String content;
	private String icon;	//话题图片
	private String userName;	//发起人
	/**
	 * Creation time kept as the server's string; nothing here parses or orders it.
	 */
	private String createTime;
	private int clickCount;	//浏览数
	private int commentCount;	//评论数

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
