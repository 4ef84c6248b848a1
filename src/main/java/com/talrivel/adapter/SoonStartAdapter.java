/*
 * Binds a list of upcoming live courses to rows of the item_soon_start layout, reusing row views
 * through a HolderView kept in each view's tag. For each row it sets the name, teacher, time,
 * cover image and booking count. It then picks one of three label layouts from the course's
 * getIsok text. Every label view is first reset to a default state, so a recycled row never keeps
 * the labels of the item it showed before.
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

public class SoonStartAdapter extends BaseAdapter {
	/**
	 * Held by reference and not copied, so the caller's changes to the list appear on the next
	 * rebind.
	 */
	private List<EntityCourse> liveCourseList;
	private Context context;
	private ImageLoader imageLoader;

	public SoonStartAdapter(List<EntityCourse> liveCourseList, Context context) {
		super();
		this.context = context;
		this.liveCourseList = liveCourseList;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return liveCourseList.size();
	}

	@Override
	public EntityCourse getItem(int position) {
		return liveCourseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;

		if (convertView == null) {
			holderView = new HolderView();
			// Inflating with the parent and false applies the parent's layout parameters to the
			// row without attaching it, since the list view attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_soon_start, parent, false);
			holderView.live_image = (ImageView) convertView.findViewById(R.id.live_image);
			holderView.name = (TextView) convertView.findViewById(R.id.name);
			holderView.teacher = (TextView) convertView.findViewById(R.id.teacher);
			holderView.ordered_text = (TextView) convertView.findViewById(R.id.ordered_text);
			holderView.reserved_text = (TextView) convertView.findViewById(R.id.reserved_text);
			holderView.class_begins_text = (TextView) convertView.findViewById(R.id.class_begins_text);
			holderView.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holderView);

		} else {
			holderView = (HolderView) convertView.getTag();
		}

		holderView.name.setText(liveCourseList.get(position).getName());
		holderView.teacher.setText(liveCourseList.get(position).getTeacherName());
		holderView.time.setText(liveCourseList.get(position).getTime());
		// A reused row starts again from the layout's state before this item's status is applied.
		holderView.ordered_text.setVisibility(View.GONE);
		holderView.ordered_text.setText("立即预约");
		holderView.reserved_text.setVisibility(View.GONE);
		holderView.class_begins_text.setVisibility(View.VISIBLE);
		// Three cases: "立即预约" shows the action label with its default text and keeps the booking
		// count; "即将开始" shows the action label with that text and hides the count; any other value
		// shows reserved_text instead. getIsok must not return null, because equals is called on
		// its result.
		if (liveCourseList.get(position).getIsok().equals("立即预约")) {
			holderView.ordered_text.setVisibility(View.VISIBLE);
		} else if (liveCourseList.get(position).getIsok().equals("即将开始")) {
			holderView.ordered_text.setVisibility(View.VISIBLE);
			holderView.ordered_text.setText("即将开始");
			holderView.class_begins_text.setVisibility(View.GONE);
		} else {
			holderView.reserved_text.setVisibility(View.VISIBLE);
		}
		// Set on every bind even when hidden, so a buyNumber of 12 reads "12人预约".
		holderView.class_begins_text.setText(liveCourseList.get(position).getBuyNumber() + "人预约");

		// The logo path is relative and is joined to Address.IMAGE_NET to form the image URL.
		imageLoader.displayImage(Address.IMAGE_NET + liveCourseList.get(position).getLogo(), holderView.live_image,
				HttpUtils.getDisPlay());

		return convertView;
	}

	class HolderView {
		// 课程图片
		private ImageView live_image;
		// 名称
		private TextView name;
		// 教师
		private TextView teacher;
		// 时间
		private TextView time;
		/**
		 * Action label, shown for the two booking states, with its text chosen per item.
		 */
		private TextView ordered_text;
		/**
		 * Shown only when the status matches neither of the two booking states.
		 */
		private TextView reserved_text;
		// 预约人数
		private TextView class_begins_text;

	}

}
