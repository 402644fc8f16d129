/*
 * Captures the current screen to a JPEG file and opens the ShareSDK one-key share dialog. The full
 * onekeyshare fills in title, text, links, image and location, and falls back to default strings
 * or a fresh screenshot when values are empty. A callback adjusts content for each target
 * platform. An optional custom logo sends the image path and text to PublishedActivity.
 */
package com.zaltarex.growup.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;

import com.zaltarex.growup.R;
import com.zaltarex.growup.config.ShareSDKConfig;
import com.zaltarex.growup.manager.LocationManager;
import com.zaltarex.invitation.PublishedActivity;

import java.io.File;
import java.io.FileOutputStream;

public class Share {

	public static String takeScreenShot(Activity activity) {
		// The output file comes from ImageUtil. Its path is returned even when capture or writing
		// throws, so the file may not hold an image.
		File outputMediaFile = ImageUtil.getOutputMediaFile(activity, "share_screenshot");
		String outFilePath = outputMediaFile.getAbsolutePath();
		// 1.构建Bitmap
		Bitmap bitmap = null;
		FileOutputStream fos = null;
		try {
			Rect frame = new Rect();
			View decorview = activity.getWindow().getDecorView();
			// frame receives the visible window area, and its top edge is taken below as the
			// status bar height.
			decorview.getWindowVisibleDisplayFrame(frame);// 1.1获取屏幕整体的Rect和Bitmap
			decorview.setDrawingCacheEnabled(true);// 允许当前窗口保存缓存信息
			decorview.buildDrawingCache();
			Bitmap bitmap2 = decorview.getDrawingCache();

			int statusBarHeight = frame.top;// 状态栏高度

			// Example: a 1080 x 1920 cache with frame.top 75 is cropped to 1080 x 1845, starting
			// at row 75.
			int width = bitmap2.getWidth();
			int height = bitmap2.getHeight();
			// 去掉顶部状态栏
			bitmap = Bitmap.createBitmap(bitmap2, 0, statusBarHeight,
					width, // 不能超过bitmap2的宽度
					height - statusBarHeight);// 不能超过bitmap2的高度
			decorview.destroyDrawingCache();// 3.释放decorview
			decorview.setDrawingCacheEnabled(false);

			fos = new FileOutputStream(outputMediaFile);
			if (null != fos) {
				// 压缩画质
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				
			}
			bitmap2.recycle();
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					// Flushed and closed in finally, so the stream is released even if compressing
					// throws.
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return outFilePath;
	}

	public static void onekeyshare(final Activity context, final String platform, final boolean silent, final String title,final String content, 
			final String url,final String imagePath, final String imageUrl) {

		// Delegates with addCustomePlatform false, so the dialog has no custom entry.
		onekeyshare(context, platform, silent, title, content, url, imagePath, imageUrl, false);
	}
	
	/**
	 * 
	 * @param context 当前环境
	 * @param platform 直接分享到哪个平台，可以为null
	 * @param silent 是否免授权
	 * @param shareTitle 分享的标题，内容，链接
	 * @param shareContent
	 * @param shareUrl
	 * @param shareImagePath 如果为空，将去截图
	 * @param shareImageUrl
	 * @param addCustomePlatform 是否添加发布平台到分享列表
	 */
	public static void onekeyshare(final Activity context, final String platform, final boolean silent,
			final String shareTitle, final String shareContent, final String shareUrl,final String shareImagePath, final String shareImageUrl, final boolean addCustomePlatform) {
		
		// ShareSDK configuration runs before any share content is built.
		ShareSDKConfig.config(context);
		
		 // 使用快捷分享功能
		Double latitudeTemp = null;
		Double longitudeTemp = null;
		// Location x is used as latitude and y as longitude. With no location, both stay null and
		// no coordinates are sent.
		if (LocationManager.getLocation() != null) {
			latitudeTemp = LocationManager.getLocation().x;
			longitudeTemp = LocationManager.getLocation().y;
		}
		
		final Double latitude = latitudeTemp;
		final Double longitude = longitudeTemp;
		
		OnekeyShare oks = new OnekeyShare();
		
		oks.addHiddenPlatform(ShortMessage.NAME);
		
		// An empty title, URL or text falls back to the default title string, the placeholder site
		// link or the default content string.
		oks.setTitle(TextUtils.isEmpty(shareTitle)?context.getResources().getString(R.string.share_default_title):shareTitle);
		oks.setTitleUrl(TextUtils.isEmpty(shareUrl)? "http://www.sharesite.example":shareUrl);
		oks.setText(TextUtils.isEmpty(shareContent)? context.getResources().getString(R.string.share_default_content):shareContent);
		
		String imagePath = shareImagePath;
		// With no image path, a screenshot is taken now, before the dialog opens, so the picture
		// shows the current screen; the final copy lets the custom listener reuse it.
		if (imagePath == null || imagePath.equals("")) {
			imagePath = takeScreenShot(context);
		}
		final String imagePathToShare = imagePath;
		oks.setImagePath(imagePath);// 确保SDcard下面存在此张图片
		oks.setImageUrl(TextUtils.isEmpty(shareImageUrl)? null:shareImageUrl);
		oks.setUrl(TextUtils.isEmpty(shareUrl)? "http://www.sharesite.example":shareUrl);
		oks.setComment(context.getResources().getString(R.string.share));
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl("http://www.sharesite.example");
		oks.setVenueName("示例社区");
		oks.setVenueDescription("This is a beautiful place!");
		if (latitude != null && longitude != null) {
			oks.setLatitude(latitude.floatValue());
			oks.setLongitude(longitude.floatValue());
		}
		
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		
		//定制文本，默认使用正常接口分享
	    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
	    	
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Wechat gets share type 4 with its text unchanged, and WechatMoments gets type 4
				// with the URL appended to the text. Both Weibo platforms only get the appended
				// URL, and QQ gets type 2 plus the URL. Other platforms keep the default
				// parameters.
				if(platform.getName().equals("Wechat")){//如果是微信，使用高级接口分享
					paramsToShare.setShareType(4);
					paramsToShare.setText(paramsToShare.getText());
				}else if(platform.getName().equals("WechatMoments")){
					paramsToShare.setShareType(4);
					paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
				}else if(platform.getName().equals("TencentWeibo")){
					paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
				}else if(platform.getName().equals("SinaWeibo")){
					paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
				}else if(platform.getName().equals("QQ")){
					paramsToShare.setShareType(2);
					paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
				}
				
			}
		});
		// The custom entry uses the ic_share icon for both logo states, with the
		// bottom_button_group_3 label.
		if (addCustomePlatform) {
			Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
			// 自定义一个平台，将分享内容传递到社区的发布页面
			String label = context.getResources().getString(R.string.bottom_button_group_3);
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到社区发布页面
					Intent intent = new Intent(context, PublishedActivity.class);
					// The extras mirror the share: the same image path, and the same
					// default-content fallback for empty text.
					intent.putExtra("file", imagePathToShare);
					intent.putExtra("text", TextUtils.isEmpty(shareContent)? context.getResources().getString(R.string.share_default_content):shareContent);

					context.startActivity(intent);
					
				}
			};
			
			
			oks.setCustomerLogo(iconBitmap, iconBitmap, label, listener);
		}
		
		// 启动分享GUI
		oks.show(context, false);
	}

}
