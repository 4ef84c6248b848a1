/*
 * Fades each page by its offset from the centre: pages more than one width away on either side sit
 * at 0.6 alpha, and within one width alpha falls linearly from 1 at the centre.
 */
package com.example.sliderlibrary.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FadeTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		/**
		 * 这里是淡入式效果,主要功能就是通过setAlpha改变透明度
		 */
		if(position < -1){
			ViewHelper.setAlpha(view, 0.6f);
		}else if(position <= 0 || position <= 1){
			float alpha = 0.0f;
			// Both sides fade toward the edges: position -0.25 gives alpha 0.75, and position 0.4
			// gives 0.6.
			if(position <= 0){
				alpha = position + 1;
			}else{
				alpha = 1 - position;
			}
			ViewHelper.setAlpha(view, alpha);
		}else if(position == 0){
			ViewHelper.setAlpha(view, 1.0f);
		}else if(position > 1){
			ViewHelper.setAlpha(view, 0.6f);
		}
	}
}
