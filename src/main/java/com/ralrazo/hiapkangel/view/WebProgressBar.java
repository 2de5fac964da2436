/*
 * Horizontal progress bar that stretches one image over a fraction of its own width. Progress is
 * clamped to 0..maxProgress and the image's layout width is set to progress / maxProgress of the
 * view width. The width is only known after layout, so onLayout records it and resizes the image,
 * and setProgress resizes at once only after a width has been recorded.
 */
package com.ralrazo.hiapkangel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrazo.hiapkangel.R;

public class WebProgressBar extends RelativeLayout {
	private float progress = 0.0f;
	private int viewWidth;
	private ImageView progressImage;
	private float maxProgress = 100.0f;

	public WebProgressBar(Context context) {
		super(context);
		initView();
	}

	public WebProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WebProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private float clampProgress(float progress) {
		// Negative input becomes 0, and anything above maxProgress (100) becomes maxProgress.
		progress = Math.max(progress, 0.0f);
		progress = Math.min(progress, maxProgress);
		return progress;
	}

	private void initView() {
		progressImage = new ImageView(getContext());
		progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(progressImage, params);
		progressImage.setImageResource(R.drawable.ic_web_vew_progress);
	}

	private void updateImageWidth() {
		LayoutParams params = (LayoutParams) progressImage.getLayoutParams();
		// At width 400 and progress 25, the image gets 25 / 100 * 400 = 100 px.
		params.width = (int) (progress / maxProgress * viewWidth);
		progressImage.setLayoutParams(params);
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		viewWidth = getWidth();// 确定宽值, 赋给全局变量
		updateImageWidth();
	}

	public void setProgress(float progress) {
		this.progress = clampProgress(progress);
		// Before the first layout, only the value is stored; onLayout applies it later.
		if (viewWidth > 0)
			updateImageWidth();
	}
}
