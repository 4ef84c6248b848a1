/*
 * Gives every screen one creation path that runs initView and then addOnClick once the framework
 * activity is set up. It also supplies empty click and item-click handlers, so subclasses override
 * only the ones they register.
 */
package com.talrivel.application;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

/**
 * 所有界面的基类：子类在 super.onCreate 之前 setContentView，这里再依次调用 initView 和 addOnClick
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs before addOnClick so that the views are found before listeners are
		// attached to them.
		initView();
		addOnClick();
	}

	/** 初始化控件 */
	public abstract void initView();

	/** 添加点击事件 */
	public abstract void addOnClick();

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
