/*
 * Holds process-wide state: its own instance as a global Context, the logged-in user and a
 * separately chosen current user. onCreate sets the instance first, then initializes the user,
 * request, database, map SDK, location and share setup in that order inside one try, so an
 * exception skips every step after it and is only printed. Login screens store users through the
 * static setters, quit clears both, and the version getters read this package's info.
 */
package com.zaltarex.growup;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.mapapi.SDKInitializer;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.config.ShareSDKConfig;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.manager.LocationManager;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.manager.UserManager;

public class GApplication extends Application {

	private static GApplication instance;
	private static User user;
	private static AbstractUser currentUser;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			UserManager.init(this);
			RequestManager.init(this);
			DatabaseHelper.init(this);
			SDKInitializer.initialize(this);
			LocationManager.init(this);
			// Asks for a location right away with no listener.
			LocationManager.requestLocation(null);
			ShareSDKConfig.config(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Context getContext() {
		return instance;
	}

	public static void quit() {
		user = null;
		currentUser = null;
	}

	/**
	 * The first non-null user is stored as is; later ones are merged into it through update, so
	 * references already handed out see the new data. Null is ignored.
	 */
	public static void setUser(User user) {
		if (user != null) {
			if (GApplication.user == null)
				GApplication.user = user;
			else
				GApplication.user.update(user);
		}
	}
	
	public synchronized static User getLoginUser() {
		return user;
	}
	
	/**
	 * Null is ignored, so only quit clears the current user.
	 */
	public static void setCurrentUser(AbstractUser user) {
		if (user != null)
			GApplication.currentUser = user;
	}
	
	/**
	 * Falls back to the logged-in user when no current user has been set.
	 */
	public static AbstractUser getCurrentUser() {
		return (currentUser == null) ? user : currentUser;
	}

	public static String getVersionName() {
		String version = null;
		try {
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Used when the package lookup fails; getVersionCode returns 0 in the same case.
			version = "1.0.0.0";
		}
		return version;
	}
	
	public static int getVersionCode() {
		int code = 0;
		try {
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			code = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}
	
}
