/*
 * Shows the course name and price for an order confirmation, reading the course from the
 * "publicEntity" extra. The back control is the only click handled, and it closes the screen.
 */
package com.talrivel.hualing;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivel.application.BaseActivity;
import com.talrivel.entity.EntityCourse;
import com.talrivel.entity.PublicEntity;

/** 确认订单：课程名称和价格 */
public class ConfirmOrderActivity extends BaseActivity {
	private LinearLayout back_layout;
	private TextView title_text, course_name, course_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, because the base class calls initView from
		// there and initView looks up views in this layout.
		setContentView(R.layout.activity_confirm_order);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("确认订单");
		course_name = (TextView) findViewById(R.id.course_name);
		course_price = (TextView) findViewById(R.id.course_price);
		// Throws if the extra is missing or has no course.
		PublicEntity publicEntity = (PublicEntity) getIntent().getSerializableExtra("publicEntity");
		EntityCourse course = publicEntity.getEntity().getCourse();
		course_name.setText(course.getName());
		// The price always gets the ￥ prefix whatever isPay holds, so a price of 0 is shown as
		// "￥0.0".
		course_price.setText("￥" + course.getCurrentPrice());
	}

	@Override
	public void addOnClick() {
		back_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		}
	}
}
