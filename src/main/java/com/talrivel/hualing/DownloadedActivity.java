/*
 * Lists the finished downloads of the course whose id arrives in the intent, sorted by lesson
 * index number, and lets the user delete some or all of them. initData rebuilds the list from
 * DataSet and reports to DownloadsActivity whether there is anything to edit. The booleans list
 * runs in parallel with infos: entry i is the checked state of row i. onItemClick flips those
 * entries, and the delete and empty actions remove records and their local .pcm files before
 * calling initData again.
 */
package com.talrivel.hualing;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.talrivel.adapter.DownloadedAdapter;
import com.talrivel.application.BaseActivity;
import com.talrivel.database.DataSet;
import com.talrivel.entity.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedActivity extends BaseActivity {
	private TextView title_text, email_text,collection_delete,collection_empty;
	private LinearLayout back_layout,email_regist,collection_del_null,null_layout;
	private ListView downloaded_listview;
	private DownloadedAdapter adapter;
	private boolean isEdit;
	private List<Boolean> booleans;
	private List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
	/**
	 * Defaults to 0 when the intent has no "courseId" extra, so only downloads stored with course
	 * id 0 would match.
	 */
	private int courseId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_downloaded);
		getIntentManage();
		super.onCreate(savedInstanceState);
	}
	/**获取传递过来的值*/
	private void getIntentManage() {
		courseId = getIntent().getIntExtra("courseId", 0);
		Log.i("xm", "courseId="+courseId);
	}
	@Override
	public void initView() {
		booleans = new ArrayList<Boolean>();
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("\u79bb\u7ebf\u8bfe\u7a0b");
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		email_text = (TextView) findViewById(R.id.email_text);
		email_regist = (LinearLayout) findViewById(R.id.email_regist);
		email_regist.setVisibility(View.VISIBLE);
		email_text.setBackgroundResource(R.drawable.edit_bg);
		email_text.setText(getResources().getString(R.string.edit));
		downloaded_listview = (ListView) findViewById(R.id.downloaded_listview);
		collection_del_null = (LinearLayout) findViewById(R.id.collection_del_null);
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		collection_delete = (TextView) findViewById(R.id.collection_delete);
		collection_empty = (TextView) findViewById(R.id.collection_empty);
		initData();
	}
	/**
	 * Safe to call repeatedly because both lists are cleared first. It rebuilds from the current
	 * DataSet contents, so records removed just before no longer appear.
	 */
	private void initData() {
		List<DownloadInfo> downloadInfos = DataSet.getDownloadInfos();
			infos.clear();
			booleans.clear();
		for(DownloadInfo info:downloadInfos){
			// Only downloads whose status is Downloader.FINISH and whose course id matches are
			// kept. Each one gets an unchecked entry so booleans stays the same length as infos.
			if (info.getStatus()==Downloader.FINISH&&(courseId==info.getCourseId())) {
				Log.i("xm", "courseId===="+info.getCourseId());
					infos.add(info);
					booleans.add(false);
			}
		}
		// The empty or non-empty result is written into DownloadsActivity's static flag, which
		// decides there whether tapping edit switches the label to done.
		if (infos.isEmpty()) {
			downloaded_listview.setVisibility(View.GONE);
			null_layout.setVisibility(View.VISIBLE);
			collection_del_null.setVisibility(View.GONE);
			DownloadsActivity.setLoadSize(false);
		}else {
			downloaded_listview.setVisibility(View.VISIBLE);
			null_layout.setVisibility(View.GONE);
			DownloadsActivity.setLoadSize(true);
		}
		// 按课时序号冒泡排序
		for (int i = 0; i < infos.size() - 1; i++) {
			// Sorts ascending by index number after booleans was filled, which is harmless because
			// every entry is still false. Example [3,1,2]: pass 0 swaps to [1,3,2] then [1,2,3];
			// pass 1 finds nothing to swap. Equal numbers keep their order.
			for (int j = 1; j < infos.size() - i; j++) {
				if (infos.get(j - 1).getIndexNumber() > infos.get(j).getIndexNumber()) {

					DownloadInfo a = infos.get(j - 1);
					infos.set((j - 1), infos.get(j));
					infos.set(j, a);
				}
			}
		}
		// The adapter receives the booleans list itself, so later changes made here show up on the
		// next notifyDataSetChanged.
		adapter = new DownloadedAdapter(this,infos,isEdit,booleans);
		downloaded_listview.setAdapter(adapter);
	}

	@Override
	public void addOnClick() {
		back_layout.setOnClickListener(this);
		email_regist.setOnClickListener(this);
		downloaded_listview.setOnItemClickListener(this);
		collection_delete.setOnClickListener(this);
		collection_empty.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.collection_delete:
			// Checked positions index infos directly, which relies on both lists being in the same
			// order. For each checked row it removes the DataSet record by video id and deletes
			// that video's .pcm file under the external storage folder.
			for (int i = 0; i < booleans.size(); i++) {
				if (booleans.get(i)) {
					DownloadInfo info = infos.get(i);
					DataSet.removeDownloadInfo(info.getVideoId()+"");
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/268VideoDownload", info.getVideoId()
							+ ".pcm");
					if (file.exists()) {
						file.delete();
					}}
			}
			// Edit mode is dropped and initData reloads, so the removed records vanish and new
			// unchecked entries are built.
			infos.clear();
			booleans.clear();
			isEdit=false;
			collection_del_null.setVisibility(View.GONE);
			email_text.setText(getResources().getString(R.string.edit));
			initData();
			break;
		case R.id.collection_empty:
			// Removes every listed download, meaning only this course's finished ones, not other
			// courses.
			for (int i = 0; i < infos.size(); i++) {
				DownloadInfo info = infos.get(i);
					DataSet.removeDownloadInfo(info.getVideoId()+"");
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/268VideoDownload", info.getVideoId()
							+ ".pcm");
					if (file.exists()) {
						file.delete();
					}
			}
			infos.clear();
			booleans.clear();
			isEdit=false;
			collection_del_null.setVisibility(View.GONE);
			email_text.setText(getResources().getString(R.string.edit));
			initData();
			break;
		case R.id.email_regist:
			// Leaving edit mode hides the delete bar and unchecks every row, so stale selections
			// cannot be deleted later.
			if (isEdit) {
				isEdit = false;
				adapter.setShow(isEdit);
				adapter.notifyDataSetChanged();
				email_text
						.setText(getResources().getString(R.string.edit));
				collection_del_null.setVisibility(View.GONE);
				for (int i=0;i<booleans.size();i++) {
					booleans.set(i, false);
				}
				adapter.notifyDataSetChanged();
			} else {
				// Edit mode is entered only when there is at least one row; with an empty list the
				// tap does nothing.
				if (infos!=null&&infos.size()>0) {
					isEdit = true;
					adapter.setShow(isEdit);
					adapter.notifyDataSetChanged();
					email_text.setText(getResources().getString(
							R.string.edit_success));
					collection_del_null.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		super.onItemClick(arg0, arg1, arg2, arg3);
		// Outside edit mode, taps are left to the base class. In edit mode the clicked position
		// toggles both its entry in booleans and the check image on that row's view.
		if (isEdit) {
			ImageView imageView = (ImageView) arg1.findViewById(R.id.imagecheck);
			if (booleans.get(arg2)) {
				imageView.setBackgroundResource(R.drawable.collect_button);
				booleans.set(arg2, false);
			} else {// 反选
				imageView.setBackgroundResource(R.drawable.collect_button_select);
				booleans.set(arg2, true);
			}}
	}

}
