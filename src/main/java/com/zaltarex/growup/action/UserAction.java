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
    
    public void login(boolean showProgressBar,User user,Request.ResultListener<User> listener){
	UserLoginRequest login = new UserLoginRequest(context,user);
	if(showProgressBar){
	    login.setProgressDialog(new ProgressDialog(context));
	}
	
	login.setResultListener(listener);
	RequestManager.add(login);
    }
    
    public void register(File headImg,User user,Request.ResultListener<User> listener){
	LocationManager.LocationEvent location = LocationManager.getLocation();
	
	UserRegisterRequest register = new UserRegisterRequest(context,headImg,user);
	register.setLocation(location);
	register.setProgressDialog(new ProgressDialog(context));
	register.setResultListener(listener);
	RequestManager.add(register);
    }
    
    public void update(File headImg,String id,String nickName,String sex,String birthday,float height_f,float height_m,Request.ResultListener<User> listener){
	
	UserUpdateRequest register = new UserUpdateRequest(context,headImg,id,nickName,sex,birthday,height_f,height_m);
	register.setProgressDialog(new ProgressDialog(context));
	register.setResultListener(listener);
	RequestManager.add(register);
    }
    
    public void addRelation(File headImg,String nickName,String sex,String birthday,float height_f,float height_m,Request.ResultListener<UserRelation> listener){
	UserRelationAdddRequest add = new UserRelationAdddRequest(context,headImg,nickName,sex,birthday,height_f,height_m);
	add.setProgressDialog(new ProgressDialog(context));
	add.setResultListener(listener);
	RequestManager.add(add);
    }
    
    public void updateRelation(File headImg,String relationUserId,String nickName,String sex,String birthday,float height_f,float height_m,Request.ResultListener<UserRelation> listener){
	UserRelationUpdateRequest add = new UserRelationUpdateRequest(context,headImg,relationUserId,nickName,sex,birthday,height_f,height_m);
	add.setProgressDialog(new ProgressDialog(context));
	add.setResultListener(listener);
	RequestManager.add(add);
    }
    
    public void deleteRelation(String relationUserId,Request.ResultListener<String> listener){
	UserRelationDeleteRequest add = new UserRelationDeleteRequest(context,relationUserId);
	add.setProgressDialog(new ProgressDialog(context));
	add.setResultListener(listener);
	RequestManager.add(add);
    }
    
    public void listRelation(boolean showProgressBar,Request.ResultListener<ArrayList<UserRelation>> listener){
	UserRelationListRequest add = new UserRelationListRequest(context);
	if(showProgressBar){
	    add.setProgressDialog(new ProgressDialog(context));
	}
	add.setResultListener(listener);
	RequestManager.add(add);
    }
    
    public void userPage(String userId,Request.ResultListener<User> listener){
	UserPageRequest add = new UserPageRequest(context,userId);
	add.setProgressDialog(new ProgressDialog(context));
	add.setResultListener(listener);
	RequestManager.add(add);
    }
    
    public void updatePassword(String newPwd,String oldPwd,Request.ResultListener<String> listener){
	UserUpdatePwdRequest add = new UserUpdatePwdRequest(context,newPwd,oldPwd);
	add.setProgressDialog(new ProgressDialog(context));
	add.setResultListener(listener);
	RequestManager.add(add);
    }
    
    public void resetPassword(String areaCode,String phone,String passwrod,Request.ResultListener<String> listener){
	UserResetPwdRequest add = new UserResetPwdRequest(context,areaCode,phone,passwrod);
	add.setProgressDialog(new ProgressDialog(context));
	add.setResultListener(listener);
	RequestManager.add(add);
    }
    
    public void exist(String areaCode,String phone,Request.ResultListener<Boolean> listener){
	UserCheckExistRequest add = new UserCheckExistRequest(context,areaCode,phone);
	add.setProgressDialog(new ProgressDialog(context));
	add.setResultListener(listener);
	RequestManager.add(add);
    }
    
}
