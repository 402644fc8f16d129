package com.zaltarex.growup.bean;

/**
 * 帖子回复；toUserId/toUserName 为空时是对帖子的直接回复
 */
public class NoteReply {

	private String id;
	private String userId;
	private String userName;
	private String toUserId;
	private String toUserName;
	private String replyContent;

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToUserId() {
		return toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public String getReplyContent() {
		return replyContent;
	}
}
