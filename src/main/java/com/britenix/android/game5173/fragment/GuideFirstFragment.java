/*
 * Plays a step-by-step reveal of six images on a guide page: a countdown timer makes one more
 * image visible at each step. onResume starts the countdown when the page is visible,
 * setUserVisibleHint hides all six images and restarts it on later visits, and onPause cancels it.
 * The image fields are only read here and must be assigned before any of these run.
 */
package com.britenix.android.game5173.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

public class GuideFirstFragment extends BaseFragment {

	ImageView firstImage, secondImage, thirdImage, fourthImage, fifthImage, sixthImage;

	private CountDownTimer timer;
	private boolean visibleOnce = false;
	
	final void startAnimation(){
		startCountdown();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(this.getUserVisibleHint()){
			startCountdown();
		}
	}
	
	private void startCountdown() {
		if (timer != null) {
			timer.cancel();
		}
		// The timer runs 2800 ms with ticks about every 200 ms; showFrameAtTime ignores the first
		// half, so the images appear during the last 1400 ms.
		timer = new CountDownTimer(animDuration * 1 + animDuration,
				animStep) {
			@Override
			public final void onTick(long millisUntilFinished) {
				showFrameAtTime(millisUntilFinished);
			}

			@Override
			public final void onFinish() {
				// 完成了
			}
		};

		// 开始倒数
		timer.start();
	}

	private long animDuration = 1400;// 动画的总时间
	private long animStep = 200;// 单步时间

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 如果该fragment可见，并且不是第1次显示的就播放动画文本
		if(isVisibleToUser){
			// The first time the page is shown, onResume starts the countdown, unless the page was
			// resumed while off screen. On later visits all six images are hidden and the animation
			// replays.
			if(visibleOnce || isResumed()){
				firstImage.setVisibility(View.INVISIBLE);
				secondImage.setVisibility(View.INVISIBLE);
				thirdImage.setVisibility(View.INVISIBLE);
				fourthImage.setVisibility(View.INVISIBLE);
				fifthImage.setVisibility(View.INVISIBLE);
				sixthImage.setVisibility(View.INVISIBLE);
				// 开始倒数
				startCountdown();
			}
			visibleOnce = true;
		}
	}

	final void showFrameAtTime(long millisUntilFinished) {
		// 显示动画文本
		if (millisUntilFinished <= animDuration) {
			// Each 200 ms band below 1400 ms shows one image: 1400 to 1200 the first, 1200 to 1000
			// the second, down to 400 to 200 the sixth. For example, 1000 remaining fails the 1200
			// check and matches 1000, so the second image appears. Nothing here hides an image, so
			// earlier images stay visible.
			if (millisUntilFinished >= animDuration - animStep) {
				firstImage.setVisibility(View.VISIBLE);
			} else if (millisUntilFinished >= animDuration - animStep * 2) {
				secondImage.setVisibility(View.VISIBLE);
			} else if (millisUntilFinished >= animDuration - animStep * 3) {
				thirdImage.setVisibility(View.VISIBLE);
			} else if (millisUntilFinished >= animDuration - animStep * 4) {
				fourthImage.setVisibility(View.VISIBLE);
			} else if (millisUntilFinished >= animDuration - animStep * 5) {
				fifthImage.setVisibility(View.VISIBLE);
			} else if (millisUntilFinished >= animDuration - animStep * 6) {
				sixthImage.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onPause() {
		if(this.getUserVisibleHint()){
			// 取消计时器
			timer.cancel();
		}
		super.onPause();
	}
}
