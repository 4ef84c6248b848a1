/*
 * Loads a paged list of courses from listAddress and shows them in an XListView. Each page is
 * fetched by a POST with "page.currentPage", and its courses are appended to liveCourseList.
 * initView requests page 1; pull-to-refresh and a tap on the empty view clear the list and start
 * again from page 1, while load-more asks for page + 1. The page field moves forward only when a
 * successful response arrives, and load-more is switched off once that page reaches the reported
 * total. Tapping a row opens LiveDetailsActivity with that course's id.
 */
package com.talrivel.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrivel.adapter.SoonStartAdapter;
import com.talrivel.application.BaseFragment;
import com.talrivel.entity.EntityCourse;
import com.talrivel.entity.PageEntity;
import com.talrivel.entity.PublicEntity;
import com.talrivel.hualing.LiveDetailsActivity;
import com.talrivel.hualing.R;
import com.talrivel.utils.Address;
import com.talrivel.utils.HttpUtils;
import com.talrivel.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FreeSoonStartFragment extends BaseFragment implements XListView.IXListViewListener {

    private View inflate;
    private TextView empty_view;
    private ProgressDialog progressDialog;
    private AsyncHttpClient httpClient;
    /**
     * Number of the last page applied to the list. It is 1 before any response, so initView and
     * each reset ask for page 1.
     */
    private int page = 1;
    private XListView broadcast_live_listView;
    /**
     * Courses from every page loaded since the last reset, in arrival order; the adapter and
     * onItemClick both index into this list.
     */
    private List<EntityCourse> liveCourseList;
    private SoonStartAdapter adapter;
    /** 列表地址，由子类设定 */
    protected String listAddress = Address.LIVE_COURSE_LIST_FREE_SOON;

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_soon_start, container, false);
        return inflate;
    }

    @Override
    public void initView() {
        // The client, the views and the list must all exist before getLiveCourse runs, because its
        // callbacks use every one of them.
        progressDialog = new ProgressDialog(getActivity());
        httpClient = new AsyncHttpClient();
        broadcast_live_listView = (XListView) inflate.findViewById(R.id.broadcast_live_listView);
        empty_view = (TextView) inflate.findViewById(R.id.empty_view);
        broadcast_live_listView.setPullLoadEnable(true);
        broadcast_live_listView.setXListViewListener(this);
        liveCourseList = new ArrayList<>();
        getLiveCourse(page);
    }

    /**
     * The parameter shadows the page field. The field takes its value only inside onSuccess, after
     * the server reports success.
     */
    private void getLiveCourse(final int page) {
        RequestParams params = new RequestParams();
        params.put("page.currentPage", page);
        Log.i("wulala", listAddress + "?" + params);
        httpClient.post(listAddress, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                HttpUtils.showProgressDialog(progressDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                HttpUtils.exitProgressDialog(progressDialog);
                // Both pull indicators are stopped on every successful HTTP reply, even an empty
                // one, so neither stays spinning.
                broadcast_live_listView.stopRefresh();
                broadcast_live_listView.stopLoadMore();
                // An empty body changes nothing: the list, page and empty view stay as they were.
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        PublicEntity pe = JSON.parseObject(responseString, PublicEntity.class);
                        // When the server reports no success, the page is not advanced, so the
                        // same page can be requested again.
                        if (pe.isSuccess()) {
                            FreeSoonStartFragment.this.page = page;
                            PageEntity pageEntity = pe.getEntity().getPage();
                            // Example: with totalPageSize 3, loading page 3 turns load-more off. A
                            // total of 0 or 1 turns it off on page 1.
                            if (page >= pageEntity.getTotalPageSize()) {
                                broadcast_live_listView.setPullLoadEnable(false);
                            }

                            List<EntityCourse> templiveCourseList = pe.getEntity().getLiveCourseList();
                            // A null course list adds nothing, but the adapter is still rebuilt
                            // below, so an empty list shows empty_view.
                            if (templiveCourseList != null && templiveCourseList.size() >= 0) {
                                for (int i = 0; i < templiveCourseList.size(); i++) {
                                    liveCourseList.add(templiveCourseList.get(i));
                                }
                            }
                            // A new adapter is built over the whole accumulated list after each
                            // page, not just over the new rows.
                            adapter = new SoonStartAdapter(liveCourseList, getActivity());
                            broadcast_live_listView.setAdapter(adapter);
                            broadcast_live_listView.setEmptyView(empty_view);
                        }
                    } catch (Exception e) {
                        broadcast_live_listView.setEmptyView(empty_view);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
                // On a network or HTTP failure, the rows already loaded stay and the page counter
                // is not touched.
                broadcast_live_listView.setEmptyView(empty_view);
                broadcast_live_listView.stopRefresh();
                broadcast_live_listView.stopLoadMore();
            }
        });
    }

    @Override
    public void addOnClick() {
        empty_view.setOnClickListener(this);
        broadcast_live_listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        super.onItemClick(arg0, arg1, arg2, arg3);
        Intent intent = new Intent();
        intent.setClass(getActivity(), LiveDetailsActivity.class);
        // list positions are offset by the XListView header
        intent.putExtra("courseId", liveCourseList.get(arg2-1).getId());
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.empty_view:
                // This is the same reset as onRefresh, so a tap on the empty view reloads from the
                // first page.
                page = 1;
                broadcast_live_listView.setPullLoadEnable(true);
                liveCourseList.clear();
                getLiveCourse(page);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is turned back on because reaching the last page may have switched it off
        // earlier.
        page = 1;
        broadcast_live_listView.setPullLoadEnable(true);
        liveCourseList.clear();
        getLiveCourse(page);
    }

    @Override
    public void onLoadMore() {
        // The page counter moves on only when the next page arrives, so a failed page is asked for
        // again.
        getLiveCourse(page + 1);
    }

}
