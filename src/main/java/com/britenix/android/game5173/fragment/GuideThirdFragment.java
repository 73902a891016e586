/*
 * Animates the third guide page from CountDownTimer ticks. Each tick scrolls the content image's
 * contents down by scrollStep. onFinish jumps to top + 500 and shows animatedImage with a loaded
 * animation. initScrollPosition, called after binding, sets the start offset and the step. On
 * revisits the overlay is hidden and the offset reset before restarting, and hiding the page
 * cancels the timer.
 */
package com.britenix.android.game5173.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.britenix.android.game5173.R;

public class GuideThirdFragment extends BaseFragment{

	ImageView contentImage;
	ScrollView scrollView;
	ImageView animatedImage;
	/**
	 * Pixels added per tick, 48 once initScrollPosition has run. Until then it is 0 and ticks do
	 * not move anything.
	 */
	private int scrollStep;
	private CountDownTimer timer;
	private boolean hasShown = false;
	/**
	 * Running scroll offset, starting from contentImage's top.
	 */
	private int scrollY;

	final void initScrollPosition(){
		scrollY = contentImage.getTop();
		scrollStep = 48;
	}

	@Override
	public void onResume(){
		super.onResume();
		if (getUserVisibleHint()){
			startTimer();
		}
	}

	private void startTimer(){
		// 1000 ms at 100 ms ticks gives about ten steps, roughly 480 px. onFinish then jumps to
		// top + 500 and plays the image animation. A timer still running is cancelled first.
		if (timer != null){
			timer.cancel();
		}
		timer = new CountDownTimer(1000, 100){
			@Override
			public void onFinish(){
				contentImage.scrollTo(0, contentImage.getTop() + 500);
				animatedImage.setVisibility(View.VISIBLE);
				animatedImage.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.third_pager_image));
			}

			@Override
			public void onTick(long millisUntilFinished){
				stepScroll();
			}
		};
		timer.start();
	}

	final void stepScroll(){
		// View.scrollTo moves the image's drawn contents, not its position in the layout.
		scrollY += scrollStep;
		contentImage.scrollTo(0, scrollY);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser){
			if (hasShown){
				animatedImage.setVisibility(View.INVISIBLE);
				scrollY = contentImage.getTop();
			}
			startTimer();
			hasShown = true;
		} else if (timer != null){
			timer.cancel();
		}
	}

	@Override
	public void onPause(){
		// Cancels only when visible, the same case in which onResume starts the timer.
		if (getUserVisibleHint()){
			timer.cancel();
		}
		super.onPause();
	}
}
