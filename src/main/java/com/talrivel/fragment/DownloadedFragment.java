/*
 * Lists only the DataSet downloads whose status is Downloader.FINISH, with a parallel list of tick
 * flags for edit mode. The list reloads on every resume and whenever a broadcast with the action
 * "demo.service.downloaded" arrives. The receiver is registered on the first resume and
 * unregistered in onDestroy. Rows can be removed three ways: ticked delete, empty, or a long-press
 * context menu. Each way removes the DataSet record by video id and its .pcm file from
 * 268VideoDownload, then reloads. setShow switches edit mode and the delete bar.
 */
package com.talrivel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.talrivel.adapter.DownloadedAdapter;
import com.talrivel.application.BaseFragment;
import com.talrivel.database.DataSet;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.hualing.DownloadsActivity;
import com.talrivel.hualing.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends BaseFragment {
	private View inflate;
	/**
	 * Created in the constructor, before the views exist; it holds only finished downloads,
	 * index-aligned with booleans.
	 */
	private List<DownloadInfo> infos;
	private ListView downloaded_listview;
	private DownloadedAdapter adapter;
	/**
	 * Null until the first onResume; the null check there stops later resumes from registering a
	 * second receiver.
	 */
	private DownloadedReceiver mReceiver;
	private List<Boolean> booleans;
	private LinearLayout collection_del_null, null_layout;
	private boolean isEdit;
	private TextView collection_delete, collection_empty;

	public DownloadedFragment() {
		super();
		infos = new ArrayList<DownloadInfo>();
	}

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = inflater.inflate(R.layout.fragment_downloaded, container,
				false);

		return inflate;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration happens once and stays in place while the fragment is paused, until
		// onDestroy.
		if (null == mReceiver) {
			mReceiver = new DownloadedReceiver();
			IntentFilter filter = new IntentFilter("demo.service.downloaded");
			getActivity().registerReceiver(mReceiver, filter);
		}
		initData();
	}

	@Override
	public void initView() {
		booleans = new ArrayList<Boolean>();
		downloaded_listview = (ListView) inflate
				.findViewById(R.id.downloaded_listview);
		collection_del_null = (LinearLayout) inflate
				.findViewById(R.id.collection_del_null);
		collection_delete = (TextView) inflate
				.findViewById(R.id.collection_delete);
		collection_empty = (TextView) inflate
				.findViewById(R.id.collection_empty);
		null_layout = (LinearLayout) inflate.findViewById(R.id.null_layout);
	}

	@Override
	public void addOnClick() {
		collection_delete.setOnClickListener(this);
		collection_empty.setOnClickListener(this);
		downloaded_listview.setOnItemClickListener(this);
		downloaded_listview
				.setOnCreateContextMenuListener(onCreateContextMenuListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	private void initData() {
		// Items that are not finished are skipped, and each kept item adds one false flag. For
		// example, five records with two finished give two rows and booleans [false, false].
		List<DownloadInfo> downloadInfos = DataSet.getDownloadInfos();
		infos.clear();
		booleans.clear();
		for (DownloadInfo info : downloadInfos) {
			if (info.getStatus() == Downloader.FINISH) {
				infos.add(info);
				booleans.add(false);
			}
		}
		if (infos.isEmpty()) {
			downloaded_listview.setVisibility(View.GONE);
			null_layout.setVisibility(View.VISIBLE);
			collection_del_null.setVisibility(View.GONE);
			DownloadsActivity.setLoadSize(false);
		} else {
			downloaded_listview.setVisibility(View.VISIBLE);
			null_layout.setVisibility(View.GONE);
			DownloadsActivity.setLoadSize(true);
		}
		// isEdit is passed in, so an adapter rebuilt after a delete or broadcast keeps the current
		// mode.
		adapter = new DownloadedAdapter(getActivity(), infos, isEdit, booleans);
		downloaded_listview.setAdapter(adapter);
	}

	/**
	 * 操作弹出框
	 */
	View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle("操作");
			// Group id 20000001 is what onContextItemSelected checks before acting; the item id
			// and order are both 0.
			menu.add(20000001, 0, 0, "删除");
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// A ticked index maps straight into infos, because initData builds both lists in the same
		// loop.
		case R.id.collection_delete:
			for (int i = 0; i < booleans.size(); i++) {
				if (booleans.get(i)) {
					final DownloadInfo info = infos.get(i);
					DataSet.removeDownloadInfo(info.getVideoId() + "");
					File file = new File(Environment
							.getExternalStorageDirectory()+"/268VideoDownload", info.getVideoId() + ".pcm");
					if (file.exists()) {
						file.delete();
					}
				}
			}
			infos.clear();
			booleans.clear();
			initData();
			break;
		case R.id.collection_empty:
			// Empties only the finished items listed in infos; unfinished downloads in DataSet are
			// left alone.
			for (int i = 0; i < infos.size(); i++) {
				final DownloadInfo info = infos.get(i);
				DataSet.removeDownloadInfo(info.getVideoId() + "");
				File file = new File(Environment
						.getExternalStorageDirectory()+"/268VideoDownload", info.getVideoId() + ".pcm");
				if (file.exists()) {
					file.delete();
				}
			}
			infos.clear();
			booleans.clear();
			initData();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Outside edit mode a tap does nothing.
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
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returning false for other groups lets Android pass the item on to other handlers.
		if (item.getGroupId() != 20000001)
			return false;
		// The position comes from the long-pressed row; the cast assumes the adapter returns the
		// DownloadInfo at that index.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		DownloadInfo info = (DownloadInfo) adapter.getItem(position);
		DataSet.removeDownloadInfo(info.getVideoId() + "");

		File file = new File(Environment
				.getExternalStorageDirectory()+"/268VideoDownload", info.getVideoId() + ".pcm");
		if (file.exists()) {
			file.delete();
		}

		// initData clears booleans too, so no old tick stays on a moved row.
		infos.clear();
		initData();
		// The event counts as handled only when this fragment is marked visible to the user.
		return getUserVisibleHint();
	}

	public void setShow(boolean isEdit) {
		this.isEdit = isEdit;
		if (adapter != null) {
			adapter.setShow(isEdit);
			adapter.notifyDataSetChanged();
		}
		// The delete bar appears only when there is at least one finished row.
		if (isEdit) {
			if (null != infos && infos.size() > 0) {
				collection_del_null.setVisibility(View.VISIBLE);
			}
		} else {
			// Leaving edit mode clears every tick, so the next edit session starts empty.
			for (int i = 0; i < booleans.size(); i++) {
				booleans.set(i, false);
			}
			collection_del_null.setVisibility(View.GONE);
		}
	}

	/**
	 * On each matching broadcast, rebuilds infos from DataSet; a receiver registered this way runs
	 * onReceive on the main thread, so touching views there is allowed.
	 */
	private class DownloadedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			infos.clear();
			booleans.clear();
			initData();
		}

	}

}
