/*
 * Reuses the inherited live-course list with the ended-live address and sets its isPast flag to
 * true.
 */
package com.talrivel.fragment;

import com.talrivel.utils.Address;

/**
 * 往期直播：已经结束的直播课程
 */
public class ToLiveFragment extends FreeBroadcastLiveFragment {

    public ToLiveFragment() {
        listAddress = Address.LIVE_COURSE_LIST_END;
        isPast = true;
    }
}
