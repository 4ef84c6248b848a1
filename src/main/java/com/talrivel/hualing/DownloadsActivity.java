/*
 * Hosts two fragments in one container, one for active downloads and one for downloaded classes,
 * and switches between them like tabs using show and hide. The "boolean" intent extra chooses the
 * starting tab. isDownloading and isDownload record which tab is visible and are always opposite.
 * The shared edit label passes edit mode to the visible fragment through setShow. Static flags
 * written by other screens decide whether the label changes to done.
 */
package com.talrivel.hualing;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivel.application.BaseActivityNetwork;
import com.talrivel.fragment.DownloadClassFragment;
import com.talrivel.fragment.DownloadingFragment;

/**我的下载*/
public class DownloadsActivity extends BaseActivityNetwork{
	private LinearLayout back_layout,email_regist;
	private TextView title_text,email_text,download_ing,download_success;
	/**
	 * Static so other screens can set them without a reference to this activity.
	 * DownloadedActivity sets loadSize after building its list.
	 */
	private static boolean loadSize,loadingSize;
	private DownloadClassFragment downloadClassFragment;
	private DownloadingFragment downloading;
	private boolean isShow;
	private boolean isDownloading;
	private boolean isDownload;
	public static void setLoadingSize(boolean loadingSize) {
		DownloadsActivity.loadingSize = loadingSize;
	}
	public static void setLoadSize(boolean loadSize) {
		DownloadsActivity.loadSize = loadSize;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_download);
		getIntentMessage();
		super.onCreate(savedInstanceState);
	}

	/** 获取传递过来的值 */
	public void getIntentMessage() {
		isShow = getIntent().getBooleanExtra("boolean", false);
	}

	@Override
	public void initView() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.download_name);
		email_regist = (LinearLayout) findViewById(R.id.email_regist);
		email_text = (TextView) findViewById(R.id.email_text);
		email_regist.setVisibility(View.VISIBLE);
		email_text.setBackgroundResource(R.drawable.edit_bg);
		email_text.setText(getResources().getString(R.string.edit));
		download_success = (TextView) findViewById(R.id.download_success);
		download_ing = (TextView) findViewById(R.id.download_ing);
		// A recreated activity finds the fragments that its fragment manager restored.
		downloading = (DownloadingFragment) getSupportFragmentManager().findFragmentByTag("downloading");
		downloadClassFragment = (DownloadClassFragment) getSupportFragmentManager().findFragmentByTag("downloadClass");
		// Only the downloading tag is checked, on the assumption that both fragments are restored
		// together. Both go into the same container, so the show and hide calls decide which one
		// is visible.
		if (downloading == null) {
			downloading = new DownloadingFragment();
			downloadClassFragment = new DownloadClassFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.download_fragmentLayout, downloading, "downloading").commit();
			getSupportFragmentManager().beginTransaction().add(R.id.download_fragmentLayout, downloadClassFragment, "downloadClass").commit();
		}
		// The downloaded-classes tab is shown by default. It is replaced right after when isShow
		// is true.
		getSupportFragmentManager().beginTransaction().show(downloadClassFragment).hide(downloading).commit();
		if (isShow) {
			isDownloading=true;
			isDownload = false;
		}else {
			isDownloading=false;
			isDownload = true;
		}
		// Opens on the downloading tab, using the same style and fragment swap as tapping that
		// tab.
		if (isShow) {
			setDownLoadLayout();
			download_ing.setBackgroundResource(R.drawable.details_right);
			download_ing.setTextColor(getResources().getColor(R.color.White));
			getSupportFragmentManager().beginTransaction().show(downloading).hide(downloadClassFragment).commit();
		}
	}

	@Override
	public void addOnClick() {
		back_layout.setOnClickListener(this);
		download_ing.setOnClickListener(this);
		download_success.setOnClickListener(this);
		email_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.download_ing:
			// Switching tabs first resets both tab styles, then highlights one. It tells the
			// fragment being hidden setShow(false) so it leaves edit mode, and puts the label back
			// to edit.
			setDownLoadLayout();
			download_ing.setBackgroundResource(R.drawable.details_right);
			download_ing
					.setTextColor(getResources().getColor(R.color.White));
			getSupportFragmentManager().beginTransaction().show(downloading).hide(downloadClassFragment).commit();
			isDownload = false;
			downloadClassFragment.setShow(isDownload);
			isDownloading=true;
			email_text.setText(getResources().getString(R.string.edit));
			break;
		case R.id.download_success:
			setDownLoadLayout();
			download_success.setBackgroundResource(R.drawable.details_left);
			download_success.setTextColor(getResources().getColor(R.color.White));
			getSupportFragmentManager().beginTransaction().show(downloadClassFragment).hide(downloading).commit();
			isDownload = true;
			isDownloading=false;
			downloading.setShow(isDownloading);
			email_text.setText(getResources().getString(R.string.edit));
			break;
		case R.id.email_text:
			String text = email_text.getText().toString();
			// The label text itself records the mode. The edit branch passes true (the visible
			// tab's flag) to that fragment, but the label becomes done only if the matching static
			// flag says there are items.
			if (getResources().getString(R.string.edit).equals(text)) {// 编辑
				Log.i("lala", "*****"+isDownloading);
				if (isDownloading) {
					downloading.setShow(isDownloading);
					if (loadingSize) {
						email_text.setText(getResources().getString(R.string.edit_success));
					}
				}else {
					if (loadSize) {
						email_text.setText(getResources().getString(R.string.edit_success));
					}
					downloadClassFragment.setShow(isDownload);
				}
			} else {// 完成
				// Done mode negates the visible tab's flag, which is true, so the fragment
				// receives false and leaves edit mode.
				if (isDownloading) {
					downloading.setShow(!isDownloading);
				}else {
					downloadClassFragment.setShow(!isDownload);
				}
				email_text.setText(getResources().getString(R.string.edit));
			}
			break;
		}

	}
	/**
	 * Puts both tabs in the unselected style; each caller then highlights the chosen tab.
	 */
	public void setDownLoadLayout() {
		download_success.setBackgroundResource(R.drawable.details_left_null);
		download_success.setTextColor(getResources().getColor(R.color.Blue));
		download_ing.setBackgroundResource(R.drawable.details_right_null);
		download_ing.setTextColor(getResources().getColor(R.color.Blue));
	}
}
