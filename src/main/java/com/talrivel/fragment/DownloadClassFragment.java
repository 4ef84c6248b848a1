/*
 * Shows a list of downloaded courses read through TotalData, alongside a parallel list of Boolean
 * tick flags that edit mode toggles per row. getLayoutView must run before initView, because
 * initView looks up its widgets in the view it inflates. onResume reloads everything through
 * intData, which also tells DownloadsActivity whether any rows exist. The delete and empty buttons
 * remove DataSet records and their .pcm files from the 268VideoDownload folder on external
 * storage, then reload. setShow switches edit mode from outside, passes it to the adapter and
 * shows or hides the delete bar.
 */
package com.talrivel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivel.adapter.DownloadClassAdapter;
import com.talrivel.application.BaseFragment;
import com.talrivel.database.DataSet;
import com.talrivel.database.TotalData;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.hualing.DownloadedActivity;
import com.talrivel.hualing.DownloadsActivity;
import com.talrivel.hualing.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载课程Fragment
 * 
 */
public class DownloadClassFragment extends BaseFragment {
	// 解析布局
	private View inflale;

	/**
	 * null_layout is shown only when there are no rows; collection_del_null holds the delete and
	 * empty buttons and is shown only in edit mode with rows present.
	 */
	private LinearLayout null_layout, collection_del_null;
	private ListView downloading_listview;
	private List<DownloadInfo> list;
	/**
	 * Kept the same size and order as list, so index i in both refers to the same row.
	 */
	private List<Boolean> booleans;
	/**
	 * intList holds the ticked course ids as strings and list_delete holds the DataSet records
	 * that match them; both are cleared at the start of each delete press.
	 */
	private List<DownloadInfo> list_delete;
	private DownloadClassAdapter adapter;
	private TextView collection_delete, collection_empty;
	private List<String> intList;
	/**
	 * False until setShow runs, so a tap opens the course instead of ticking it.
	 */
	private boolean isEdit;

	public DownloadClassFragment() {
		super();
	}

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflale = inflater.inflate(R.layout.fragment_download_class, container,
				false);

