/*
 * Shows the home screen by placing a LiveListFragment in the main_fragmentLayout container, adding
 * it only when no fragment already occupies that container.
 */
package com.talrivel.hualing;

import android.os.Bundle;

import com.talrivel.application.BaseActivity;
import com.talrivel.fragment.LiveListFragment;

/** 首页：直播列表 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// A recreated activity keeps the list that its fragment manager restored.
		if (getSupportFragmentManager().findFragmentById(R.id.main_fragmentLayout) == null) {
			// add is enough here because the container was just found empty; commit schedules the
			// transaction to run later on the main thread rather than at once.
			getSupportFragmentManager().beginTransaction().add(R.id.main_fragmentLayout, LiveListFragment.getInstance())
					.commit();
		}
	}

	@Override
	public void addOnClick() {
	}
}
