/*
 * Declares id, owner user id and user name accessors shared by note types.
 */
package com.zaltarex.growup.bean;

public interface BaseNote {

	public  String getId();

	public  void setId(String id);

	public  String getUserId();

	public  void setUserId(String userId);

	public  String getUserName();

	public  void setUserName(String userName);

}