		return inflale;
	}

	@Override
	public void initView() {
		list_delete = new ArrayList<DownloadInfo>();
		intList = new ArrayList<String>();

		booleans = new ArrayList<Boolean>();
		list = new ArrayList<DownloadInfo>();
		null_layout = (LinearLayout) inflale.findViewById(R.id.null_layout);
		downloading_listview = (ListView) inflale
				.findViewById(R.id.downloading_listview);
		collection_del_null = (LinearLayout) inflale
				.findViewById(R.id.collection_del_null);
		collection_delete = (TextView) inflale
				.findViewById(R.id.collection_delete);
		collection_empty = (TextView) inflale
				.findViewById(R.id.collection_empty);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so records removed while another screen was in front drop out
		// here.
		intData();
	}

	// 解析数据
	private void intData() {
		TotalData data=new TotalData();
		List<DownloadInfo> lists = data.selectValueRaw();
		
		// Each reload rebuilds the list and its flags from the database, so rows removed elsewhere
		// disappear when the fragment resumes and no old tick points at another course.
		list.clear();
		booleans.clear();
		for (int i = 0; i < lists.size(); i++) {
			list.add(lists.get(i));
			booleans.add(false);
		}
		// An empty result hides the list and the delete bar and shows null_layout; the adapter is
		// still replaced below.
		if (list.isEmpty()) {
			downloading_listview.setVisibility(View.GONE);
			null_layout.setVisibility(View.VISIBLE);
			collection_del_null.setVisibility(View.GONE);
			DownloadsActivity.setLoadSize(false);
		} else {
			downloading_listview.setVisibility(View.VISIBLE);
			null_layout.setVisibility(View.GONE);
			DownloadsActivity.setLoadSize(true);
		}
		adapter = new DownloadClassAdapter(getActivity(), list, booleans);
		downloading_listview.setAdapter(adapter);
	}

	@Override
	public void addOnClick() {
		downloading_listview.setOnItemClickListener(this);
		collection_delete.setOnClickListener(this);
		collection_empty.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Deletion takes two passes: ticked rows give course ids, then every DataSet record with a
		// matching course id is collected. One ticked course therefore removes all of its videos;
		// for example, course 7 with records for videos 31 and 32 loses both, along with 31.pcm
		// and 32.pcm.
		case R.id.collection_delete:
			intList.clear();
			list_delete.clear();
			for (int i = 0; i < booleans.size(); i++) {
				if (booleans.get(i)) {
					// The id becomes a string here and again in the comparison below, so both
					// sides match in form.
					intList.add("" + list.get(i).getCourseId());
				}
			}
			List<DownloadInfo> downloadInfos_delete = DataSet.getDownloadInfos();
			if (null != downloadInfos_delete && downloadInfos_delete.size() > 0) {
				for (int i = 0; i < intList.size(); i++) {
					for (int j = 0; j < downloadInfos_delete.size(); j++) {
						if (intList.get(i).equals(""+downloadInfos_delete.get(j).getCourseId())) {
							list_delete.add(downloadInfos_delete.get(j));
						}
					}
				}
			}
			// When no record matched, no reload happens and the ticks stay as they were.
			if (null != list_delete && list_delete.size()>0) {
				for (int i = 0; i < list_delete.size(); i++) {
					final DownloadInfo info = list_delete.get(i);
					// Records are keyed by the video id as a string; a file that does not exist is
					// skipped.
					DataSet.removeDownloadInfo(info.getVideoId() + "");
					File file = new File(Environment
							.getExternalStorageDirectory()+"/268VideoDownload", info.getVideoId() + ".pcm");
					if (file.exists()) {
						file.delete();
					}
				}
				booleans.clear();
				intData();
			}
			break;
		case R.id.collection_empty:
			// Removes every DataSet record, not only the rows listed here; when DataSet has none,
			// nothing reloads.
			List<DownloadInfo> downloadInfos = DataSet.getDownloadInfos();
			if (null != downloadInfos && downloadInfos.size() > 0) {
				for (int i = 0; i < downloadInfos.size(); i++) {
					final DownloadInfo info = downloadInfos.get(i);
					DataSet.removeDownloadInfo(info.getVideoId() + "");
					
					File file = new File(Environment
							.getExternalStorageDirectory()+"/268VideoDownload", info.getVideoId() + ".pcm");
					if (file.exists()) {
						file.delete();
					}
				}
				booleans.clear();
				intData();
			}
			
			break;
		}
	}

	//列表的item点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// In edit mode the tick and the checkbox image are changed straight on the tapped row
		// view, without refreshing the adapter.
		if (isEdit) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imagecheck);
			if (booleans.get(position)) {
				imageView.setBackgroundResource(R.drawable.collect_button);
				booleans.set(position, false);
			} else {
				imageView.setBackgroundResource(R.drawable.collect_button_select);
				booleans.set(position, true);
			}
		}else {
			// Outside edit mode, the course id goes to DownloadedActivity as an int extra under
			// "courseId".
			int courseId = list.get(position).getCourseId();
			Intent intent=new Intent();
			intent.setClass(getActivity(), DownloadedActivity.class);
			intent.putExtra("courseId", courseId);
			getActivity().startActivity(intent);
		}	
	}

	/**
	 * Called from outside, possibly before intData has built an adapter, hence the null check.
	 */
	public void setShow(boolean isEdit) {
		this.isEdit = isEdit;
		if (adapter != null) {
			adapter.setShow(isEdit);
			adapter.notifyDataSetChanged();
		}
		if (isEdit) {
			if (null != list && list.size() > 0) {
				collection_del_null.setVisibility(View.VISIBLE);
			}
		} else {
			// Leaving edit mode clears every tick, so the next edit session starts with nothing
			// selected.
			for (int i = 0; i < booleans.size(); i++) {
				booleans.set(i, false);
			}
			collection_del_null.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}
}
