/*
 * Binds a list of course entries to live-broadcast rows, reusing recycled rows through a holder
 * kept in the view tag. The isPast flag, fixed at construction, picks between two row styles. Past
 * sessions show either an ended state or a watcher count, along with the start time. Other
 * sessions show a live label with their time. Each row also loads the course logo from the image
 * server through the shared image loader.
 */
package com.talrivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivel.entity.EntityCourse;
import com.talrivel.hualing.R;
import com.talrivel.utils.Address;
import com.talrivel.utils.HttpUtils;

import java.util.List;

/**
 * 直播适配器
 */
public class BroadcastLiveAdapter extends BaseAdapter {
	private Context context;
	private List<EntityCourse> liveCourseList;
	private ImageLoader imageLoader;

	/**
	 * This is set once in the constructor, and no setter changes it later.
	 */
	private boolean isPast;

	/**
	 * The list is held, not copied, so changes to it show only after the adapter is told to
	 * refresh.
	 */
	public BroadcastLiveAdapter(List<EntityCourse> liveCourseList, Context context, boolean isPast) {
		this.context = context;
		this.liveCourseList = liveCourseList;
		imageLoader = ImageLoader.getInstance();
		this.isPast = isPast;
	}

	/**
	 * 得到适配器中数据的一共数目
	 */
	@Override
	public int getCount() {
		return liveCourseList.size();
	}

	/**
	 * 得到适配器中的某一条数据
	 */
	@Override
	public EntityCourse getItem(int position) {
		return liveCourseList.get(position);
	}

	/**
	 * 取得条目ID(即位置)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 填充直播列表数据
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// Inflating against the parent without attaching keeps the row's layout params, and the
		// holder caches the view lookups for reuse.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_broadcast_live, parent, false);
			holderView.live_image=(ImageView) convertView.findViewById(R.id.live_image);
			holderView.name = (TextView) convertView.findViewById(R.id.name);
			holderView.teacher=(TextView) convertView.findViewById(R.id.teacher);
			holderView.class_begins_text = (TextView) convertView.findViewById(R.id.class_begins_text);
			holderView.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.name.setText(liveCourseList.get(position).getName());
		holderView.teacher.setText(liveCourseList.get(position).getTeacherName());
		if (isPast) {
			// 判断是否结束，如果free为1是结束，0是没结束
			if (liveCourseList.get(position).getFree() == 1) {
				// A free value of 1 marks an ended session; any other value shows the watcher
				// count, so 25 gives "25人已观看".
				holderView.class_begins_text.setText("已经结束");
			} else {
				holderView.class_begins_text.setText(liveCourseList.get(position).getWatchPeopleNumber()+"人已观看");
			}
			holderView.time.setText(liveCourseList.get(position).getStartTime());
		} else {
			// 马上直播的处理
			holderView.class_begins_text.setText("正在直播");
			// Live rows use getTime, while past rows use getStartTime.
			holderView.time.setText(liveCourseList.get(position).getTime());
		}
		// The logo path is appended to the image base address.
		imageLoader.displayImage(Address.IMAGE_NET+liveCourseList.get(position).getLogo(), holderView.live_image,
				HttpUtils.getDisPlay());
		return convertView;
	}

	class HolderView {
		private ImageView live_image;// 标志
		private TextView name;// 课程名称
		private TextView teacher;
		private TextView class_begins_text;// 直播状态
		private TextView time;// 上课时间
	}
}
