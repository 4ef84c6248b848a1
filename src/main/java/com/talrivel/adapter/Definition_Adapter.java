/*
 * Lists the available video definitions as text rows and highlights the one at the current index.
 * The index is set in the constructor or by setcurrentDefinition. Rows read it only while binding,
 * so a change shows after the list redraws its rows, for example after notifyDataSetChanged.
 */
package com.talrivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivel.hualing.R;

public class Definition_Adapter extends BaseAdapter {
	private Context context;
	private String[] definitionArray;
	/**
	 * This is an index into definitionArray; an index outside it leaves every row white.
	 */
	private int currentDefinition;// 当前的清晰度
	
	public Definition_Adapter(Context context, String[] definitionArray, int currentDefinition) {
		this.context=context;
		this.definitionArray=definitionArray;
		this.currentDefinition=currentDefinition;
	}
	@Override
	public int getCount() {
		return definitionArray.length;
	}

	@Override
	public Object getItem(int position) {
		return definitionArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.definition_adapter, null);
			holder.definition_text = (TextView) convertView.findViewById(R.id.definition_text);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// Both branches set a colour because a recycled row may still carry the highlight from
		// another position.
		if (currentDefinition==position) {
			holder.definition_text.setTextColor(context.getResources().getColor(R.color.color_ffa500));
		}else {
			holder.definition_text.setTextColor(context.getResources().getColor(R.color.bgWhite));
		}
		holder.definition_text.setText(definitionArray[position]);
		return convertView;
	}
	public void setcurrentDefinition(int currentDefinition) {
		this.currentDefinition=currentDefinition;
	}
	
	class viewHolder {
		TextView definition_text;
	}

}
