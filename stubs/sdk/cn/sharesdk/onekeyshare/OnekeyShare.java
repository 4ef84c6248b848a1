package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in of ShareSDK's one-key share (a sharing service; no registry serves it): it keeps what it
 * is given, and show() tells in a Toast the title and URL that would be shared.
 */
public class OnekeyShare {
	private String title, titleUrl, text, imagePath, url, comment, site, siteUrl, imageUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Only shows a Toast of the title and URL; ShareSDK's show() opens a share panel.
	 */
	public void show(Context context) {
		Toast.makeText(context, "分享：" + title + " " + url, Toast.LENGTH_LONG).show();
	}
}
