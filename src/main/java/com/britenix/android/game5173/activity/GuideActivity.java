/*
 * Shows four guide pages in a ViewPager, with a row of four dots marking the current page.
 * afterviews must run after viewPager is bound, because initView sets its adapter. It reads the
 * type extra, builds the pages and collects the dots. When type is 0, the default, the Back key is
 * swallowed so the guide cannot be left with it.
 */
package com.britenix.android.game5173.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.adapter.GuideFragmentAdapter;
import com.britenix.android.game5173.fragment.GuideFirstFragment_;
import com.britenix.android.game5173.fragment.GuideFourthFragment_;
import com.britenix.android.game5173.fragment.GuideSecondFragment_;
import com.britenix.android.game5173.fragment.GuideThirdFragment_;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 *
 */
public class GuideActivity extends BaseActivity {

	//引导滑屏容器
	ViewPager viewPager;
	
		
	//显示点的列表
    private List<View> listDots;

	//原点的位置
	private int oldPosition = 0;
	
	//点视图
	View dot01;
	//点视图
	View dot02;
	//点视图
	View dot03;
	//点视图
	View dot04;

	//F1
	private GuideFirstFragment_ firstFragment;
	//F2
	private GuideSecondFragment_ secondFragment;
	//F3
	private GuideThirdFragment_ thirdFragment;
	//F4
	private GuideFourthFragment_ fourthFragment;
	//存储View
	private List<Fragment> listView ;
	
	/**
	 * Read from the "type" extra in afterviews; any non-zero value lets Back through.
	 */
	private int type = 0; //0:正常进入，此时屏蔽返回键
	
	/**
	 * 初始化Fragment
	 */
	void afterviews() {
		// With no extras, type stays 0.
		if(null != getIntent().getExtras()) {
			type = getIntent().getExtras().getInt("type", 0);
		}
		initView();
		initDots();
	}
	
	/**
	 * 初始化点
	 */
	void initDots() {
		listDots = new ArrayList<View>();
		// List order must match page order, since onPageSelected indexes this list by page
		// position.
		listDots.add(findViewById(R.id.dot01));
		listDots.add(findViewById(R.id.dot02));
		listDots.add(findViewById(R.id.dot03));
		listDots.add(findViewById(R.id.dot04));
	}

	/**
	 * 初始化界面
	 */
	void initView() {
		firstFragment = new GuideFirstFragment_();
		secondFragment = new GuideSecondFragment_();
		thirdFragment = new GuideThirdFragment_();
		fourthFragment = new GuideFourthFragment_();

		// The order of this list sets the order of pages in the ViewPager.
		listView = new ArrayList<Fragment>();
		listView.add(firstFragment);
		listView.add(secondFragment);
		listView.add(thirdFragment);
		listView.add(fourthFragment);
		
		FragmentManager fm = getSupportFragmentManager();
		GuideFragmentAdapter adapter = new GuideFragmentAdapter(fm,listView);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		viewPager.setCurrentItem(0);
		// A limit of 4 keeps every other page of the four alive, so fragments are not recreated
		// while swiping.
		viewPager.setOffscreenPageLimit(4);
	}

	/**
	 * ViewPager滑动事件监听
	 *
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			//设置当前点为选中状态
			listDots.get(index).setBackgroundResource(R.drawable.dot_focused);
			//还原原来点的颜色
			listDots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			//记录当前位置
			oldPosition = index;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so neither the superclass nor the system handles it.
		if (type == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initPages() {
		
	}

	@Override
	public void onClickListener(View view) {
		
	}

	@Override
	public void getAccessSucCallback() {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance();// 释放当期页面
		ActivityManagerTool.removeActivity(this);
	}
}
