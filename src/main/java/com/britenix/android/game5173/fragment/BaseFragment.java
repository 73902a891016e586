/*
 * Base fragment that stores its attached activity as a Context in onCreate, before the superclass
 * onCreate runs.
 */
package com.britenix.android.game5173.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	
	/**
	 * fragment中关联的活动，在onCreate中赋值
	 */
	Context context=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context=getActivity();
		super.onCreate(savedInstanceState);
	}
}
