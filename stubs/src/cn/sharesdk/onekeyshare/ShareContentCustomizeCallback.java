/*
 * Stand-in for ShareSDK's onekeyshare ShareContentCustomizeCallback (cn.sharesdk.onekeyshare), written from this
 * app's calls only.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
