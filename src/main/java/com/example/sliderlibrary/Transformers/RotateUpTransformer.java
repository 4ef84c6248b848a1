/*
 * Swings each page about its top centre by -15 degrees for each page of offset, and clears any
 * horizontal translation.
 */
package com.example.sliderlibrary.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateUpTransformer extends BaseTransformer {

	private static final float ROT_MOD = -15f;

	@Override
	protected void onTransform(View view, float position) {
		/**
		 * 这是旋转的效果,主要是利用setRotation.从而让view自身旋转
		 */
		final float width = view.getWidth();
		// Position 1 gives -15 degrees, and position -1 gives 15.
		final float rotation = ROT_MOD * position;

		ViewHelper.setPivotX(view, width * 0.5f);
		ViewHelper.setPivotY(view, 0.0f);
		ViewHelper.setTranslationX(view, 0.0f);
		ViewHelper.setRotation(view, rotation);
	}

	@Override
	protected boolean isPagingEnabled() {
		// Returns true to the base class hook of the same name.
		return true;
	}
}
