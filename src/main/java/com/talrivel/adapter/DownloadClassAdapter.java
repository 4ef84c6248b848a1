/*
 * Shows downloaded courses as rows of course image and name, with an optional selection mark on
 * each row for an edit mode. setShow toggles that mode. The booleans list holds the selected state
 * for each position and is read in step with datas. Neither list is copied, so callers change them
 * in place and redraw the list to see the result.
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
import com.talrivel.entity.DownloadInfo;
import com.talrivel.hualing.R;
import com.talrivel.utils.Address;
import com.talrivel.utils.HttpUtils;

import java.util.List;

public class DownloadClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<DownloadInfo> datas;             
	private LayoutInflater inflater;
	/**
	 * Holds only the holder of the row bound last; each getView call overwrites it.
	 */
	private ViewHolder vHolder;
	 //设置一个在下载管理中的checkbox显示
	private boolean isShow=false;
	/**
	 * This runs parallel to datas: while isShow is true, it needs an entry for every position
	 * shown.
	 */
	private List<Boolean> booleans;
	private ImageLoader imageLoader;
	
	public DownloadClassAdapter(Context mContext, List<DownloadInfo> datas, List<Boolean> booleans) {
		this.mContext = mContext;
		this.datas=datas;
		inflater=LayoutInflater.from(mContext);
		imageLoader=ImageLoader.getInstance();
		this.booleans=booleans;
	}
	//设置是否显示
	public void setShow(boolean show){
		// The value is only stored, and rows pick it up when they are next bound.
		isShow=show;
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DownloadInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			vHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_download_class, null);
			vHolder.downloading_image=(ImageView) convertView.findViewById(R.id.downloading_image);
			vHolder.course_name=(TextView) convertView.findViewById(R.id.course_name);
			//设置checkBox
			vHolder.imagecheck=(ImageView) convertView.findViewById(R.id.imagecheck);
			convertView.setTag(vHolder);
		}else {
			vHolder=(ViewHolder) convertView.getTag();
		}
		//如果isShow为true就让checkBox显示
		if (isShow) {
			vHolder.imagecheck.setVisibility(View.VISIBLE);
			// Selected rows get the filled mark, and the others get the plain one.
			if (booleans.get(position)) {
				vHolder.imagecheck.setBackgroundResource(R.drawable.collect_button_select);
			}else{
				vHolder.imagecheck.setBackgroundResource(R.drawable.collect_button);
			}
		}else {
			// With the mode off, the mark takes no space in the row.
			vHolder.imagecheck.setVisibility(View.GONE);
		}
		vHolder.course_name.setText(datas.get(position).getCourseName());
		imageLoader.displayImage(Address.IMAGE_NET+datas.get(position).getCourseImageUrl(), vHolder.downloading_image, HttpUtils.getDisPlay());
		return convertView;
	}
	class ViewHolder {
		ImageView downloading_image;//课程图片
		TextView course_name;//课程名称
		ImageView imagecheck;
	}

}
