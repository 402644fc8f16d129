/*
 * Asks the server whether a newer app version exists and, if so, offers it in a notice dialog. The
 * dialog's button downloads the APK into the public Downloads folder through Android's
 * DownloadManager. Both checkVersion and getDownloadUrl queue a CheckVersionRequest. Only
 * checkVersion routes the result to showDownDialog; getDownloadUrl hands the raw Version to the
 * caller. The id of each enqueued download is stored in preferences under "apk_download_id".
 */
package com.zaltarex.growup.action;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.Version;
import com.zaltarex.growup.dialog.NoticeDialog;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.request.CheckVersionRequest;
import com.zaltarex.growup.util.PreferencesUtils;

import java.text.DecimalFormat;

public class CheckVersion {

	protected static final String SONG_TAG = CheckVersion.class.getName();
	protected static final boolean SONG_DEBUG = true;

	static DecimalFormat decimalFormat = new DecimalFormat("0.00");
	Context context;

	public CheckVersion(Context context) {
		this.context = context;
	}

	/**
	 * Passes the caller's listener straight through, so no dialog, progress handling or download
	 * happens here.
	 */
	public void getDownloadUrl(Request.ResultListener<Version> listener) {
		CheckVersionRequest load = new CheckVersionRequest(context);

		load.setResultListener(listener);
		RequestManager.add(load);
	}
	
	/**
	 * 非后台检查时展示进度条
	 */
	public void checkVersion(boolean background) {
		CheckVersionRequest checkversion = new CheckVersionRequest(context);
		
		// Only a foreground check attaches a ProgressDialog; the callback dismisses the dialog it
		// receives if it is still showing, and the null check covers background checks.
		if(!background){
		    checkversion.setProgressDialog(new ProgressDialog(context));
		}
		
		checkversion.setResultListener(new Request.ResultListener<Version>() {
			@Override
			public void onResult(ProgressDialog dialog, int errorCode,
					Version result,Object extraData) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// showDownDialog returns early on a null or up-to-date result, so a failed check
				// shows nothing.
				showDownDialog(result);
			}

		});
		RequestManager.add(checkversion);
	}

	private void showDownDialog(Version version) {

		// Nothing is shown when the request returned no Version or when hasNewVersion is false.
		if (version == null || !version.hasNewVersion) {
			return;
		}

		// The message is the checkversion_success string with version.versionCode appended and no
		// separator added.
		String notice = context.getString(R.string.checkversion_success)
				+ version.versionCode;
		NoticeDialog dialog = new NoticeDialog(context,
				context.getString(R.string.checkversion_title), notice);

		dialog.setOnClickListener(new NoticeDialog.OnClickListener() {

			@Override
			public void onClick(String value) {
				// version is captured from the enclosing method; a null downloadUrl makes this
				// click do nothing.
				downloadAPKByDownloadManager(context, version.downloadUrl);
			}

		});

		dialog.setButtonText(context.getString(R.string.checkversion_download));
		dialog.show();
	}
	
	
	
	
	/**
	 * 使用android自带的下载服务下载进行下载
	 * @param context
	 * @param downloadUrl
	 */
	private void downloadAPKByDownloadManager(Context context,String downloadUrl) {

		if (downloadUrl == null) {
			return;
		}

		// Without mounted external storage nothing is enqueued, and a notice explains why instead.
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {

			NoticeDialog dialog = new NoticeDialog(context,
					context.getString(R.string.notice),
					context.getString(R.string.media_unmounted));

			dialog.setButtonText(context.getString(R.string.confirm));
			dialog.show();
			return;
		}

		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(downloadUrl);

		DownloadManager.Request request = new DownloadManager.Request(uri);

		// Every download is given the same file name in the public Downloads directory.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "zaltarex_growth.apk");
		request.setTitle(context.getString(R.string.app_name));
		request.setDescription(context.getString(R.string.downloading_update));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The package-archive MIME type marks the downloaded file as an Android APK.
		request.setMimeType("application/vnd.android.package-archive");

		long downloadId = downloadManager.enqueue(request);
		// The id returned by enqueue is saved; each new download overwrites the id of the previous
		// one.
		PreferencesUtils.putLong(context, "apk_download_id", downloadId);

	}

}
