/*
 * Holds one feed post (朋友圈) with its author, text, images, replies and likes, keeping images and
 * replies both as lists and as Gson JSON strings. The JSON constructor parses the strings into
 * lists, and the list constructor serializes the lists into strings. The JSON getters rebuild a
 * cached string only while it is null. Likes live in topLikes and totalLike, which addLike and
 * removeLike change together. String getters turn null into "" and count getters turn null into 0.
 */
package com.zaltarex.growup.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈
 * 
 */
public class Note implements BaseNote {

	private String id;// id
	private String userId;// 用户id
	private String userSex;// 用户性别
	private String userName;// 用户姓名
	private String userIcon;// 用户头像
	private String noteContent;// 笔记内容
	private ArrayList<NoteImage> noteImages;// 笔记图片
	private ArrayList<NoteReply> replys;// 回复
	private String address;// 位置
	private String gmtCreate;// 创建时间
	private String gmtModify;// 最后一次更新时间
	private String isDeleted;// 是否被删除
	private String noteImagesJson;// 笔记图片json
	private String replysJson;// 回复json
	/**
	 * Starts false for every instance, and no constructor sets it, so it only changes through
	 * setCommentsIsExpanded.
	 */
	private boolean commentsIsExpanded = false;// 判断评论是否显示全部

	public Note(){

	}
	public Note(String id){
		this.id = id;
	}
	/**
	 * Keeps the JSON strings as given and also parses them, so both forms start in sync.
	 * Unparsable JSON leaves the matching list null.
	 */
	public Note(String id, String userId,String userSex, String userName, String userIcon, String noteContent, String noteImagesJson, String replysJson, String address, String gmtCreate, String gmtModify, String isDeleted) {
		this.id = id;
		this.userId = userId;
		this.userSex = userSex;
		this.userName = userName;
		this.userIcon = userIcon;
		this.noteContent = noteContent;
		this.noteImagesJson = noteImagesJson;
		this.replysJson = replysJson;
		this.noteImages = jArrayToList(noteImagesJson, NoteImage.class);
		this.replys = jArrayToList(replysJson, NoteReply.class);
		this.address = address;
		this.gmtCreate = gmtCreate;
		this.gmtModify = gmtModify;
		this.isDeleted = isDeleted;
	}

	/**
	 * Derives the JSON cache from the lists right away. Gson writes a null list as the text
	 * "null".
	 */
	public Note(String id, String userId,String userSex, String userName, String userIcon, String noteContent, ArrayList<NoteImage> noteImages, ArrayList<NoteReply> replys, String address, String gmtCreate, String gmtModify, String isDeleted) {
		this.id = id;
		this.userId = userId;
		this.userSex = userSex;
		this.userName = userName;
		this.userIcon = userIcon;
		this.noteContent = noteContent;
		this.noteImages = noteImages;
		this.noteImagesJson = listToJString(this.noteImages);
		this.replys = replys;
		this.replysJson = listToJString(this.replys);
		this.address = address;
		this.gmtCreate = gmtCreate;
		this.gmtModify = gmtModify;
		this.isDeleted = isDeleted;
	}

