/*
 * Gives every fragment the same creation order: the subclass inflates and keeps its layout, then
 * looks up its views, then attaches listeners. The inflated view is then handed to the framework.
 * Empty click and item-click handlers let subclasses override only the ones they use.
 */
package com.talrivel.application;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * 所有Fragment的基类：解析布局后依次调用 initView 和 addOnClick
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses keep this view in a field, because the lookups that follow need it.
		View view = getLayoutView(inflater, container, savedInstanceState);
		// This runs before the view is returned, so getView() would still be null here. Lookups
		// must go through the view the subclass kept.
		initView();
		addOnClick();
		return view;
	}

	/** 解析布局 */
	public abstract View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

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
