/*
 * Shows the comments for one course. The course comes from the "publicEntity" argument, which must
 * carry the course id. During initView it posts that id to the comment-list endpoint. A successful
 * reply replaces the shared comments list, and the adapter reads that list by position. While the
 * list is empty, the list view shows the empty-text view instead.
 */
package com.talrivel.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrivel.application.BaseFragment;
import com.talrivel.entity.EntityCourse;
import com.talrivel.entity.PublicEntity;
import com.talrivel.hualing.R;
import com.talrivel.utils.Address;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 课程讨论区
 */
public class CourseDiscussFragment extends BaseFragment {
	/**
	 * Once created, this single instance is returned by getInstence for the rest of the process.
	 */
	private static CourseDiscussFragment courseDiscussFragment;
	private View inflate;
	private ListView discuss_listview;
	private TextView empty_view;
	private List<EntityCourse> comments = new ArrayList<EntityCourse>();

	/**
	 * Every call returns the same object, so its arguments and its loaded comments carry over
	 * between uses.
	 */
	public static CourseDiscussFragment getInstence() {
		if (courseDiscussFragment == null) {
			courseDiscussFragment = new CourseDiscussFragment();
		}
		return courseDiscussFragment;
	}

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflate = inflater.inflate(R.layout.fragment_course_discuss, container, false);
		return inflate;
	}

	@Override
	public void initView() {
		discuss_listview = (ListView) inflate.findViewById(R.id.discuss_listview);
		empty_view = (TextView) inflate.findViewById(R.id.empty_view);
		discuss_listview.setEmptyView(empty_view);
		// Throws if the arguments lack "publicEntity" or if that entity has no course.
		PublicEntity publicEntity = (PublicEntity) getArguments().getSerializable("publicEntity");
		getComments(publicEntity.getEntity().getCourse().getId());
	}

	/** 获取课程的评论 */
	private void getComments(int courseId) {
		RequestParams params = new RequestParams();
		params.put("courseId", courseId);
		// The request runs asynchronously, and initView returns before any comments arrive.
		new AsyncHttpClient().post(Address.COURSE_DISCUSS_LIST, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// An empty body leaves both the list and the adapter as they were.
				if (TextUtils.isEmpty(responseString)) {
					return;
				}
				PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
				// The list is replaced only when success is true and the list is non-null.
				// Otherwise the earlier comments stay and are shown again below.
				if (publicEntity.isSuccess() && publicEntity.getEntity().getCommentList() != null) {
					comments.clear();
					comments.addAll(publicEntity.getEntity().getCommentList());
				}
				// A new adapter is set on every successful reply, even when the list did not
				// change.
				discuss_listview.setAdapter(new DiscussAdapter());
			}

			// On failure nothing is shown, so a first failed load leaves only the empty view
			// visible.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	@Override
	public void addOnClick() {
	}

	/**
	 * Reads the outer comments list directly, so it must be refreshed or replaced after that list
	 * changes.
	 */
	class DiscussAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and all three texts are overwritten for each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_discuss, parent, false);
			}
			EntityCourse comment = comments.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(comment.getName());
			((TextView) convertView.findViewById(R.id.content)).setText(comment.getContext());
			((TextView) convertView.findViewById(R.id.time)).setText(comment.getTime());
			return convertView;
		}
	}
}
