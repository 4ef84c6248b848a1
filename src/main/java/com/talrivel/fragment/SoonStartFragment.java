/*
 * Reuses the inherited list, pointing it at the address for lives about to start.
 */
package com.talrivel.fragment;

import com.talrivel.utils.Address;

/**
 * 今日直播中即将开始的课程
 */
public class SoonStartFragment extends FreeSoonStartFragment {

    public SoonStartFragment() {
        listAddress = Address.LIVE_COURSE_LIST_SOON;
    }
}
