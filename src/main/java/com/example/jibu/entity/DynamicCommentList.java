/*
 * Holds one comment on a post or one reply to a topic. It records the commenter's id, name and
 * avatar, the text, the creation time, and the user being replied to. The accessors only store and
 * return values.
 */
package com.example.jibu.entity;

/*
 * 动态评论、话题回复
 */
public class DynamicCommentList {
	private int id;
	private int userId;	//评论者id
	private String userName;
	private String userIcon;
	private String content;
	private String createTime;
	/**
	 * Because ints default to 0, a comment whose toUserId is never set reads as a direct comment
	 * under the rule stated next to the field.
	 */
	private int toUserId;	//被回复的用户id，0表示直接评论
	/**
	 * The name of the user being replied to is held beside toUserId, and nothing here checks that
	 * the two match.
	 */
	private String toUserName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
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

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
}
