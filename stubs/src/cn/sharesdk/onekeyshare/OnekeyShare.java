/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare), written from this app's calls only.
 * show() opens a plain chooser (an AlertDialog list) of the platforms registered with ShareSDK, less the hidden
 * ones, plus the custom logo entry if one was set; with a platform preset it shares to it at once. Choosing the
 * custom entry calls its OnClickListener. Sharing to a platform calls the content customizer with the share
 * parameters and then the action listener's onComplete; nothing is sent anywhere.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final List<String> hidden = new ArrayList<String>();
	private String platform;
	private boolean silent;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener actionListener;
	private String customerLabel;
	private View.OnClickListener customerListener;

	public void addHiddenPlatform(String platform) {
		hidden.add(platform);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		params.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		params.put("longitude", longitude);
	}

	/**
	 * The flag is stored and never read, so sharing is the same either way; in ShareSDK's one-key
	 * share, silent sharing skips the editing page.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setActionListener(PlatformActionListener listener) {
		actionListener = listener;
	}

	/** The extra chooser entry: its label, and the listener called when it is picked (the logos are not drawn). */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
		customerLabel = label;
		customerListener = listener;
	}

	public void show(Context context) {
		show(context, false);
	}

	/** The flag is accepted as the app passes it; the chooser is the same either way. */
	public void show(final Context context, boolean flag) {
		if (platform != null) {
			share(platform);
			return;
		}
		final List<String> names = new ArrayList<String>();
		for (String name : ShareSDK.getPlatformNames()) {
			if (!hidden.contains(name))
				names.add(name);
		}
		final int custom = customerListener != null ? names.size() : -1;
		if (custom >= 0)
			names.add(customerLabel);
		new AlertDialog.Builder(context).setItems(names.toArray(new String[names.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == custom)
							customerListener.onClick(new View(context));
						else
							share(names.get(which));
					}
				}).show();
	}

	/**
	 * Only text, url and imagePath reach the ShareParams, so title, site, comment, venue and
	 * location set above are dropped; ShareSDK passes them to the platform. onComplete always
	 * follows with an empty map, and onError and onCancel are never called, whereas ShareSDK
	 * reports whichever outcome the platform gives.
	 */
	private void share(String name) {
		Platform target = new Platform(name);
		Platform.ShareParams sp = new Platform.ShareParams((String) params.get("text"), (String) params.get("url"),
				(String) params.get("imagePath"));
		if (customizeCallback != null)
			customizeCallback.onShare(target, sp);
		if (actionListener != null)
			actionListener.onComplete(target, Platform.ACTION_SHARE, new HashMap<String, Object>());
	}
}
