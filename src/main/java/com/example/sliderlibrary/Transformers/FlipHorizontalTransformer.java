/*
 * Flips each page around its vertical centre line, turning it 180 degrees for each page of offset.
 */
package com.example.sliderlibrary.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FlipHorizontalTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		/**
		 * 这是效果应该是翻转的效果,主要是通过setRotationY
		 * rot是旋转的度数,正负180的时候向右或者左翻转
		 */

		float rot = 180 * position;
		// Past 90 degrees the page would show its back, so it is hidden; position 0.6 gives 108
		// degrees and alpha 0.
		ViewHelper.setAlpha(view, rot > 90f || rot < -90f ? 0 : 1);
		ViewHelper.setPivotY(view, view.getHeight() * .5f);
		ViewHelper.setPivotX(view, view.getWidth() * .5f);
		ViewHelper.setRotationY(view, rot);
	}
}
