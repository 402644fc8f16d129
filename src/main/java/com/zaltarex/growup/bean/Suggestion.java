/*
 * Plain record for one feedback entry: the user's text and chosen category, the reply, timestamps
 * and deletion flag. Two local flags mark the entry as waiting to send or failed to send.
 */
package com.zaltarex.growup.bean;

/**
 * 意见反馈
 */
public class Suggestion {
	/**
	 * Set only by the constructors that take it. The no-argument constructor leaves it 0.
	 */
	public int _id;
	public String userId;// 用户id
	public String content;// 问题详情
	public String typeContent;// 功能分类
	public String replyContent;// 回复内容
	public boolean isSending;// 待发送
	public boolean isFailed;// 发送失败

	public String gmtCreate;// 创建时间
	public String gmtModify;// 更新时间
	public String isDeleted;// 是否被删除

	public Suggestion() {

	}

	public Suggestion(int _id) {
		this._id = _id;
	}

	public Suggestion(int _id, String userId, String content, String typeContent, String replyContent, boolean isSending, boolean isFailed, String gmtCreate, String gmtModify, String isDeleted) {
		this._id = _id;
		this.userId = userId;
		this.content = content;
		this.typeContent = typeContent;
		this.replyContent = replyContent;
		this.isSending = isSending;
		this.isFailed = isFailed;
		this.gmtCreate = gmtCreate;
		this.gmtModify = gmtModify;
		this.isDeleted = isDeleted;
	}
}
