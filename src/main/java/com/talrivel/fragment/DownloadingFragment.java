/*
 * Lists the download tasks whose status is not finished, lets the user pause or resume the running
 * one, and deletes tasks singly or in bulk. The task list comes from DataSet, and the running
 * download is controlled through a binder obtained by binding DownloadService. A one-second Timer
 * posts the current task's title to a Handler, which reads progress from the binder and writes it
 * into the matching row and into DataSet. A broadcast receiver on "demo.service.downloading"
 * reloads the list when the status changes and starts the next task after one finishes. Edit mode
 * keeps a flag list parallel to the task list to mark rows for deletion.
 */
package com.talrivel.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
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
import android.widget.Toast;

import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.talrivel.adapter.DownloadingAdapter;
import com.talrivel.application.BaseFragment;
import com.talrivel.database.DataSet;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.hualing.DownloadsActivity;
import com.talrivel.hualing.R;
import com.talrivel.service.DownloadService;
import com.talrivel.utils.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadingFragment extends BaseFragment {
	private View rootView;
	/**未完成的下载**/
	private ListView mListView;
	private DownloadingAdapter adapter;
	private boolean isEdit = false;
	/**
	 * Selection flags parallel to infos: booleans.get(i) marks infos.get(i) for deletion. initData
	 * rebuilds both lists together, so their indexes stay aligned.
	 */
	private List<Boolean> booleans;
	// 下载的服务
	private Intent service;
	// 下载Binder
	private DownloadService.DownloadBinder binder;
	// 服务连接
	private ServiceConnection conn;
	/** 是否需要在收到广播后再次绑定服务 **/
	private boolean isBind;
	/**
	 * Created with the fragment and cancelled in onDestroy. A cancelled Timer cannot be scheduled
	 * again.
	 */
	private Timer timer = new Timer();
	/** 当前正在下载的文件的标题 **/
	private String currentDownloadTitle;
	/** 下载任务列表 **/
	private List<DownloadInfo> infos;
	private LinearLayout collection_del_null;
	private TextView collection_delete, collection_empty;
	private LinearLayout null_layout;

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_downloading, container,
				false);
		// The task can fire before the service connects, because run() does nothing while binder
		// is null.
		timer.schedule(timerTask, 0, 1000);// 每1秒获取正在下载的文件的进度
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 启动接收下载数据的广播
		if (receiver == null) {
			receiver = new DownloadingReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("demo.service.downloading");
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void initView() {
		booleans = new ArrayList<Boolean>();
		mListView = (ListView) rootView.findViewById(R.id.downloading_listview);
		collection_del_null = (LinearLayout) rootView
				.findViewById(R.id.collection_del_null);
		collection_delete = (TextView) rootView
				.findViewById(R.id.collection_delete);
		collection_empty = (TextView) rootView
				.findViewById(R.id.collection_empty);
		null_layout = (LinearLayout) rootView
				.findViewById(R.id.null_layout);
		// Loading the list before binding means infos is already non-null by the time the binder
		// arrives and the timer starts reading it.
		initData();
		// 绑定服务
		bindService();

	}

	@Override
	public void addOnClick() {
		mListView.setOnItemClickListener(this);
		collection_delete.setOnClickListener(this);
		collection_empty.setOnClickListener(this);
		mListView.setOnCreateContextMenuListener(onCreateContextMenuListener);
	}

	private void bindService() {
		// 绑定服务
		service = new Intent(getActivity(), DownloadService.class);
		// binder stays null until onServiceConnected runs. Every binder use in the timer is
		// guarded against that, and a disconnect leaves the last binder in place.
		conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder = (DownloadService.DownloadBinder) service;
			}
		};
		// BIND_AUTO_CREATE creates the service if it is not already running.
		getActivity().bindService(service, conn, Context.BIND_AUTO_CREATE);
	}
	/** 获取给服务设置的任务列表 **/
	private void initData() {
		// A fresh list is built on each call, so an adapter built earlier keeps pointing at its
		// old list until a new adapter is set below.
		infos = new ArrayList<DownloadInfo>();
		booleans.clear();
		List<DownloadInfo> downloadInfos = DataSet.getDownloadInfos();
		for (DownloadInfo downloadInfo : downloadInfos) {
			// 筛选出未完成的任务并显示在界面上（400 为下载完成）
			if (downloadInfo.getStatus() != Downloader.FINISH) {
				infos.add(downloadInfo);
				booleans.add(false);
			}
		}
		// 没有未完成的任务
		if (infos.isEmpty()) {
			Log.i("lala", "....downLoading----flase");
			null_layout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			collection_del_null.setVisibility(View.GONE);
			DownloadsActivity.setLoadingSize(false);
		} else {
			Log.i("lala", "....downLoading----true");
			DownloadsActivity.setLoadingSize(true);
			null_layout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// The adapter is rebuilt with the current isEdit, so edit mode survives a reload.
			adapter = new DownloadingAdapter(getActivity(), infos, isEdit);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before teardown so no further progress messages are queued.
		timer.cancel();
		if (receiver != null) {
			// 解绑广播
			getActivity().unregisterReceiver(receiver);
		}
		if (conn != null)
			// 解绑服务
			getActivity().unbindService(conn);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.collection_delete:
			// Index i in booleans names the row infos.get(i). Deletions go to DataSet and disk
			// while infos itself is untouched, so the indexes stay valid for the whole loop.
			for (int i = 0; i < booleans.size(); i++) {
				if (booleans.get(i)) {
					String title = infos.get(i).getVideoId() + "";
					// Only the task the service is actively running is cancelled there. The other
					// tasks only lose their records and files.
					if (!binder.isStop() && title.equals(currentDownloadTitle))
						binder.cancel();
					Const.remove(title);
					DataSet.removeDownloadInfo(title);
					File file = new File(infos.get(i).getFilePath());
					file.delete();
				}
			}
			// initData reads DataSet again, and the deleted tasks are already gone from it, so
			// they disappear from the rebuilt list.
			infos.clear();
			booleans.clear();
			initData();
			// 启动下一个下载任务
			if (infos != null && infos.size() > 0) {
				Intent intent = new Intent(getActivity(),
						DownloadService.class);
				intent.putExtra("title", infos.get(0).getVideoId() + "");
				getActivity().startService(intent);
			}
			break;
		case R.id.collection_empty:
			Log.i("lala", "清空。。。。");
			// Removes every listed task the same way as the delete branch, but starts no next task
			// afterwards.
			for (int i = 0; i < infos.size(); i++) {
				String title = infos.get(i).getVideoId() + "";
				if (!binder.isStop() && title.equals(currentDownloadTitle))
					binder.cancel();
				Const.remove(title);
				DataSet.removeDownloadInfo(title);
				File file = new File(infos.get(i).getFilePath());
				file.delete();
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
		// In edit mode a tap toggles the row's check image and its flag. Outside edit mode a tap
		// starts, pauses or resumes a download.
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
		} else {
			TextView mProgress = (TextView) view
					.findViewById(R.id.downloading_progress);
			// 下载的处理
			if (binder == null || binder.isStop()) {
				Intent service = new Intent();
				service.setClass(getActivity(), DownloadService.class);
				service.putExtra("title",
						infos.get(position).getVideoId() + "");
				getActivity().startService(service);
				currentDownloadTitle = infos.get(position).getVideoId() + "";
			} else if ((infos.get(position).getVideoId() + "")
					.equals(currentDownloadTitle)) {
				switch (binder.getDownloadStatus()) {
				case Downloader.DOWNLOAD:// 正在下载，暂停
					binder.pause();
					mProgress.setText("暂停中");
					break;
				case Downloader.PAUSE:// 已暂停，继续下载
					binder.download();
					mProgress.setText(binder.getProgress() + "%");
					break;
				}
			}

		}
	}

	class DownloadingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isBind)
				bindService();
			// The service names the task it is working on through the "title" extra.
			if (intent.getStringExtra("title") != null) {
				currentDownloadTitle = intent.getStringExtra("title");
			}
			int downloadStatus = intent.getIntExtra("status", -1);
			// Clearing the title on DOWNLOAD makes the timer read it again from binder.getTitle()
			// on its next tick.
			if (downloadStatus == Downloader.DOWNLOAD) {
				currentDownloadTitle = null;
			}
			// A pause broadcast leaves the list as it is. Every other status reloads it from
			// DataSet.
			if (downloadStatus != Downloader.PAUSE) {
				initData();// 重新加载数据源
			}
			// 一个任务完成，启动下一个任务
			if (downloadStatus == Downloader.FINISH && !infos.isEmpty()) {
				Const.remove(currentDownloadTitle);
				currentDownloadTitle = infos.get(0).getVideoId() + "";
				Intent service = new Intent(context,
						DownloadService.class);
				service.putExtra("title", currentDownloadTitle);
				getActivity().startService(service);
			}
			// The -1 default, used when the extra is absent, matches none of the SDK codes below,
			// so no toast is shown.
			int errorCode = intent.getIntExtra("errorCode", -1);
			if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
				Toast.makeText(context, "网络异常，请检查", Toast.LENGTH_SHORT).show();
			} else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
				Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
			} else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
				Toast.makeText(context, "下载失败，请检查帐户信息",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Stays null until the first onResume, which is what the checks in onResume and onDestroy rely
	 * on.
	 */
	private DownloadingReceiver receiver;

	/**
	 * Runs on the main thread and writes the polled progress into the list; it keeps the last
	 * progress so unchanged values skip the redraw.
	 */
	private Handler handler = new Handler() {
		// currentPosition is recomputed on every message. currentProgress survives between
		// messages so repeats can be detected.
		private int currentPosition = -1;
		private int currentProgress = 0;

		@Override
		public void handleMessage(android.os.Message msg) {
			String title = (String) msg.obj;
			if (title == null || infos.isEmpty()) {
				return;
			}
			// The row is looked up on every tick, since a reload may have moved the task.
			findCurrentPosition(title);
			int progress = binder.getProgress();
			// A progress of 0 or a title not found in the list skips the update. For example, if
			// the last value was 42 and the binder reports 42, nothing happens; at 43 the row is
			// updated and saved.
			if (progress > 0 && currentPosition != -1) {
				if (currentProgress == progress) {
					return;
				}
				currentProgress = progress;
				// The entry is removed and inserted again at the same index, which keeps the row
				// order while the progress fields and the DataSet record keyed by video id are
				// updated.
				DownloadInfo downloadInfo = infos.remove(currentPosition);
				downloadInfo.setProgress(binder.getProgress());
				downloadInfo.setProgressText(binder.getProgressText());

				// 改变下载任务信息
				DataSet.updateDownloadInfo(downloadInfo, downloadInfo.getVideoId() + "");
				infos.add(currentPosition, downloadInfo);
				adapter.notifyDataSetChanged();
				mListView.invalidate();
			}
			super.handleMessage(msg);
		}

		/**
		 * 判断正在下载的任务的位置
		 * 
		 * @param title
		 */
		private void findCurrentPosition(String title) {
			// Reset to -1 so that a title missing from the current list leaves currentPosition at
			// -1 and skips the update.
			currentPosition = -1;
			for (DownloadInfo d : infos) {
				if ((d.getVideoId() + "").equals(title)) {
					// The first entry whose video id string equals the title wins.
					currentPosition = infos.indexOf(d);
					break;
				}
			}
		}
	};
	/**
	 * 定时器任务，1秒钟执行一次，获取当前下载任务的进度，并且发送给handler
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer's thread. It only reads state and posts the title; the Handler
			// does the view work.
			if (binder != null && !binder.isStop()) {
				// When no title is known yet, for example after a DOWNLOAD broadcast clears it,
				// the running title is taken from the service.
				if (currentDownloadTitle == null)
					currentDownloadTitle = binder.getTitle();
				if (currentDownloadTitle != null && !infos.isEmpty()) {
					Message msg = new Message();
					msg.obj = currentDownloadTitle;
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Items are added in group 20000000 so that onContextItemSelected can recognise its own
	 * entries.
	 */
	View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle("操作");
			menu.add(20000000, 0, 0, "删除");
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context-menu selections reach every fragment. Returning false for other groups lets them
		// be handled elsewhere.
		if (item.getGroupId() != 20000000)
			return false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int selectedPosition = info.position;
		// The row is looked up through the adapter, which holds the list built by the last
		// initData.
		DownloadInfo downloadInfo = (DownloadInfo) adapter
				.getItem(selectedPosition);
		String title = downloadInfo.getVideoId() + "";
		// 删除正在下载的任务
		if (!binder.isStop() && title.equals(currentDownloadTitle))
			binder.cancel();
		Const.remove(title);
		DataSet.removeDownloadInfo(title);
		File file = new File(downloadInfo.getFilePath());
		file.delete();
		// initData clears booleans itself, so only infos is cleared here before the reload.
		infos.clear();
		initData();
		// 启动下一个下载任务
		if (infos != null && infos.size() > 0) {
			Intent intent = new Intent(getActivity(),
					DownloadService.class);
			intent.putExtra("title", infos.get(0).getVideoId() + "");
			getActivity().startService(intent);
		}
		// Reports the selection as handled only while this fragment is visible to the user.
		return getUserVisibleHint();
	}

	/**
	 * 控制 全选  显示不显示
	 * @param isShow
     */
	public void setShow(boolean isShow) {
		Log.i("lala", "down-----show" + isShow);
		// The flag is stored so that adapters built later in initData start in the same mode.
		isEdit = isShow;
		if(adapter != null){
			adapter.setShow(isShow);
			adapter.notifyDataSetChanged();
		}
		if(isShow){

			// The delete bar appears only when there are rows to act on.
			if(infos != null && infos.size() > 0) {
				collection_del_null.setVisibility(View.VISIBLE);
			}
		}else{

			// Leaving edit mode drops every pending selection so it cannot carry over to the next
			// edit session.
			for(int i = 0;i<booleans.size();i++){
				booleans.set(i,false);
			}
			collection_del_null.setVisibility(View.GONE);
		}
	}
}
