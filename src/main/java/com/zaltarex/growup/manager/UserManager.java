/*
 * Holds the logged-in User in a static field for the whole app; init stores only the application
 * context, used for preference reads.
 */
package com.zaltarex.growup.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.util.PreferencesUtils;

/**
 * 应用使用的用户管理类，用于保存登录用户的信息。
 */
public class UserManager {
	private static final String TAG = UserManager.class.getName();
	private static final boolean DEBUG = false;

	private static Context context;
	private static User user;

	private UserManager() {
	}

	public static void init(final Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * A null argument is ignored, so this cannot clear the stored user.
	 */
	public static void setUser(User newUser) {
		if (newUser != null) {
			user = newUser;
		}
	}

	public static synchronized User getUser() {
		return user;
	}

	public static User getLastUser() {
		if (user != null) {
			// returns a copy so callers cannot modify the cached user
			Gson gson=new Gson();
			return gson.fromJson(gson.toJson(user), User.class);
		} else {
			// When no user is cached the method returns null, whatever the auto_login preference
			// holds.
			boolean autoLogin = PreferencesUtils.getBoolean(context,
					"auto_login", false);
			if (autoLogin) {
				PreferencesUtils.getString(context, "lastuser");
			}
			return null;
		}

	}

}
