package com.zaltarex.growup.config;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;

/**
 * 分享SDK配置：初始化ShareSDK并注册分享平台（微信、朋友圈、QQ、新浪微博、腾讯微博、短信）。
 */
public class ShareSDKConfig {
	private static final String APPKEY = "YOUR_SHARESDK_APP_KEY";

	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "SinaWeibo", "TencentWeibo",
			ShortMessage.NAME };

	public static void config(Context context) {
		ShareSDK.initSDK(context, APPKEY);
		for (int i = 0; i < PLATFORMS.length; i++) {
			HashMap<String, Object> info = new HashMap<String, Object>();
			info.put("Id", String.valueOf(i + 1));
			info.put("SortId", String.valueOf(i + 1));
			info.put("AppKey", "YOUR_" + PLATFORMS[i].toUpperCase() + "_APP_KEY");
			info.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(PLATFORMS[i], info);
		}
	}
}
