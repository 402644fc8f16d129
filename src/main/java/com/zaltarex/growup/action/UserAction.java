/*
 * Builds and queues requests for users and their relations: login, registration, profile updates,
 * password update and reset, checking whether a phone number exists, and adding, updating,
 * deleting and listing relations. Each method builds one request from its arguments, usually
 * attaches a new ProgressDialog, sets the caller's listener directly and hands the request to
 * RequestManager.add. Nothing is kept between calls. Only login and listRelation let the caller
 * skip the progress dialog.
 */
package com.zaltarex.growup.action;

import android.content.Context;

import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.LocationManager;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.request.UserCheckExistRequest;
import com.zaltarex.growup.request.UserLoginRequest;
import com.zaltarex.growup.request.UserPageRequest;
import com.zaltarex.growup.request.UserRegisterRequest;
import com.zaltarex.growup.request.UserRelationAdddRequest;
import com.zaltarex.growup.request.UserRelationDeleteRequest;
import com.zaltarex.growup.request.UserRelationListRequest;
import com.zaltarex.growup.request.UserRelationUpdateRequest;
import com.zaltarex.growup.request.UserResetPwdRequest;
import com.zaltarex.growup.request.UserUpdatePwdRequest;
import com.zaltarex.growup.request.UserUpdateRequest;

import java.io.File;
import java.util.ArrayList;

public class UserAction {
    
    private Context context;
    
    public UserAction(Context context){
	this.context = context;
    }
    
    /**
     * With showProgressBar false no dialog is attached to the request.
     */
    public void login(boolean showProgressBar,User user,Request.ResultListener<User> listener){
	UserLoginRequest login = new UserLoginRequest(context,user);
	if(showProgressBar){
	    login.setProgressDialog(new ProgressDialog(context));
	}
	
	login.setResultListener(listener);
	RequestManager.add(login);
    }
    
    public void register(File headImg,User user,Request.ResultListener<User> listener){
	// Uses whatever location LocationManager holds right now, possibly null; unlike
	// NoteAction.release, it does not wait for a fresh fix.
	LocationManager.LocationEvent location = LocationManager.getLocation();
	
	// headImg goes to the request unchanged, and every call creates its own ProgressDialog rather
	// than sharing one.
	UserRegisterRequest register = new UserRegisterRequest(context,headImg,user);
	register.setLocation(location);
	register.setProgressDialog(new ProgressDialog(context));
	register.setResultListener(listener);
	RequestManager.add(register);
    }
    
    public void update(File headImg,String id,String nickName,String sex,String birthday,float height_f,float height_m,Request.ResultListener<User> listener){
	
	// height_f and height_m are passed through as floats; no units or ranges are checked here.
	UserUpdateRequest update = new UserUpdateRequest(context,headImg,id,nickName,sex,birthday,height_f,height_m);
	update.setProgressDialog(new ProgressDialog(context));
	update.setResultListener(listener);
	RequestManager.add(update);
    }
    
    public void addRelation(File headImg,String nickName,String sex,String birthday,float height_f,float height_m,Request.ResultListener<UserRelation> listener){
	// Takes no relation id; updateRelation takes the same fields plus the relationUserId of the
	// relation to change.
	UserRelationAdddRequest add = new UserRelationAdddRequest(context,headImg,nickName,sex,birthday,height_f,height_m);
	add.setProgressDialog(new ProgressDialog(context));
	add.setResultListener(listener);
	RequestManager.add(add);
    }
    
    public void updateRelation(File headImg,String relationUserId,String nickName,String sex,String birthday,float height_f,float height_m,Request.ResultListener<UserRelation> listener){
	UserRelationUpdateRequest update = new UserRelationUpdateRequest(context,headImg,relationUserId,nickName,sex,birthday,height_f,height_m);
	update.setProgressDialog(new ProgressDialog(context));
	update.setResultListener(listener);
	RequestManager.add(update);
    }
    
    public void deleteRelation(String relationUserId,Request.ResultListener<String> listener){
	// The listener receives a String result from the delete request.
	UserRelationDeleteRequest delete = new UserRelationDeleteRequest(context,relationUserId);
	delete.setProgressDialog(new ProgressDialog(context));
	delete.setResultListener(listener);
	RequestManager.add(delete);
    }
    
    public void listRelation(boolean showProgressBar,Request.ResultListener<ArrayList<UserRelation>> listener){
	// Same optional-dialog rule as login; the result is the whole relation list.
	UserRelationListRequest list = new UserRelationListRequest(context);
	if(showProgressBar){
	    list.setProgressDialog(new ProgressDialog(context));
	}
	list.setResultListener(listener);
	RequestManager.add(list);
    }
    
    public void userPage(String userId,Request.ResultListener<User> listener){
	// userId selects whose page is fetched, and the result arrives as a User.
	UserPageRequest page = new UserPageRequest(context,userId);
	page.setProgressDialog(new ProgressDialog(context));
	page.setResultListener(listener);
	RequestManager.add(page);
    }
    
    public void updatePassword(String newPwd,String oldPwd,Request.ResultListener<String> listener){
	// The argument order is newPwd and then oldPwd; both are Strings, so swapping them at a call
	// site compiles without complaint.
	UserUpdatePwdRequest update = new UserUpdatePwdRequest(context,newPwd,oldPwd);
	update.setProgressDialog(new ProgressDialog(context));
	update.setResultListener(listener);
	RequestManager.add(update);
    }
    
    public void resetPassword(String areaCode,String phone,String passwrod,Request.ResultListener<String> listener){
	// areaCode and phone together identify the account; passwrod is passed to the request as it
	// is.
	UserResetPwdRequest reset = new UserResetPwdRequest(context,areaCode,phone,passwrod);
	reset.setProgressDialog(new ProgressDialog(context));
	reset.setResultListener(listener);
	RequestManager.add(reset);
    }
    
    public void exist(String areaCode,String phone,Request.ResultListener<Boolean> listener){
	// The listener receives a Boolean for the areaCode and phone pair, as decided by
	// UserCheckExistRequest.
	UserCheckExistRequest check = new UserCheckExistRequest(context,areaCode,phone);
	check.setProgressDialog(new ProgressDialog(context));
	check.setResultListener(listener);
	RequestManager.add(check);
    }
    
}
