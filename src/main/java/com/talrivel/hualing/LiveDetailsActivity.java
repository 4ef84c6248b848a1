/*
 * Shows the name, teacher, time and image of one live course. The course id arrives as an intent
 * extra. During initView it posts that id to the course-details endpoint and shows a progress
 * dialog until a reply or failure arrives. A successful reply fills the views. An unsuccessful one
 * puts the server's message in the name field. The back control closes the screen.
 */
package com.talrivel.hualing;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivel.application.BaseActivity;
import com.talrivel.entity.EntityCourse;
import com.talrivel.entity.PublicEntity;
import com.talrivel.utils.Address;
import com.talrivel.utils.HttpUtils;

import org.apache.http.Header;

/** 直播详情 */
public class LiveDetailsActivity extends BaseActivity {
	private LinearLayout back_layout;
	private TextView title_text, name, teacher, time;
	private ImageView live_image;
	private ProgressDialog progressDialog;
	private int courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_live_details);
		// The id must be read before super.onCreate, because the base class calls initView from
		// there and initView sends the request with this id. A missing extra gives 0.
		courseId = getIntent().getIntExtra("courseId", 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// Created before the request starts, because the handler's onStart shows this dialog.
		progressDialog = new ProgressDialog(this);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("直播详情");
		name = (TextView) findViewById(R.id.name);
		teacher = (TextView) findViewById(R.id.teacher);
		time = (TextView) findViewById(R.id.time);
		live_image = (ImageView) findViewById(R.id.live_image);
		getCourseDetails();
	}

	/** 获取直播课程详情 */
	private void getCourseDetails() {
		RequestParams params = new RequestParams();
		params.put("courseId", courseId);
		new AsyncHttpClient().post(Address.COURSE_DETAILS, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				HttpUtils.showProgressDialog(progressDialog);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The dialog is closed before the empty check, so it also closes when the body is
				// empty.
				HttpUtils.exitProgressDialog(progressDialog);
				if (TextUtils.isEmpty(responseString)) {
					return;
				}
				PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
				// Throws if a successful reply carries no course.
				if (publicEntity.isSuccess()) {
					EntityCourse course = publicEntity.getEntity().getCourse();
					name.setText(course.getName());
					teacher.setText(course.getTeacherName());
					time.setText(course.getTime());
					// The image URL is the image host joined to the logo path. ImageLoader was
					// initialised in the application class.
					ImageLoader.getInstance().displayImage(Address.IMAGE_NET + course.getLogo(), live_image,
							HttpUtils.getDisPlay());
				} else {
					// On a server-side failure, the message takes the place of the course name.
					name.setText(publicEntity.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network failure only closes the dialog, so every field stays blank.
				HttpUtils.exitProgressDialog(progressDialog);
			}
		});
	}

	@Override
	public void addOnClick() {
		back_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		}
	}
}
