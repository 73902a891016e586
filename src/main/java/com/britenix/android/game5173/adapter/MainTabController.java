/*
 * Switches the fragments shown in content_frame when a RadioGroup tab is checked, matching the
 * i-th radio child to the i-th fragment, so both must be in the same order. The constructor shows
 * the starting tab before registering itself as listener, so that first setChecked does not reach
 * onCheckedChanged. Each switch pauses the current fragment, adds or resumes the new one, and
 * shows it while hiding the rest. currentIndex is read by createTransaction to pick the slide
 * direction, so it is updated only after the transactions are built.
 */
package com.britenix.android.game5173.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velratro.android.base.ActivityManagerTool;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.activity.LoginActivity;

import java.util.List;

/**
 * 类名称：MainTabController
 * 类描述：加载TAB和fragment
 */
public final class MainTabController implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private RadioGroup radioGroup;
	private FragmentActivity activity;
	private TabCheckedListener extraListener;
	private int containerId;
	private int currentIndex;

	public MainTabController(final FragmentActivity activity, final List<Fragment> fragments, final RadioGroup radioGroup,String status) {
		this.fragments = fragments;
		this.radioGroup = radioGroup;
		this.activity = activity;
		this.containerId = R.id.content_frame;
		//如果传进来的（从哪个TAB进来），并且是我的，则执行
		if (!TextUtils.isEmpty(status)&&"3".equals(status)) {
			this.showFragment(3);
		}else if(!TextUtils.isEmpty(status)&&"2".equals(status)){
			this.showFragment(2);
		}else{
			this.showFragment(0);
		}
		this.radioGroup.setOnCheckedChangeListener(this);
	}

	private void showFragment(final int index) {

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment fragment = fragments.get(index);
		if (fragment.isAdded()) {
			// An already-added fragment is resumed directly instead of being added again.
			fragment.onResume();
		}else {
			transaction.add(containerId, fragment);
		}
		transaction.commit();
		currentIndex = index;
		((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
	}

	//切换fragment
	@Override
	public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i).getId() == checkedId) {
				// Tab 3 needs a stored Token; with none, the login screen opens with from "My",
				// and no tab switch or extra callback happens.
				if (i == 3 && "".equals(ActivityManagerTool.userPrefs.getString("Token", ""))) {
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("from", "My");
					activity.startActivity(intent);
				}else{
					Fragment fragment = fragments.get(i);
					FragmentTransaction transaction = createTransaction(i);
					fragments.get(currentIndex).onPause(); // 暂停当前tab
					if (fragment.isAdded()) {
						fragment.onResume();
					} else {
						transaction.add(containerId, fragment);
					}
					updateVisibility(i);
					transaction.addToBackStack(null);
					transaction.commit();
					if (extraListener != null) {
						extraListener.OnRgsExtraCheckedChanged(group, checkedId, i);
					}
				}
			}
		}
	}

	private void updateVisibility(final int index) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			// Every transaction here compares index with the old currentIndex, because
			// currentIndex changes only after the loop; from 0 to 2, all of them use slide_left
			// animations.
			FragmentTransaction ft = createTransaction(index);
			if (index == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentIndex = index;
	}

	// 添加切换页面时的动画特效
	private FragmentTransaction createTransaction(final int index) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (index > currentIndex) {
			// 设置下一个界面加载动画
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			// 设置上一个界面加载动画
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		return ft;
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Does nothing by default; override it to hear about a completed tab switch with the radio id
	 * and its child index.
	 */
	public static class TabCheckedListener {
		public void OnRgsExtraCheckedChanged(final RadioGroup radioGroup, final int checkedId, final int index) {

		}
	}

	public final void setExtraCheckedListener(final TabCheckedListener listener) {
		this.extraListener = listener;
	}
}
