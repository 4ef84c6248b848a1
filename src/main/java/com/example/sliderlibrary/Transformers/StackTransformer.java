/*
 * Leaves pages left of centre in place and shifts pages to the right back by their width times
 * their offset.
 */
package com.example.sliderlibrary.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class StackTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		/**
		 * 层叠的效果主要是利用getWidth的值.
		 * 主要功能就是利用setTranslationX去改变位置
		 */
		ViewHelper.setTranslationX(view, position < 0 ? 0f : -view.getWidth() * position);
	}

}
