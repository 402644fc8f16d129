/*
 * Opens the installer for a finished download when its id matches the one saved under
 * "apk_download_id"; other completions are ignored.
 */
package com.zaltarex.growup;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaltarex.growup.util.PreferencesUtils;

public class ApkUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {// 获得下载服务的广播
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			try {
				long download_old_id = PreferencesUtils.getLong(context, "apk_download_id");

				long download_new_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// A missing id extra yields -1. The matched file is opened as a package archive,
				// with a new-task flag because a receiver has no activity, and with read
				// permission on its Uri.
				if (download_new_id == download_old_id) {
					DownloadManager dMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri uri = dMgr.getUriForDownloadedFile(download_new_id);
					i.setDataAndType(uri, "application/vnd.android.package-archive");  
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(i);  
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
