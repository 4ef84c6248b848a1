/*
 * Switches between two child fragments, courses now live and courses starting soon, that are
 * stacked in one container. Both children are added once under fixed tags; on a recreated view
 * they are found again through the child fragment manager instead of being added a second time.
 * Each tab tap first resets both tab headers to the default style, then highlights the tapped one,
 * shows its fragment and hides the other. The live tab's fragment is shown first.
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

/**
 * 公开课所有直播课程
 */
public class FreeLiveFragment extends BaseFragment {
    private View inflate;
    private LinearLayout broadcast_live_linear,soon_start_linear;
    private ImageView broadcast_live_image,soon_start_image;
    private TextView broadcast_live_text,soon_start_text;
    /**
     * Both children belong to the child fragment manager under the tags "freeBroadcastLive" and
     * "freeSoonStart".
     */
    private FreeBroadcastLiveFragment freebroadcastLiveFragment;
    private FreeSoonStartFragment freesoonStartFragment;
    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_free_live, container, false);
        return inflate;
    }

    @Override
    public void initView() {
        broadcast_live_linear = (LinearLayout) inflate.findViewById(R.id.broadcast_live_linear);
        soon_start_linear = (LinearLayout) inflate.findViewById(R.id.soon_start_linear);
        broadcast_live_image = (ImageView) inflate.findViewById(R.id.broadcast_live_image);
        soon_start_image = (ImageView) inflate.findViewById(R.id.soon_start_image);
        broadcast_live_text = (TextView) inflate.findViewById(R.id.broadcast_live_text);
        soon_start_text = (TextView) inflate.findViewById(R.id.soon_start_text);
        // A recreated view finds the children that the child fragment manager kept.
        freebroadcastLiveFragment = (FreeBroadcastLiveFragment) getChildFragmentManager().findFragmentByTag("freeBroadcastLive");
        freesoonStartFragment = (FreeSoonStartFragment) getChildFragmentManager().findFragmentByTag("freeSoonStart");
        // Only the first tag is checked, because the two children are always created and added
        // together.
        if (freebroadcastLiveFragment == null) {
            freebroadcastLiveFragment = new FreeBroadcastLiveFragment();
            freesoonStartFragment = new FreeSoonStartFragment();

            // Both children go into the same container; the show and hide calls decide which one
            // is visible.
            getChildFragmentManager().beginTransaction().add(R.id.live_today_fragmentLayout, freebroadcastLiveFragment, "freeBroadcastLive").commit();
            getChildFragmentManager().beginTransaction().add(R.id.live_today_fragmentLayout, freesoonStartFragment, "freeSoonStart").commit();
        }
        // Whether the children are new or restored, the live tab's fragment is visible when the
        // view is built.
        getChildFragmentManager().beginTransaction().show((freebroadcastLiveFragment)).hide(freesoonStartFragment).commit();

    }

    @Override
    public void addOnClick() {
        broadcast_live_linear.setOnClickListener(this);
        soon_start_linear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.broadcast_live_linear://直播
                // Resetting first clears the highlight from whichever tab was selected before the
                // tapped tab is styled.
                setLiveTodayLayout();
                broadcast_live_linear.setBackgroundResource(R.color.White);
                broadcast_live_image.setBackgroundResource(R.drawable.being_selected);
                broadcast_live_text.setTextColor(getResources().getColor(R.color.color_698AA7));
                getChildFragmentManager().beginTransaction().show(freebroadcastLiveFragment).hide(freesoonStartFragment).commit();
                break;

            case R.id.soon_start_linear://即将开始
                // Same order as the live tab: reset both headers, highlight this one, then swap
                // the visible fragment.
                setLiveTodayLayout();
                soon_start_linear.setBackgroundResource(R.color.White);
                soon_start_image.setBackgroundResource(R.drawable.soon_start_selected);
                soon_start_text.setTextColor(getResources().getColor(R.color.color_698AA7));
                getChildFragmentManager().beginTransaction().show(freesoonStartFragment).hide(freebroadcastLiveFragment).commit();
                break;
        }

    }
    /** 将标题全部改为默认样式 */
    public void setLiveTodayLayout(){
        // The grey background, plain icons and dark text mark an unselected tab; the white
        // background and selected icon mark the active one.
        broadcast_live_linear.setBackgroundResource(R.color.color_dee3ea);
        soon_start_linear.setBackgroundResource(R.color.color_dee3ea);
        broadcast_live_image.setBackgroundResource(R.drawable.being);
        soon_start_image.setBackgroundResource(R.drawable.soon_start_image);
        broadcast_live_text.setTextColor(getResources().getColor(R.color.color_313439));
        soon_start_text.setTextColor(getResources().getColor(R.color.color_313439));
    }
}
