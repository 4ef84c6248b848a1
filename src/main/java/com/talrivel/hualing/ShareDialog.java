/*
 * Dialog that shows a course name and, when the share button is tapped, opens the ShareSDK one-key
 * share panel filled with that course's share link, name and logo. The views are looked up in
 * onCreate, so setEntityCourse needs the dialog to have been created first, because it writes to
 * share_name.
 */
package com.talrivel.hualing;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivel.entity.EntityCourse;
import com.talrivel.utils.Address;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** 分享课程的对话框 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private EntityCourse course;
	private TextView share_name;

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		share_name = (TextView) findViewById(R.id.share_name);
		findViewById(R.id.share_btn).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	/** 设置要分享的课程 */
	public void setEntityCourse(EntityCourse course, boolean isCourse, boolean isLive, boolean isArticle) {
		this.course = course;
		share_name.setText(course.getName());
	}

	@Override
	public void onClick(View v) {
		// Without a course set, the share button only closes the dialog, the same as cancel.
		if (v.getId() == R.id.share_btn && course != null) {
			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setTitle(course.getName());
			// The link is COURSE_SHARE followed by the course id, so course id 12 gives
			// HOST/course/share/12.
			oks.setTitleUrl(Address.COURSE_SHARE + course.getId());
			oks.setText(course.getName() + "\n" + Address.COURSE_SHARE + course.getId());
			oks.setImagePath(Address.IMAGE_NET + course.getMobileLogo());
			oks.setUrl(Address.COURSE_SHARE + course.getId());
			oks.setComment(course.getName());
			oks.setSite(course.getName());
			oks.setSiteUrl(Address.IMAGE_NET + course.getMobileLogo());
			oks.setImageUrl(Address.IMAGE_NET + course.getMobileLogo());
			oks.show(context);
		}
		// Every click, share or cancel, closes the dialog; the share panel is shown from the
		// stored context, so it does not depend on the dialog staying open.
		dismiss();
	}
}
