/*
 * One inbox entry shared by system, dynamic and private-letter messages. JSONPaser.parseMessages
 * fills every field for all three kinds, so one shape serves them all and the caller picks the
 * text field it shows.
 */
package com.example.jibu.entity;

/*
 * 消息（系统、动态、私信）
 */
public class MessageList {
	/**
	 * Server message id, copied as an int with no range check.
	 */
	private int messageId;
	private int fromUserId;
	private String fromUserName;
	private String fromUserIcon;
	private String message;	//私信内容
	private String content;	//系统、动态消息内容
	/**
	 * Stored as the server's string and never parsed here.
	 */
	private String createTime;
	private boolean isRead;

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserIcon() {
		return fromUserIcon;
	}

	public void setFromUserIcon(String fromUserIcon) {
		this.fromUserIcon = fromUserIcon;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	/**
	 * Getter and setter both use the IsRead form; rename them together so the pair stays matched.
	 */
	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
