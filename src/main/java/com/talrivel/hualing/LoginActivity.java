/*
 * Sends the entered account and password to the login endpoint, showing a progress dialog until
 * the request ends. Every non-empty reply has its message shown. On success, the user id is saved
 * to a private preferences file named "userId" and the screen closes. On failure the user stays
 * and can retry. A network failure only closes the dialog, with no message.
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

/** 登录 */
public class LoginActivity extends BaseActivity {
	private LinearLayout back_layout;
	private TextView title_text, login_btn;
	private EditText account, password;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		progressDialog = new ProgressDialog(this);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("登录");
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		login_btn = (TextView) findViewById(R.id.login_btn);
	}

	@Override
	public void addOnClick() {
		back_layout.setOnClickListener(this);
		login_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.login_btn:
			// The account is trimmed but the password is not, so spaces in the password are sent
			// as typed. Neither field is checked for emptiness first.
			login(account.getText().toString().trim(), password.getText().toString());
			break;
		}
	}

	/** 登录成功后保存用户id */
	private void login(String accountText, String passwordText) {
		RequestParams params = new RequestParams();
		params.put("account", accountText);
		params.put("password", passwordText);
		// Each tap starts a new request, and nothing stops repeated taps while one is in flight.
		new AsyncHttpClient().post(Address.LOGIN, params, new TextHttpResponseHandler() {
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
				// The server's message is shown whether the login succeeded or failed.
				ConstantUtils.showMsg(LoginActivity.this, publicEntity.getMessage());
				if (publicEntity.isSuccess()) {
					// Mode 0 is private mode. commit writes synchronously, so the id is stored
					// before finish returns control to the previous screen.
					getSharedPreferences("userId", 0).edit().putInt("userId", publicEntity.getEntity().getUserId())
							.commit();
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				HttpUtils.exitProgressDialog(progressDialog);
			}
		});
	}
}
