/*
 * Top-level live screen with three tabs (today, free, to-live), each backed by a child fragment
 * stacked in R.id.download_fragmentLayout. Tabs are switched by showing one child and hiding the
 * other two, so all three stay alive and keep their state. initView reuses children that the child
 * fragment manager already holds, found by tag, or else creates and adds them, and then shows the
 * today tab. onClick first greys every tab header through setLiveListLayout and then highlights
 * the chosen one.
 */
package com.talrivel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivel.application.BaseFragment;
import com.talrivel.hualing.R;

public class LiveListFragment extends BaseFragment{

	private View inflate;
	private ImageView live_today_image,free_live_image,to_live_image;
	private TextView live_today_text,free_live_text,to_live_text;
	private LinearLayout live_today_linear,free_live_linear,to_live_linear;
	private LiveTodayFragment liveTodayFragment;
	private FreeLiveFragment freeLiveFragment;
	private ToLiveFragment toLiveFragment;
	/**
	 * Created lazily by getInstance and held in a static field, so every caller gets the same
	 * object.
	 */
	private static LiveListFragment liveListFragment;

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflate = inflater.inflate(R.layout.fragment_live_list, container, false);
		return inflate;
	}

	/**
	 * The first call creates the instance, and each later call returns that same one.
	 */
	public static LiveListFragment getInstance() {
		if (liveListFragment == null) {
			liveListFragment = new LiveListFragment();
		}
		return liveListFragment;
	}

	@Override
	public void initView() {
		live_today_linear = (LinearLayout) inflate.findViewById(R.id.live_today_linear);
		free_live_linear = (LinearLayout) inflate.findViewById(R.id.free_live_linear);
		to_live_linear = (LinearLayout) inflate.findViewById(R.id.to_live_linear);
		live_today_image = (ImageView) inflate.findViewById(R.id.live_today_image);
		free_live_image = (ImageView) inflate.findViewById(R.id.free_live_image);
		to_live_image = (ImageView) inflate.findViewById(R.id.to_live_image);
		live_today_text = (TextView)inflate.findViewById(R.id.live_today_text);
		free_live_text = (TextView)inflate.findViewById(R.id.free_live_text);
		to_live_text = (TextView)inflate.findViewById(R.id.to_live_text);
		// A recreated view finds the tab fragments that the child fragment manager kept.
		liveTodayFragment = (LiveTodayFragment) getChildFragmentManager().findFragmentByTag("liveToday");
		freeLiveFragment = (FreeLiveFragment) getChildFragmentManager().findFragmentByTag("freeLive");
		toLiveFragment = (ToLiveFragment) getChildFragmentManager().findFragmentByTag("toLive");
		// All three children are always added together, so checking only the first tag stands for
		// all three.
		if (liveTodayFragment == null) {
			liveTodayFragment = new LiveTodayFragment();
			freeLiveFragment = new FreeLiveFragment();
			toLiveFragment = new ToLiveFragment();
			// Each add uses the tag that findFragmentByTag looks up above. That is what lets a
			// recreated view find these children instead of adding copies.
			getChildFragmentManager().beginTransaction().add(R.id.download_fragmentLayout, liveTodayFragment, "liveToday").commit();
			getChildFragmentManager().beginTransaction().add(R.id.download_fragmentLayout, freeLiveFragment, "freeLive").commit();
			getChildFragmentManager().beginTransaction().add(R.id.download_fragmentLayout, toLiveFragment, "toLive").commit();
		}
		// This runs on both paths, so the today tab is the one showing after every initView.
		getChildFragmentManager().beginTransaction().show(liveTodayFragment).hide(freeLiveFragment).hide(toLiveFragment).commit();
	}

	@Override
	public void addOnClick() {
		live_today_linear.setOnClickListener(this);
		free_live_linear.setOnClickListener(this);
		to_live_linear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.live_today_linear:
			// The reset must come before the highlight, because setLiveListLayout greys all three
			// headers, including the one just picked.
			setLiveListLayout();
			live_today_text.setTextColor(getResources().getColor(R.color.White));
			live_today_image.setVisibility(View.VISIBLE);
			getChildFragmentManager().beginTransaction().show(liveTodayFragment).hide(freeLiveFragment).hide(toLiveFragment).commit();
			break;
		case R.id.free_live_linear:
			setLiveListLayout();
			free_live_text.setTextColor(getResources().getColor(R.color.White));
			free_live_image.setVisibility(View.VISIBLE);
			getChildFragmentManager().beginTransaction().show(freeLiveFragment).hide(liveTodayFragment).hide(toLiveFragment).commit();
			break;
			
		case R.id.to_live_linear:
			setLiveListLayout();
			to_live_text.setTextColor(getResources().getColor(R.color.White));
			to_live_image.setVisibility(View.VISIBLE);
			getChildFragmentManager().beginTransaction().show(toLiveFragment).hide(liveTodayFragment).hide(freeLiveFragment).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts every tab header in its unselected look: text in color_80 and indicator image hidden.
	 * Callers then mark a single tab as selected.
	 */
	public void setLiveListLayout() {
		live_today_text.setTextColor(getResources().getColor(R.color.color_80));
		free_live_text.setTextColor(getResources().getColor(R.color.color_80));
		to_live_text.setTextColor(getResources().getColor(R.color.color_80));
		live_today_image.setVisibility(View.GONE);
		free_live_image.setVisibility(View.GONE);
		to_live_image.setVisibility(View.GONE);
	}

}
