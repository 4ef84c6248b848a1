/*
 * Reuses the inherited live-course list, pointing it at the address for lives in progress.
 */
package com.talrivel.fragment;

import com.talrivel.utils.Address;

/**
 * 今日直播中正在直播的课程
 */
public class BroadcastLiveFragment extends FreeBroadcastLiveFragment {

    public BroadcastLiveFragment() {
        listAddress = Address.LIVE_COURSE_LIST_UNDERWAY;
    }
}
