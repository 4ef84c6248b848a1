/*
 * Today's live tab, which switches between two child fragments, broadcast live and soon start,
 * stacked in R.id.live_today_fragmentLayout. Switching uses show and hide, so both children keep
 * their state. initView finds both children by tag or creates them, and then shows broadcast live
 * first. Each click first resets both headers through setLiveTodayLayout and then styles the
 * clicked header with a white background, its selected drawable and color_698AA7 text.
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

public class LiveTodayFragment extends BaseFragment{

	private View inflate;
	private ImageView broadcast_live_image,soon_start_image;
	private TextView broadcast_live_text,soon_start_text;
	private LinearLayout broadcast_live_linear,soon_start_linear;
	private BroadcastLiveFragment broadcastLiveFragment;
	private SoonStartFragment soonStartFragment;

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflate = inflater.inflate(R.layout.fragment_live_today, container, false);
		return inflate;
	}

	@Override
	public void initView() {
		broadcast_live_linear = (LinearLayout) inflate.findViewById(R.id.broadcast_live_linear);
		soon_start_linear = (LinearLayout) inflate.findViewById(R.id.soon_start_linear);
		broadcast_live_image = (ImageView) inflate.findViewById(R.id.broadcast_live_image);
		soon_start_image = (ImageView) inflate.findViewById(R.id.soon_start_image);
		broadcast_live_text = (TextView)inflate.findViewById(R.id.broadcast_live_text);
		soon_start_text = (TextView)inflate.findViewById(R.id.soon_start_text);
		// A recreated view finds the child fragments that the child fragment manager kept.
		broadcastLiveFragment = (BroadcastLiveFragment) getChildFragmentManager().findFragmentByTag("broadcastLive");
		soonStartFragment = (SoonStartFragment) getChildFragmentManager().findFragmentByTag("soonStart");
		// Both children are added together, so the missing broadcast tag alone means neither child
		// exists yet.
		if (broadcastLiveFragment == null) {
			broadcastLiveFragment = new BroadcastLiveFragment();
			soonStartFragment = new SoonStartFragment();
			// These tags match the findFragmentByTag lookups above, so a recreated view reuses the
			// existing children instead of adding them again.
			getChildFragmentManager().beginTransaction().add(R.id.live_today_fragmentLayout, broadcastLiveFragment, "broadcastLive").commit();
			getChildFragmentManager().beginTransaction().add(R.id.live_today_fragmentLayout, soonStartFragment, "soonStart").commit();
		}
		// Runs on both the reuse path and the create path, so broadcast live is always the visible
		// child after initView.
		getChildFragmentManager().beginTransaction().show(broadcastLiveFragment).hide(soonStartFragment).commit();
	}

	@Override
	public void addOnClick() {
		broadcast_live_linear.setOnClickListener(this);
		soon_start_linear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.broadcast_live_linear:
			// The reset comes first, because setLiveTodayLayout restyles both headers, including
			// the one being selected.
			setLiveTodayLayout();
			broadcast_live_linear.setBackgroundResource(R.color.White);
			broadcast_live_image.setBackgroundResource(R.drawable.being_selected);
			broadcast_live_text.setTextColor(getResources().getColor(R.color.color_698AA7));
			getChildFragmentManager().beginTransaction().show(broadcastLiveFragment).hide(soonStartFragment).commit();
			break;
		case R.id.soon_start_linear:
			setLiveTodayLayout();
			soon_start_linear.setBackgroundResource(R.color.White);
			soon_start_image.setBackgroundResource(R.drawable.soon_start_selected);
			soon_start_text.setTextColor(getResources().getColor(R.color.color_698AA7));
			getChildFragmentManager().beginTransaction().show(soonStartFragment).hide(broadcastLiveFragment).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Unselected style for both headers: background color_dee3ea, plain drawables and text
	 * color_313439.
	 */
	public void setLiveTodayLayout() {
		broadcast_live_linear.setBackgroundResource(R.color.color_dee3ea);
		soon_start_linear.setBackgroundResource(R.color.color_dee3ea);
		broadcast_live_image.setBackgroundResource(R.drawable.being);
		soon_start_image.setBackgroundResource(R.drawable.soon_start_image);
		broadcast_live_text.setTextColor(getResources().getColor(R.color.color_313439));
		soon_start_text.setTextColor(getResources().getColor(R.color.color_313439));
	}

}
