package com.talrivel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivel.application.BaseFragment;
import com.talrivel.entity.EntityCourse;
import com.talrivel.entity.PublicEntity;
import com.talrivel.hualing.R;

/**
 * 课程介绍
 */
public class CourseRecommendFragment extends BaseFragment {
	private View inflate;

	@Override
	public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflate = inflater.inflate(R.layout.fragment_course_recommend, container, false);
		return inflate;
	}

	@Override
	public void initView() {
		// A publicEntity argument with a course is required; inflate is already set, because
		// getLayoutView runs before initView.
		PublicEntity publicEntity = (PublicEntity) getArguments().getSerializable("publicEntity");
		EntityCourse course = publicEntity.getEntity().getCourse();
		((TextView) inflate.findViewById(R.id.course_name)).setText(course.getName());
		((TextView) inflate.findViewById(R.id.teacher)).setText("讲师：" + course.getTeacherName());
		((TextView) inflate.findViewById(R.id.course_price))
				.setText(course.getIsPay() == 1 ? "￥" + course.getCurrentPrice() : "免费");
		((TextView) inflate.findViewById(R.id.introduction)).setText(course.getContext());
	}

	@Override
	public void addOnClick() {
	}
}
