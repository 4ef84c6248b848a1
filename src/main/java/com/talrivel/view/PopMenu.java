/*
 * Popup list of text choices in which the selected entry is drawn orange and the rest white.
 * addItems appends to the list behind the adapter; a tap records the new index, redraws, closes
 * the popup and then passes the chosen position to the listener. The popup takes focus and also
 * closes on a touch outside it.
 */
package com.talrivel.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出的选择菜单（倍速、清晰度），当前选中的一项高亮
 */
public class PopMenu {

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	private final List<String> items = new ArrayList<String>();
	private final PopupWindow popupWindow;
	private final ArrayAdapter<String> adapter;
	private OnItemClickListener listener;
	/**
	 * Index of the highlighted row; an index outside the item range highlights no row.
	 */
	private int selectedIndex;

	public PopMenu(Context context, int backgroundRes, int selectedIndex) {
		this.selectedIndex = selectedIndex;
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The stock row view is used and only its gravity and colour change; the colour is
				// set on every call because a recycled view keeps its last colour.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setGravity(Gravity.CENTER);
				view.setTextColor(position == PopMenu.this.selectedIndex ? Color.rgb(0xFF, 0xA5, 0x00) : Color.WHITE);
				return view;
			}
		};
		ListView listView = new ListView(context);
		listView.setBackgroundResource(backgroundRes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selectedIndex is updated before the listener runs, so the menu already shows the
				// new choice when the listener is called.
				PopMenu.this.selectedIndex = position;
				adapter.notifyDataSetChanged();
				dismiss();
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		// Width is 100 dp converted to pixels, for example 300 px at density 3.0; height wraps the
		// list.
		popupWindow = new PopupWindow(listView, (int) (100 * context.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] newItems) {
		// Items are appended, so calling addItems twice keeps both sets.
		for (String item : newItems) {
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
