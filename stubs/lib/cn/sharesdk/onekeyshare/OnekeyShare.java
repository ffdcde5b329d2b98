/*
 * Stand-in for ShareSDK's OnekeyShare (the share sheet): show shares nothing; it keeps the text
 * and the picture it was handed, for a test to read (getLastShown() gives the last one shown).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	private static OnekeyShare lastShown;

	private String text;
	private String imagePath;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		lastShown = this;
	}

	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public String getText() {
		return text;
	}

	public String getImagePath() {
		return imagePath;
	}
}
