/*
 * Shows a web page whose address and title come from the url and title extras of the launching
 * intent, with JavaScript and wide viewport enabled. With no network access the web view is hidden
 * and the no_wifi view is shown instead; the back text closes the screen.
 */
package com.britenix.android.game5173.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velratro.android.base.BaseActivity;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.NetworkUtils;

/***
 * 网页界面，加载传入的地址
 */
public class AdwebActivity extends BaseActivity {
	WebView web;
	TextView  back_,title_tv;
	View no_wifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adweblayout);
		web=(WebView) findViewById(R.id.web);
		back_=(TextView)findViewById(R.id.back_tv);
		title_tv=(TextView)findViewById(R.id.title_tv);
		no_wifi=findViewById(R.id.no_wifi);
		String url=getIntent().getStringExtra("url");
		String title=getIntent().getStringExtra("title");
		// A title that is the literal string "null" clears the title text; an empty or missing
		// title leaves the layout's own text.
		if(!TextUtils.isEmpty(title) && !"null".equals(title)){
			title_tv.setText(title);
		}else if("null".equals(title)){
			title_tv.setText("");
		}
		if(!TextUtils.isEmpty(url)){
			web.loadUrl(url);
		}
		WebSettings webSettings=web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);

		// This check runs after loadUrl, so the page request is still made; only the views are
		// switched.
		if(!NetworkUtils.isAccessNetwork(this)){
			no_wifi.setVisibility(View.VISIBLE);
			web.setVisibility(View.GONE);
		}
		back_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initPages() {

	}
	@Override
	public void onClickListener(View v) {
	}
	@Override
	public void getAccessSucCallback() {
	}


}