	@Override
	public String getId() {
		return id == null? "" : id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getUserId() {
		return userId == null? "" : userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserSex() {
		return userSex == null ? "" : userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	@Override
	public String getUserName() {
		return userName == null ? "" : userName;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon == null? "" : userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getNoteContent() {
		return noteContent == null? "" : noteContent;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	/**
	 * May be null, since jArrayToList returns null on a parse failure.
	 */
	public ArrayList<NoteImage> getNoteImages() {
		return noteImages;
	}

	public void setNoteImages(ArrayList<NoteImage> noteImages) {
		this.noteImages = noteImages;
	}

	/**
	 * Returns "" whenever the list is null, even if a JSON string was stored. Otherwise it
	 * serializes the list on the first call and returns that cached string afterwards, until
	 * setNoteImagesJson(null) clears it.
	 */
	public String getNoteImagesJson() {
		if(this.noteImages == null){
			return "";
		}
		if(noteImagesJson == null){
			noteImagesJson = listToJString(this.noteImages);
		}
		return noteImagesJson;
	}

	public void setNoteImagesJson(String noteImagesJson) {
		this.noteImagesJson = noteImagesJson;
	}

	/**
	 * Same caching rule as getNoteImagesJson, applied to replys.
	 */
	public String getReplysJson() {
		if(this.replys == null){
			return "";
		}
		if(replysJson == null){
			replysJson = listToJString(this.replys);
		}
		return replysJson;
	}

	public void setReplysJson(String replysJson) {
		this.replysJson = replysJson;
	}

	public void setReplys(ArrayList<NoteReply> replys){
		this.replys = replys;
	}

	public ArrayList<NoteReply> getReplys() {
		return replys;
	}

	public String getAddress() {
		return address == null? "" : address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	private Integer isLike;// 当前用户是否点过赞
	private ArrayList<String> topLikes;// 最近点过赞的用户
	private Integer totalLike;// 总点赞数

	public Integer getIsLike() {
		return isLike == null ? 0 : isLike;
	}
	public void setIsLike(Integer isLike) {
		this.isLike = isLike;
	}

	public ArrayList<String> getTopLikes() {
		return topLikes;
	}

	public void setTopLikes(ArrayList<String> topLikes) {
		this.topLikes = topLikes;
	}

	public Integer getTotalLike() {
		return totalLike == null ? 0 : totalLike;
	}
	public void setTotalLike(Integer totalLike) {
		this.totalLike = totalLike;
	}

	public String getGmtCreate() {
		return gmtCreate == null? "" : gmtCreate;
	}

	/**
	 * Parses gmtCreate as a long, giving 0 for null or empty text. Non-numeric text makes
	 * Long.valueOf throw NumberFormatException.
	 */
	public Long getCreate(){
		return !TextUtils.isEmpty(this.gmtCreate) ? Long.valueOf(this.gmtCreate) : Long.valueOf(0l);
	}

	public void setGmtCreate(String gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public String getGmtModify() {
		return gmtModify == null? "" : gmtModify;
	}

	public Long getModify(){
		return !TextUtils.isEmpty(this.gmtModify) ? Long.valueOf(this.gmtModify) : Long.valueOf(0l);
	}

	public void setGmtModify(String gmtModify) {
		this.gmtModify = gmtModify;
	}

	public String getIsDeleted() {
		return isDeleted == null? "" : isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean isCommentsIsExpanded() {
		return commentsIsExpanded;
	}

	public void setCommentsIsExpanded(boolean commentsIsExpanded) {
		this.commentsIsExpanded = commentsIsExpanded;
	}

	public void addReplys(NoteReply reply){
		if (this.replys == null) {
			this.replys = new ArrayList<NoteReply>();
		}
		this.replys.add(reply);
	}

	/**
	 * Inserts reply right after the first element equal to replyWho: with [a, b, c] and replyWho
	 * b, the list becomes [a, b, reply, c]. If replyWho is absent, indexOf gives -1 and reply goes
	 * to position 0. Unlike the one-argument form, replys must already be non-null.
	 */
	public void addReplys(NoteReply reply, NoteReply replyWho){
		if (replyWho != null) {
			int index = this.replys.indexOf(replyWho);
			this.replys.add(index + 1 , reply);
		}else{
			this.replys.add(reply);
		}
	}

	/**
	 *
	 * @param jstring json数据
	 * @param clzss	<T>对象class
	 * @param <T> 对象
     */
	private <T> ArrayList<T> jArrayToList(String jstring, Class<T> clzss){
		ArrayList<T> list = null;
		try{
			Gson gson = new Gson();
			// getParameterized builds the runtime type ArrayList<clzss>, so Gson creates elements
			// of that class rather than generic maps.
			list = gson.fromJson(jstring, TypeToken.getParameterized(ArrayList.class, clzss).getType());
		}catch (Exception e){
			e.printStackTrace();
		}
		return list;
	}

	private <T> String listToJString(List<T> list){
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * 添加点赞
	 * @param nikeName 用户昵称
	 */
	public void addLike(String nikeName){
		if (topLikes == null) {
			topLikes = new ArrayList<String>();
		}
		// The newest liker goes first. The total starts from getTotalLike, so null becomes 1 and 4
		// becomes 5.
		topLikes.add(0, nikeName);
		totalLike = getTotalLike() + 1;
	}

	public String likeToString() {
		if (topLikes != null && topLikes.size() > 0) {
			StringBuilder like = new StringBuilder();
			for (String a : topLikes) {
				like.append(a + "、");
			}
			// Each name is followed by the one-character separator 、, so cutting the last
			// character drops only the trailing one: ["A", "B"] builds "A、B、" and returns "A、B".
			return like.substring(0, like.length() - 1);
		}
		return "";
	}

	public void removeLike(String name){
		if (topLikes != null) {
			// Removes only the first matching name. The count is decremented whenever topLikes
			// exists, whether or not the name was found.
			topLikes.remove(name);
			totalLike = getTotalLike() - 1;
		}
	}
}
