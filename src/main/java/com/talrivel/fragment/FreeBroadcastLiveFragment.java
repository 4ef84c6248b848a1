/*
 * Loads live courses page by page with a POST to listAddress and shows them in a pull-to-refresh
 * XListView; subclasses change the list address and the adapter's ended flag. Refresh and a tap on
 * the empty view clear the list and request page 1, while load-more requests the page after the
 * last one that succeeded. Each successful response appends its courses to liveCourseList, records
 * the page number, and turns load-more off once the page number reaches the reported total page
 * count. Tapping a row opens LiveDetailsActivity for that course's id.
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
import com.talrivel.adapter.BroadcastLiveAdapter;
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

/**
 * 直播课程中正在直播课程
 */
public class FreeBroadcastLiveFragment extends BaseFragment implements XListView.IXListViewListener{
    private View inflate;
    private TextView empty_view;
    private BroadcastLiveAdapter adapter;
    private AsyncHttpClient httpClient;
    private XListView broadcast_live_listView;
    private ProgressDialog progressDialog;
    /**
     * The last page that loaded successfully. It starts at 1 and is reset to 1 on refresh.
     */
    private int page = 1;
    private List<EntityCourse> liveCourseList;
    /** 列表地址和适配器的已结束标记，由子类设定 */
    protected String listAddress = Address.LIVE_COURSE_LIST_FREE_UNDERWAY;
    protected boolean isPast = false;
    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_broadcast_live, container, false);
        return inflate;
    }

    @Override
    public void initView() {
        progressDialog = new ProgressDialog(getActivity());
        httpClient = new AsyncHttpClient();
        broadcast_live_listView = (XListView) inflate.findViewById(R.id.broadcast_live_listView);
        empty_view = (TextView) inflate.findViewById(R.id.empty_view);
        liveCourseList = new ArrayList<EntityCourse>();
        // Load-more stays on until a response shows that the last page has been reached.
        broadcast_live_listView.setPullLoadEnable(true);
        broadcast_live_listView.setXListViewListener(this);
        getLiveCourse(page);
    }
    /**
     * The parameter shadows the field and is final so that the callback can store it once the
     * request succeeds.
     */
    private void getLiveCourse(final int page){
        RequestParams params = new RequestParams();
        params.put("page.currentPage", page);
        Log.i("lala",listAddress+ "?" + params);
        httpClient.post(listAddress, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                HttpUtils.showProgressDialog(progressDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                HttpUtils.exitProgressDialog(progressDialog);
                // Both indicators are stopped, since either a refresh or a load-more may have sent
                // the request.
                broadcast_live_listView.stopRefresh();
                broadcast_live_listView.stopLoadMore();
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                        if (publicEntity.isSuccess()) {
                            // For example, loading page 2 when getTotalPageSize() is 2 stores page
                            // 2 and, since 2 >= 2, turns load-more off.
                            FreeBroadcastLiveFragment.this.page = page;
                            PageEntity pageEntity = publicEntity.getEntity().getPage();
                            if (page >= pageEntity.getTotalPageSize()) {
                                broadcast_live_listView.setPullLoadEnable(false);
                            }
                            List<EntityCourse> templiveCourseList = publicEntity.getEntity().getLiveCourseList();
                            // A null course list adds nothing, but the page number is still
                            // recorded.
                            if(templiveCourseList!=null&&templiveCourseList.size()>=0){
                                for(int i = 0;i<templiveCourseList.size();i++){
                                    liveCourseList.add(templiveCourseList.get(i));
                                }
                            }
                            // A new adapter is built over the whole accumulated list on every
                            // successful page.
                            adapter = new BroadcastLiveAdapter(liveCourseList,getActivity(),isPast);
                            broadcast_live_listView.setAdapter(adapter);
                            broadcast_live_listView.setEmptyView(empty_view);
                        }
                    } catch (Exception e) {
                        // A response that fails to parse leaves the list unchanged and falls back
                        // to the empty view.
                        broadcast_live_listView.setEmptyView(empty_view);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
                // A failed request keeps any courses already loaded and only attaches the empty
                // view.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Intent intent = new Intent();
        intent.setClass(getActivity(), LiveDetailsActivity.class);
        // Positions run one ahead of liveCourseList, so position 1 opens the first course.
        intent.putExtra("courseId",liveCourseList.get(position - 1).getId());
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.empty_view:
                // A tap on the empty view retries from the first page, with the same reset as
                // onRefresh.
                page = 1;
                broadcast_live_listView.setPullLoadEnable(true);
                liveCourseList.clear();
                getLiveCourse(page);
                break;
        }
    }

    /** 刷新数据 */
    @Override
    public void onRefresh() {
        page = 1;
        // Load-more is turned back on, because the last-page check may have switched it off
        // earlier.
        broadcast_live_listView.setPullLoadEnable(true);
        liveCourseList.clear();
        getLiveCourse(page);
    }

    /** 实现加载数据 */
    @Override
    public void onLoadMore() {
        // The page counter moves on only when the next page arrives, so a failed page is asked for
        // again.
        getLiveCourse(page + 1);
    }
}
