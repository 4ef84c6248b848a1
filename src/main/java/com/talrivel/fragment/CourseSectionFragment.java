/*
 * Shows a course's chapters and lessons as an expandable list built from the "publicEntity"
 * argument, with every chapter expanded. Tapping a lesson broadcasts the lesson's id and its
 * positions under the action "playVideo". It then records those positions as the playing lesson.
 * The adapter compares each child row against the recorded pair to highlight it. updateList is
 * public, so other code can move the highlight too. Both paths share playGroup and playChild and
 * refresh the adapter when it exists.
 */
package com.talrivel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talrivel.application.BaseFragment;
import com.talrivel.entity.EntityCourse;
import com.talrivel.entity.PublicEntity;
import com.talrivel.hualing.R;

import java.util.List;

/**
 * 课程章节：点击课时发送 playVideo 广播，正在播放的课时高亮
 */
public class CourseSectionFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
	/**
	 * Holds the single instance that getInstence hands out, so its chapters and playing position
	 * persist across uses.
	 */
	private static CourseSectionFragment courseSectionFragment;
	private View inflate;
	private ExpandableListView section_listview;
	/**
	 * Both the adapter and the click handler read this list by position.
	 */
	private List<EntityCourse> chapters;
	private SectionAdapter adapter;
	/** 正在播放的章节和课时的位置 */
	private int playGroup = -1, playChild = -1;

	public static CourseSectionFragment getInstence() {
		if (courseSectionFragment == null) {
			courseSectionFragment = new CourseSectionFragment();
		}
		return courseSectionFragment;
	}

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflate = inflater.inflate(R.layout.fragment_course_section, container, false);
		return inflate;
	}

	@Override
	public void initView() {
		PublicEntity publicEntity = (PublicEntity) getArguments().getSerializable("publicEntity");
		// Throws if the argument or its entity is missing. Positions later index straight into
		// this list.
		chapters = publicEntity.getEntity().getCourseKpoints();
		section_listview = (ExpandableListView) inflate.findViewById(R.id.section_listview);
		adapter = new SectionAdapter();
		section_listview.setAdapter(adapter);
		// Expands every chapter, so all lessons are visible without tapping a chapter.
		for (int i = 0; i < chapters.size(); i++) {
			section_listview.expandGroup(i);
		}
	}

	@Override
	public void addOnClick() {
		section_listview.setOnChildClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Receivers get the lesson id under "kpointId" along with both positions, exactly as
		// clicked.
		Intent intent = new Intent("playVideo");
		intent.putExtra("kpointId", chapters.get(groupPosition).getChildKpoints().get(childPosition).getId());
		intent.putExtra("GroupClickposition", groupPosition);
		intent.putExtra("ChildClickposition", childPosition);
		getActivity().sendBroadcast(intent);
		// The highlight is updated locally right away, without waiting for any reply to the
		// broadcast.
		updateList(groupPosition, childPosition);
		// Returning true marks the click as handled.
		return true;
	}

	/** 标记正在播放的课时 */
	public void updateList(int group, int child) {
		playGroup = group;
		playChild = child;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	class SectionAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return chapters.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws when a chapter's lesson list is null.
			return chapters.get(groupPosition).getChildKpoints().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return chapters.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return chapters.get(groupPosition).getChildKpoints().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, so the list does not keep rows by
			// identity across changes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_section_group, parent, false);
			}
			((TextView) convertView.findViewById(R.id.chapter_name)).setText(chapters.get(groupPosition).getName());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_section_child, parent, false);
			}
			TextView lessonName = (TextView) convertView.findViewById(R.id.lesson_name);
			lessonName.setText(chapters.get(groupPosition).getChildKpoints().get(childPosition).getName());
			// Starts at -1 and -1, so no row is highlighted. With playGroup 1 and playChild 2,
			// only the third lesson of the second chapter matches.
			boolean playing = groupPosition == playGroup && childPosition == playChild;
			// A recycled row is recoloured on every call, so an earlier highlight does not carry
			// over to another lesson.
			lessonName.setTextColor(getResources().getColor(playing ? R.color.color_ffa500 : R.color.color_313439));
			// The playing label is shown or hidden on every bind, for the same recycling reason.
			convertView.findViewById(R.id.playing_text).setVisibility(playing ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
