/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), written from this app's calls only: a share target
 * known by its name, and the ShareParams handed to the content customizer.
 */
package cn.sharesdk.framework;

/**
 * In ShareSDK, Platform is abstract and its objects come from ShareSDK.getPlatform; this stub is a
 * plain class built from a name alone.
 */
public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		private String text;
		private String url;
		private String imagePath;
		private int shareType;

		public ShareParams(String text, String url, String imagePath) {
			this.text = text;
			this.url = url;
			this.imagePath = imagePath;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUrl() {
			return url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
