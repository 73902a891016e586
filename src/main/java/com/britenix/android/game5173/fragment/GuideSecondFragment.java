/*
 * Plays a frame sequence on one ImageView by swapping drawables from CountDownTimer ticks. The
 * timer starts when the page becomes visible or resumes while visible, and any running timer is
 * cancelled first. Each tick passes the remaining milliseconds to updateFrame, which picks a frame
 * by how far that time has dropped below totalDuration. onFinish then sets the last frame. onPause
 * stops the timer when the page is visible.
 */
package com.britenix.android.game5173.fragment;

import android.os.CountDownTimer;
import android.widget.ImageView;

import com.britenix.android.game5173.R;

public class GuideSecondFragment extends BaseFragment{

	ImageView image;
	/**
	 * Sets the frame thresholds: 1500 - 100*k for k from 1 to 14, from 1400 ms down to 100 ms
	 * remaining.
	 */
	private long totalDuration = 1500;
	private long tickInterval = 100;
	private CountDownTimer timer;

	@Override
	public void onResume(){
		super.onResume();
		if (getUserVisibleHint()){
			startAnimation();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser){
			startAnimation();
		}
	}

	private void startAnimation(){
		if (timer != null){
			timer.cancel();
		}
		// Length is 1500 + 100*10 = 2500 ms. While more than 1400 ms remain, about the first 1100
		// ms, updateFrame leaves the image unchanged.
		timer = new CountDownTimer(totalDuration + tickInterval * 10, tickInterval){
			@Override
			public void onFinish(){
				// Sets the final frame even if the last tick fell before the 100 ms threshold.
				image.setImageResource(R.drawable.second_pager_022);
			}

			@Override
			public void onTick(long millisUntilFinished){
				updateFrame(millisUntilFinished);
			}
		};
		timer.start();
	}

	/**
	 * Each nested test narrows the range by 100 ms, and the else of the first failing test sets
	 * that band's frame. For example, 1250 ms is under 1400 and 1300 but not under 1200, so 005 is
	 * set. 1300 to 1399 ms gives 004, 800 to 999 gives 010 then 011, and 700 to 799 also gives
	 * 011.
	 */
	final void updateFrame(long millisUntilFinished){
		if (millisUntilFinished < (totalDuration - tickInterval * 1)){
			if (millisUntilFinished < (totalDuration - tickInterval * 2)){
				if (millisUntilFinished < (totalDuration - tickInterval * 3)){
					if (millisUntilFinished < (totalDuration - tickInterval * 4)){
						if (millisUntilFinished < (totalDuration - tickInterval * 5)){
							if (millisUntilFinished < (totalDuration - tickInterval * 6)){
								if (millisUntilFinished < (totalDuration - tickInterval * 7)){
									if (millisUntilFinished < (totalDuration - tickInterval * 8)){
										if (millisUntilFinished < (totalDuration - tickInterval * 9)){
											if (millisUntilFinished < (totalDuration - tickInterval * 10)){
												if (millisUntilFinished < (totalDuration - tickInterval * 11)){
													if (millisUntilFinished < (totalDuration - tickInterval * 12)){
														if (millisUntilFinished < (totalDuration - tickInterval * 13)){
															// Below 100 ms nothing is set here, and onFinish
															// supplies the last frame.
															if (millisUntilFinished >= (totalDuration - tickInterval * 14)){
																image.setImageResource(R.drawable.second_pager_022);
															}
														} else{
															image.setImageResource(R.drawable.second_pager_019);
														}
													} else{
														image.setImageResource(R.drawable.second_pager_017);
													}
												} else{
													image.setImageResource(R.drawable.second_pager_015);
												}
											} else{
												image.setImageResource(R.drawable.second_pager_013);
											}
										} else{
											image.setImageResource(R.drawable.second_pager_012);
										}
									} else{
										image.setImageResource(R.drawable.second_pager_011);
									}
								} else{
									image.setImageResource(R.drawable.second_pager_011);
								}
							} else{
								image.setImageResource(R.drawable.second_pager_010);
							}
						} else{
							image.setImageResource(R.drawable.second_pager_008);
						}
					} else{
						image.setImageResource(R.drawable.second_pager_007);
					}
				} else{
					image.setImageResource(R.drawable.second_pager_005);
				}
			} else{
				image.setImageResource(R.drawable.second_pager_004);
			}
		}
	}

	@Override
	public void onPause(){
		if (getUserVisibleHint()){
			// Matches onResume, which starts the timer only when visible.
			timer.cancel();
		}
		super.onPause();
	}
}
