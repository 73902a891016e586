/*
 * Base fragment for tabs hosted by FragmentTabsActivity. It reloads the stored access credentials
 * and user identity from the host's preferences each time its view is created.
 */
package com.velratro.android.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.model.AccessInfo;

public abstract class BaseFragment extends Fragment{
 
	public boolean isFirstLoad=true;                                // 是否第一次加载此页面
 
	FragmentTabsActivity tabsActivity = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is a FragmentTabsActivity.
		tabsActivity = (FragmentTabsActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public SharedPreferences commomPrefs;
	public AccessInfo accessInfo;
	public SharedPreferences userPrefs;
	public String userId,token,userName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the same "commom" and "user" files as BaseActivity, with empty strings when
		// nothing is stored.
		commomPrefs = tabsActivity.getSharedPreferences("commom",Activity.MODE_PRIVATE);
		accessInfo = new AccessInfo(commomPrefs.getString("AccessToken", ""),
				commomPrefs.getString("AccessSecret", ""));

		userPrefs = tabsActivity.getSharedPreferences("user",Activity.MODE_PRIVATE);
		token = userPrefs.getString("Token", "");
		userId = userPrefs.getString("userid", "");
		userName = userPrefs.getString("user", "");
		// The default Fragment view is null, so subclasses supply their own layout after calling
		// this.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
 
	@Override
	public void onPause() {
		super.onPause();
	}
 
	@Override
	public void onResume() {
		super.onResume();
	}
 
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
 
}
