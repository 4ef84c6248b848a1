/*
 * Binds a list of download records to rows of the item_downloading layout for a list view, one
 * record per row. Each new row view gets a ViewHolder stored in its tag, so a recycled row is
 * rebound without looking up its child views again. getView fills the cover image, the names, the
 * progress bar and a status label from the record at that position. The isShow flag, set in the
 * constructor or by setShow, shows or hides the selection image on every row the next time rows
 * are bound.
 */
package com.talrivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.hualing.R;
import com.talrivel.utils.Address;
import com.talrivel.utils.HttpUtils;

import java.util.List;

public class DownloadingAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so items added to or removed from it show up on the
	 * next rebind, and a row's position is its index in this list.
	 */
	private List<DownloadInfo> datas;
	private ImageLoader imageLoader;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Applies to all rows at once and is read fresh on every getView call, so rows bound after
	 * setShow use the new value.
	 */
	private boolean isShow;

	public DownloadingAdapter(Context context, List<DownloadInfo> infoList, boolean isShow) {
		mContext = context;
		datas = infoList;
		this.isShow = isShow;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_downloading, null);
			holder.imagecheck = (ImageView) convertView.findViewById(R.id.imagecheck);
			holder.course_name = (TextView) convertView.findViewById(R.id.course_name);
			holder.video_name = (TextView) convertView.findViewById(R.id.video_name);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.downloading_iimage);
			holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.downloading_progressbar);
			holder.progressText = (TextView) convertView.findViewById(R.id.downloading_progressText);
			holder.progress = (TextView) convertView.findViewById(R.id.downloading_progress);

			// Storing the holder in the tag is what lets the else branch reuse the looked-up
			// children of a recycled row.
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set on every bind because a recycled row keeps whatever visibility it had
		// for its previous item.
		if (isShow) {
			holder.imagecheck.setVisibility(View.VISIBLE);
		} else {
			holder.imagecheck.setVisibility(View.GONE);
		}

		// The record holds a path relative to Address.IMAGE_NET, which is prefixed to build the
		// full image URL.
		imageLoader.displayImage(Address.IMAGE_NET + datas.get(position).getCourseImageUrl(), holder.mImageView,
				HttpUtils.getDisPlay());
		holder.course_name.setText(datas.get(position).getCourseName());
		// The label joins the parent and video names with a dash, so a parent name "Chapter 1" and
		// a video name "Intro" give "Chapter 1-Intro".
		holder.video_name.setText(datas.get(position).getParentName() + "-" + datas.get(position).getVideoName());
		holder.mProgressBar.setProgress(datas.get(position).getProgress());
		holder.progressText.setText(datas.get(position).getProgressText());

		// 状态：400 已完成，200 下载中，100 等待中，其他为暂停
		holder.progress.setTextColor(mContext.getResources().getColor(R.color.Blue));
		// The colour is reset before the branch so that a recycled row that last showed a finished
		// item does not keep the finished colour for an item still in progress.
		if (datas.get(position).getStatus() == Downloader.FINISH) {
			holder.progress.setText("已完成");
			holder.progress.setTextColor(mContext.getResources().getColor(R.color.downloaded_textColor));
		} else if (datas.get(position).getStatus() == Downloader.DOWNLOAD) {
			// While downloading, the label shows the same progress value as the bar, so a progress
			// of 42 reads "42%".
			holder.progress.setText(datas.get(position).getProgress() + "%");
		} else if (datas.get(position).getStatus() == Downloader.WAIT) {
			holder.progress.setText("等待中");
		} else {
			holder.progress.setText("暂停");
		}

		return convertView;
	}

	class ViewHolder {

		private ImageView imagecheck;
		// 课程名称
		private TextView course_name;
		// 视频名称
		private TextView video_name;
		// 图片
		private ImageView mImageView;
		// 进度条
		private ProgressBar mProgressBar;
		// 进度显示文字
		private TextView progressText;
		// 进度
		private TextView progress;
	}

}
