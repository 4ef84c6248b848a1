/*
 * Collects feedback text and a contact detail, posts both as form fields to the OPINION_FEEDBACK
 * endpoint, and reports the server's reply. initView binds the views and creates the progress
 * dialog that the request callbacks show and hide, and addOnClick routes the back and submit taps
 * to onClick. Whenever a non-empty reply arrives its message is shown as a toast, and the screen
 * closes only when the reply reports success, so the user can edit and send again otherwise.
 */
package com.talrivel.hualing;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrivel.application.BaseActivity;
import com.talrivel.entity.PublicEntity;
import com.talrivel.utils.Address;
import com.talrivel.utils.ConstantUtils;
import com.talrivel.utils.HttpUtils;

import org.apache.http.Header;

/** 意见反馈 */
public class OpinionFeedbackActivity extends BaseActivity {
	private LinearLayout back_layout;
	private TextView title_text, submit_btn;
	private EditText content, contact;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_opinion_feedback);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		progressDialog = new ProgressDialog(this);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("意见反馈");
		content = (EditText) findViewById(R.id.content);
		contact = (EditText) findViewById(R.id.contact);
		submit_btn = (TextView) findViewById(R.id.submit_btn);
	}

	@Override
	public void addOnClick() {
		back_layout.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.submit_btn:
			submit();
			break;
		}
	}

	/** 提交反馈内容和联系方式 */
	private void submit() {
		RequestParams params = new RequestParams();
		// Both fields are trimmed and sent without any check, so empty input is posted as empty
		// strings.
		params.put("content", content.getText().toString().trim());
		params.put("contact", contact.getText().toString().trim());
		// A new client is made for each submit; the handler's callbacks come back on the thread
		// that started the request, here the main thread, which is why they can touch the dialog
		// and views directly.
		new AsyncHttpClient().post(Address.OPINION_FEEDBACK, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				HttpUtils.showProgressDialog(progressDialog);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				HttpUtils.exitProgressDialog(progressDialog);
				// An empty body ends the request quietly: no message is shown and the screen stays
				// open.
				if (TextUtils.isEmpty(responseString)) {
					return;
				}
				PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
				ConstantUtils.showMsg(OpinionFeedbackActivity.this, publicEntity.getMessage());
				if (publicEntity.isSuccess()) {
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On a network or HTTP error only the dialog is closed, and nothing is shown to
				// the user.
				HttpUtils.exitProgressDialog(progressDialog);
			}
		});
	}
}
