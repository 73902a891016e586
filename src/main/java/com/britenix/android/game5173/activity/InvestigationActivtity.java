/*
 * Shows a multiple-choice questionnaire one question at a time and submits each answer as soon as
 * it is picked. onCreate builds the views and asks InvestigationUtils for the question list.
 * Results and errors come back as messages to childHandler, which stores the InvestigationHandler
 * and calls setDate to draw the question at index. Tapping an answer submits the question's Id
 * with the chosen option's Id, advances index, and then either draws the next question or shows
 * submit_success. Time from the last onResume to onDestroy is reported in whole minutes through
 * GALogicUtils.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.InvestigationHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.InvestigationUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

public class InvestigationActivtity extends BaseActivity implements View.OnClickListener{
	View prepare_inves,submit_success;
	TextView back_tv,anwer_1, anwer_2, anwer_3, anwer_4,title,title_tv;
	ProgressBar prob;
	private InvestigationUtils utils;
	InvestigationHandler investigation;
	final int GETINVESTIGATION_SUCCESS = 211;
	final int GETINVESTIGATION_NULL = 212;
	/**
	 * Position of the displayed question in investigalist. It only ever increases, by one per
	 * submitted answer, and reaching the list size means every question has been answered.
	 */
	int index=0;
	/** 使用时长 **/
	private long inTime, outTime, usedTime;
	GALogicUtils gaUtils = null;
	/**
	 * Puts the question's Id and Name in title and each option's Instruction, prefixed A to D, in
	 * the answer views. Only questions with 2, 3 or 4 options fill the answers. Views past the
	 * current option count are not cleared, so they keep the previous question's text.
	 */
	public void setDate()
	{
		if(investigation.investigalist.size()>0)
		{
			title.setText(investigation.investigalist.get(index).Id+" 、 "+investigation.investigalist.get(index).Name);
			if(investigation.investigalist.get(index).ininfo.size()==4)
			{
				anwer_1.setText("A  "+investigation.investigalist.get(index).ininfo.get(0).Instruction);
				anwer_2.setText("B  "+investigation.investigalist.get(index).ininfo.get(1).Instruction);
				anwer_3.setText("C  "+investigation.investigalist.get(index).ininfo.get(2).Instruction);
				anwer_4.setText("D  "+investigation.investigalist.get(index).ininfo.get(3).Instruction);
			}
			if(investigation.investigalist.get(index).ininfo.size()==3)
			{
				anwer_1.setText("A  "+investigation.investigalist.get(index).ininfo.get(0).Instruction);
				anwer_2.setText("B  "+investigation.investigalist.get(index).ininfo.get(1).Instruction);
				anwer_3.setText("C  "+investigation.investigalist.get(index).ininfo.get(2).Instruction);
			}
			if(investigation.investigalist.get(index).ininfo.size()==2)
			{
				anwer_1.setText("A  "+investigation.investigalist.get(index).ininfo.get(0).Instruction);
				anwer_2.setText("B  "+investigation.investigalist.get(index).ininfo.get(1).Instruction);
			}
		}
	}
	/**
	 * Dispatches on msg.what. Messages that arrive while the activity is finishing are dropped, so
	 * a closing screen's views are never touched.
	 */
	Handler childHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isFinishing())
				return;
			switch (msg.what) {
			case 303:
				NetworkUtils.netError(InvestigationActivtity.this);
				break;
			case 403:
				NetworkUtils.netError(InvestigationActivtity.this);
				break;
			// The 401 message carries the question list. A null object or an empty list shows
			// prepare_inves instead of a question.
			case 401:
				prob.setVisibility(View.GONE);
				investigation =(InvestigationHandler)msg.obj;
				if(null!=investigation&&investigation.investigalist.size()!=0)
				{
					// Index is still 0 on the first load, so this saves the first question's Id
					// under "investigation_count" in the shared preferences.
					ActivityManagerTool.userPrefs.edit().putInt("investigation_count", investigation.investigalist.get(index).Id).commit();
					setDate();
				}
				else
				{
					prepare_inves.setVisibility(View.VISIBLE);
				}
				break;
			case 402:
				// Error codes for 402 and 502 are handled the same way. "63" requests a token
				// through this same handler, "42" or "51" shows a retry toast, "50" opens
				// LoginActivity, and any other code shows a failure toast.
				String errorCode100 = (String)msg.obj;
				if("63".equals(errorCode100))
				{
					GetRequestAndAccessUtils.getToken(true,childHandler);
				}
				else if("42".equals(errorCode100)||"51".equals(errorCode100))
				{
					Toast.makeText(InvestigationActivtity.this, "访问超时或者系统异常，请重试", 2000).show();
				}
				else if("50".equals(errorCode100))
				{
					InvestigationActivtity.this.startActivity(new Intent(InvestigationActivtity.this,LoginActivity.class));
				}
				else
				{
					Toast.makeText(InvestigationActivtity.this, "获取失败", 2000).show();
				}
				break;
			// Only confirms with a toast. It does not change index, because onClick has already
			// advanced it.
			case 501:
				Toast.makeText(InvestigationActivtity.this, "提交成功", 2000).show();
				break;
			case 502:
				String errorCode = (String)msg.obj;
				if("63".equals(errorCode))
				{
					GetRequestAndAccessUtils.getToken(true,childHandler);
				}
				else if("42".equals(errorCode)||"51".equals(errorCode))
				{
					Toast.makeText(InvestigationActivtity.this, "访问超时或者系统异常，请重试", 2000).show();
				}
				else if("50".equals(errorCode))
				{
					InvestigationActivtity.this.startActivity(new Intent(InvestigationActivtity.this,LoginActivity.class));
				}
				else
				{
					Toast.makeText(InvestigationActivtity.this, "获取失败", 2000).show();
				}
				break;
			
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investigation_layout);
		initview();
		// Created after initview so that prob has already been found when it is passed in.
		utils = new InvestigationUtils(this, childHandler, prob);
		utils.get_investigation_infolist(1, "", 0);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reset on every resume, so usedTime counts only from the most recent resume.
		inTime = System.currentTimeMillis();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		outTime = System.currentTimeMillis();
		// Integer division truncates to whole minutes. For example, 150000 ms becomes 150 seconds
		// and then 2 minutes.
		usedTime = (outTime - inTime) / 1000 / 60;
		gaUtils.userbehaviorstat("离开问卷调查页面", String.valueOf(usedTime), "");
	}
	
	public void initview()
	{
		// Created here rather than in onCreate, so onDestroy depends on initview having run.
		gaUtils = new GALogicUtils(this,childHandler);
		prepare_inves=findViewById(R.id.prepare_inves);
		submit_success=findViewById(R.id.submit_success);
		back_tv=(TextView)findViewById(R.id.back_tv);
		title=(TextView) findViewById(R.id.title);
		anwer_1=(TextView)findViewById(R.id.anwer_1);
		anwer_2=(TextView)findViewById(R.id.anwer_2);
		anwer_3=(TextView)findViewById(R.id.anwer_3);
		anwer_4=(TextView)findViewById(R.id.anwer_4);
		title_tv= (TextView) findViewById(R.id.title_tv);
		prob= (ProgressBar) findViewById(R.id.prob);
		title_tv.setText("问卷调查");
		anwer_1.setOnClickListener(this);
		anwer_2.setOnClickListener(this);
		anwer_3.setOnClickListener(this);
		anwer_4.setOnClickListener(this);
		back_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Answer taps before the list arrives are ignored, while back always works.
		if(v.getId()!=R.id.back_tv&&investigation==null)
			return;
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.anwer_1:
			// Once index has passed the last question, this check fails and further taps only show
			// submit_success again without submitting anything.
			if(investigation.investigalist.size()>0&&index<investigation.investigalist.size())
			{
				// The submission uses the current index before it is incremented, so it is tied to
				// the question that was on screen.
				utils.create_investigation(investigation.investigalist.get(index).Id, investigation.investigalist.get(index).ininfo.get(0).Id);
				index++;
				if( index<investigation.investigalist.size())
				{
					setDate();
				}
				else
				{
					submit_success.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				submit_success.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.anwer_2:
			if(investigation.investigalist.size()>0&&index<investigation.investigalist.size())
			{
				utils.create_investigation(investigation.investigalist.get(index).Id, investigation.investigalist.get(index).ininfo.get(1).Id);
				index++;
				if( index<investigation.investigalist.size())
				{
					setDate();
				}
				else
				{
					submit_success.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				submit_success.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.anwer_3:
			// Guards get(2): when the current question has fewer than 3 options, tapping C does
			// nothing. For example, with 2 options, 2 < 3 breaks before any submission.
			if(index<investigation.investigalist.size()&&investigation.investigalist.get(index).ininfo.size()<3)
				break;
			if(investigation.investigalist.size()>0&&index<investigation.investigalist.size())
			{
				utils.create_investigation(investigation.investigalist.get(index).Id, investigation.investigalist.get(index).ininfo.get(2).Id);
				index++;
				if( index<investigation.investigalist.size())
				{
					setDate();
				}
				else
				{
					submit_success.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				submit_success.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.anwer_4:
			// Same guard for D. Only a question with exactly 4 or more options reaches get(3).
			if(index<investigation.investigalist.size()&&investigation.investigalist.get(index).ininfo.size()<4)
				break;
			if(investigation.investigalist.size()>0&&index<investigation.investigalist.size())
			{
				utils.create_investigation(investigation.investigalist.get(index).Id, investigation.investigalist.get(index).ininfo.get(3).Id);
				index++;
				if( index<investigation.investigalist.size())
				{
					setDate();
				}
				else
				{
					submit_success.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				submit_success.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Required by BaseActivity; there is nothing for this screen to do when access succeeds.
	 */
	@Override
	public void getAccessSucCallback() {
		
	}

	/**
	 * Required by BaseActivity; the pages are set up in initview instead.
	 */
	@Override
	public void initPages() {
		
	}

	/**
	 * Required by BaseActivity; clicks are handled by onClick above.
	 */
	@Override
	public void onClickListener(View v) {
		
	}

}
