/*
 * Shows download entries with a course image, course name, a section-and-video label and
 * downloaded progress. Each row offers a start button that opens the player. In selection mode,
 * set through the constructor or setShow, the button is hidden and a check mark shows the
 * selection read from booleans by position. Rows are recycled through a holder stored in the view
 * tag.
 */
package com.talrivel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.hualing.R;
import com.talrivel.hualing.SpeedMediaPlayActivity;
import com.talrivel.utils.Address;
import com.talrivel.utils.HttpUtils;

import java.io.Serializable;
import java.util.List;

public class DownloadedAdapter extends BaseAdapter {
	private Context mContext;
	private List<DownloadInfo> datas;
	private LayoutInflater inflater;
	private boolean isShow;
	/**
	 * This runs parallel to datas and is read only while isShow is true, so in that mode it needs
	 * an entry for each shown position.
	 */
	private List<Boolean> booleans;
	private ImageLoader imageLoader;

	public DownloadedAdapter(Context context, List<DownloadInfo> dataList,
			boolean isShow, List<Boolean> booleans) {
		this.mContext = context;
		this.datas = dataList;
		this.isShow = isShow;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		this.booleans = booleans;
	}

	/**
	 * The value is only stored, and it takes effect when rows are next bound.
	 */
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_download, null);
			holder.imagecheck = (ImageView) convertView.findViewById(R.id.imagecheck);
			holder.course_name = (TextView) convertView.findViewById(R.id.course_name);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.downloading_image);
			holder.video_name = (TextView) convertView.findViewById(R.id.video_name);
			holder.progressText = (TextView) convertView.findViewById(R.id.downloading_progressText);
			holder.start_stop = (TextView) convertView.findViewById(R.id.start_stop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The check mark and start button replace each other, so only one of them is visible at a
		// time.
		if (isShow) {
			holder.imagecheck.setVisibility(View.VISIBLE);
			holder.start_stop.setVisibility(View.GONE);
			if (booleans.get(position)) {
				holder.imagecheck.setBackgroundResource(R.drawable.collect_button_select);
			} else {
				holder.imagecheck.setBackgroundResource(R.drawable.collect_button);
			}
		} else {
			holder.imagecheck.setVisibility(View.GONE);
			holder.start_stop.setVisibility(View.VISIBLE);
		}
		holder.course_name.setText(datas.get(position).getCourseName());
		// The label is the parent name, a dash, then the video name, such as "Unit 1-Intro".
		holder.video_name.setText(datas.get(position).getParentName() + "-" + datas.get(position).getVideoName());
		String progressText =  datas.get(position).getProgressText();
		// Keeps the part before the first slash, so "12.5M/40M" shows "12.5M". Text without a
		// slash shows in full, and a null value would throw here.
		holder.progressText.setText(progressText.split("/")[0]);
		imageLoader.displayImage(Address.IMAGE_NET+datas.get(position).getCourseImageUrl(), holder.mImageView, HttpUtils.getDisPlay());
		// A new listener is set on every bind, so a recycled button opens the entry for its
		// current position and not the one it was first built for.
		holder.start_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SpeedMediaPlayActivity.class);
				// The player receives the file path and the entry. Because of the cast, the
				// DownloadInfo must be Serializable or the click throws.
				intent.putExtra("path", datas.get(position).getFilePath());
				intent.putExtra("data", (Serializable) datas.get(position));
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private ImageView mImageView;// 课程图片
		private TextView course_name;// 课程名称
		private TextView video_name;
		private TextView progressText;
		private ImageView imagecheck;
		private TextView start_stop;
	}

}
