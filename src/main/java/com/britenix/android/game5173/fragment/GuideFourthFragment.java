/*
 * Runs the fourth guide page's reveal animation and the exit from the guide. Each time the page
 * becomes visible, or resumes while visible, a CountDownTimer reveals hidden images one per tick,
 * and onFinish shows the last one. Later visits hide the images first, so the sequence replays
 * from empty. finishGuide stores the guide-completed flag and the current version in the "user"
 * preferences, opens FragmentTabsActivity and finishes the host activity. The view fields are
 * filled by GuideFourthFragment_, which also routes the goto button to finishGuide.
 */
package com.britenix.android.game5173.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velratro.android.business.logic.UpdateVersionUtils;
import com.britenix.android.game5173.activity.FragmentTabsActivity;

public class GuideFourthFragment extends BaseFragment{

	/**
	 * False until the page is first shown. After that, each new showing resets the four images to
	 * GONE.
	 */
	private boolean hasShown = false;
	Button gotoButton;
	ImageView leftTwoImage;
	ImageView rightOneImage;
	ImageView rightTwoImage;
	ImageView leftOneImage;
	private CountDownTimer countDownTimer;
	/**
	 * Kept from onAttach for finishGuide's preference writes and finish call.
	 */
	Activity activity;

	@Override
	public void onResume(){
		super.onResume();
		if (getUserVisibleHint()){
			startCountdown();
		}
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

		this.activity = activity;
	}

	private void startCountdown(){
		if (countDownTimer != null){
			countDownTimer.cancel();
		}
		// Ticks every 500 ms over 2000 ms. Three ticks are enough for showNextImage to reveal its
		// three images, and rightTwoImage is left to onFinish.
		countDownTimer = new CountDownTimer(2000, 500){
			@Override
			public void onFinish(){
				if (rightTwoImage.getVisibility() == View.GONE){
					rightTwoImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTick(final long millisUntilFinished){
				showNextImage();
			}
		};
		countDownTimer.start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser){
			// On the first showing, the images keep the visibility the layout gives them.
			if (hasShown){
				leftOneImage.setVisibility(View.GONE);
				leftTwoImage.setVisibility(View.GONE);
				rightOneImage.setVisibility(View.GONE);
				rightTwoImage.setVisibility(View.GONE);
			}
			startCountdown();
			hasShown = true;
		}
	}

	final void finishGuide(){
		// commit writes synchronously, so both values are stored before the next activity starts.
		activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("guided", "guided").commit();
		int updateVersion = new UpdateVersionUtils(activity).getCurrentVersion();
		activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("GuidVersion", updateVersion).commit();
		startActivity(new Intent(getActivity(), FragmentTabsActivity.class));
		activity.finish();
	}

	/**
	 * Reveals only the first GONE image, in the order leftOne, leftTwo, rightOne. Once all three
	 * are visible, a tick changes nothing.
	 */
	final void showNextImage(){
		if (leftOneImage.getVisibility() == View.GONE){
			leftOneImage.setVisibility(View.VISIBLE);
		} else{
			if (leftTwoImage.getVisibility() == View.GONE){
				leftTwoImage.setVisibility(View.VISIBLE);
			} else{
				if (rightOneImage.getVisibility() == View.GONE){
					rightOneImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onPause(){
		// Cancels only when visible, the same condition onResume uses to start the timer.
		if (getUserVisibleHint()){
			countDownTimer.cancel();
		}
		super.onPause();
	}
}
