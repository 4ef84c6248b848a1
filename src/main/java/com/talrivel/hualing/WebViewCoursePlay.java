/*
 * Shows a lesson page in a WebView, with the course name from the intent as the title and a back
 * button that closes the screen.
 */
package com.talrivel.hualing;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivel.application.BaseActivity;
import com.talrivel.utils.Address;

/** 图文加声音课时的播放页 */
public class WebViewCoursePlay extends BaseActivity {
	private LinearLayout back_layout;
	private TextView title_text;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web_view_course_play);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getIntent().getStringExtra("courseName"));
		webView = (WebView) findViewById(R.id.webView);
		// kpointId and userId go into the query string, each 0 when the extra is absent; for
		// example 7 and 3 give ATLAS_PLAY?kpointId=7&userId=3.
		webView.loadUrl(Address.ATLAS_PLAY + "?kpointId=" + getIntent().getIntExtra("kpointId", 0) + "&userId="
				+ getIntent().getIntExtra("userId", 0));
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
