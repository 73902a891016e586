/*
 * Shows a web page inside the app and picks which page to open from a check of the user's stored
 * login token. onCreate reads the token, user name and id from shared prefs and builds the views.
 * It then asks LoginLogicUtils to validate the token. The answer comes back on childHandler as
 * message 1 or 0, which sets url and calls entry_view to load it. The web view client catches
 * authorize links and either opens LoginActivity (request 7894) or rewrites them into a signed
 * app-login url. The fields url, userToken and isload are shared by the handler, the clicks, the
 * client and the result callback.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.StringUtils;
import com.britenix.android.game5173.view.MyWebView;

import java.net.URLEncoder;

public class CaipiaoActivity extends BaseActivity implements View.OnClickListener {

	private MyWebView webview_caipiao;
	private String url;
	private ImageView caipiao_iv,mine_iv,back_iv;
	private TextView back_tv;
	private String userName,userId,userToken;
	private long inTime,outTime,usedTime;
	/**
	 * Appended after "&" to the token and MD5-hashed to form the sign parameter of every authorize
	 * url built here.
	 */
	private String signKey = "YOUR_SIGN_KEY";
	/**
	 * Becomes true once any page finishes loading, and false when the login screen is launched, so
	 * an authorize redirect before the first finished page never opens the login screen.
	 */
	private boolean isload=false;
	LoginLogicUtils loginUtils = null;
	private boolean tokenValidate = false;
	GALogicUtils gaUtils = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caipiao);
		ActivityManagerTool.getInstance().addActivity(this);
		// Both helpers report to childHandler, so replies from either one arrive in the same
		// switch.
		gaUtils = new GALogicUtils(this, childHandler);
		loginUtils = new LoginLogicUtils(childHandler);
		userToken = ActivityManagerTool.userPrefs.getString("Token", "");
		userName = ActivityManagerTool.userPrefs.getString("user", "");
		userId = ActivityManagerTool.userPrefs.getString("userid", "");
		initPages();
		// Runs after initPages because the handler's reply calls entry_view, which needs
		// webview_caipiao.
		getUserToken();
	}


	/**
	 * 载入页面
	 */
	private void entry_view() {
		
		// The load is queued on the view, so the clients set just below are already attached when
		// it runs; an empty or about:blank url is skipped.
		webview_caipiao.post(new Runnable() {
			
			@Override
			public void run() {
				if (!TextUtils.isEmpty(url)&&!"about:blank".equals(url)) {
					webview_caipiao.loadUrl(url);
				}
			}
		});
		webview_caipiao.setWebViewClient(new HelloWebViewClient());
		// 设置Web视图  
		webview_caipiao.setWebChromeClient(new WebChromeClient() {  
		    @Override
		    public void onProgressChanged(WebView view, int progress) {  
		    	// The chrome client reports 0–100 while Activity.setProgress takes 0–10000, e.g.
		    	// 50 becomes 5000.
		    	CaipiaoActivity.this.setProgress(progress * 100);  
		    }  
		});
	}


	/**
	 * web webviewclient
	 *
	 */
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result=false;
			// Reads the first query parameter. For "...authorize?login=isapp&client_id=x" the text
			// between '?' and the next '&' is "login=isapp". With no '&', it reads to the end of
			// the url.
			if(url.startsWith("http://openapi.shop.example/oauth2/authorize")){
				int queryIndex=url.indexOf("?");
				int ampIndex=url.indexOf("&", queryIndex+1);
				String loginType=url.substring(queryIndex+1, ampIndex<0 ? url.length() : ampIndex);
				if(!"login=isapp".equals(loginType)){
					// Asks the user to log in only when there is no token and a page has already
					// finished loading.
					if(TextUtils.isEmpty(userToken) && isload){
						Intent intent = new Intent(CaipiaoActivity.this,LoginActivity.class);
						startActivityForResult(intent, 7894);
						isload=false;
						// Returning true stops the web view from following this link.
						return true;
					}else{
						// The link is replaced by a signed app-login url that carries the token as
						// uid.
						url = AppConfig.routeApiUrl + "/oauth2/authorize?&login=isapp&client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri="
								+ URLEncoder.encode(AppConfig.routeApiUrl + "/t/cngsIndex!returnLogin.do?vt=5&agentId=233591")
								+ "&scope=&state=&display=mobile&uid="
								+ userToken
								+ "&sign="
								+ StringUtils
								.md5(userToken + "&"
										+ signKey);
					}
				}
			}else if(url.startsWith("http://m.shop.example/user/index")){
				//返回会员中心
				Intent intent = new Intent(CaipiaoActivity.this,FragmentTabsActivity.class);
				// The member-center link opens the native tabs screen, and the same url is still
				// loaded below in the web view.
				startActivity(intent);
			}
			// On every branch that reaches here, the client loads the possibly rewritten url
			// itself and returns true, so the web view never navigates on its own.
			if (!TextUtils.isEmpty(url)&&!"about:blank".equals(url)) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isload=true;
			String titleStr="title ="+webview_caipiao.evaluateJs("document.title");
			
			if ("GameShop - 中国网络游戏服务网".equals(webview_caipiao.evaluateJs("document.title"))||"null".equalsIgnoreCase(webview_caipiao.evaluateJs("document.title"))) {
				
			}
		}
	

	}
	


	@Override
	public void initPages() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		
		webview_caipiao=(MyWebView) findViewById(R.id.webview_caipiao);
		// Pages load with JavaScript on and zoom allowed.
		webview_caipiao.getSettings().setJavaScriptEnabled(true);
		webview_caipiao.getSettings().setSupportZoom(true);
		
		caipiao_iv=(ImageView) findViewById(R.id.caipiao_iv);
		caipiao_iv.setOnClickListener(this);
		
		mine_iv=(ImageView) findViewById(R.id.mine_iv);
		mine_iv.setOnClickListener(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reset on each resume, so the time sent in onDestroy counts from the last resume.
		inTime=System.currentTimeMillis();
		MobclickAgent.onResume(this);

	}
	
	public void getUserToken(){
		// With no network no check is sent, so the handler never fires and the page stays empty.
		if (NetworkUtils.isAccessNetwork(CaipiaoActivity.this)) {
			loginUtils.getValidateToken();
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}



	@Override
	public void onClickListener(View v) {

	}


	@Override
	public void getAccessSucCallback() {

	}
	
	Handler childHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A valid token loads the same signed authorize url that the client builds.
			case 1:
				// token is valid: log in through the authorize page
				tokenValidate = true;
					url = AppConfig.routeApiUrl + "/oauth2/authorize?&login=isapp&client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri="
							+ URLEncoder.encode(AppConfig.routeApiUrl + "/t/cngsIndex!returnLogin.do?vt=5&agentId=233591")
							+ "&scope=&state=&display=mobile&uid="
							+ userToken
							+ "&sign="
							+ StringUtils.md5(userToken + "&" + signKey);
					entry_view();
				break;
				
			case 0:
				// token is invalid: open the page logged out
				tokenValidate = false;
				// An invalid token opens the index with logout=1.
				url = AppConfig.routeApiUrl + "/t/cngsIndex.do?agentId=233592&vt=5&logout=1";
				entry_view();
				break;
			default:
				break;
			}
			
		}
	};

	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
		case R.id.back_tv:
			finish();
			break;
		case R.id.caipiao_iv:
			//返回彩票刷新
			url=AppConfig.routeApiUrl + "/t/cngsIndex.do?agentId=233592&vt=5";
			entry_view();
			break;
		case R.id.mine_iv:
			// Opens the web user center under agentId 233592.
			url = AppConfig.routeApiUrl + "/t/cngsIndex!userCenter.do?sid=&agentId=233592&vt=5";
			entry_view();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Prefs are read again because LoginActivity may have stored a new token. This runs for
		// any request code.
		userToken = ActivityManagerTool.userPrefs.getString("Token", "");
		userName = ActivityManagerTool.userPrefs.getString("user", "");
		userId = ActivityManagerTool.userPrefs.getString("userid", "");
		
		// The result code is not checked, so a cancelled login also reloads. With an empty token,
		// uid is empty.
		if (requestCode == 7894) {
				url = AppConfig.routeApiUrl + "/oauth2/authorize?login=isapp&client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri="
						+ URLEncoder.encode(AppConfig.routeApiUrl + "/t/cngsIndex!returnLogin.do?vt=5&agentId=233591")
						+ "&scope=&state=&display=mobile&uid="
						+ userToken
						+ "&sign="
						+ StringUtils
						.md5(userToken + "&"
								+ signKey);
				entry_view();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		// Back first steps back through web history and uses up the key. Only with no history does
		// the activity handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& webview_caipiao.canGoBack()) {  
			webview_caipiao.goBack();
			
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		outTime=System.currentTimeMillis();
		// Integer division truncates to whole minutes, e.g. 150000 ms gives 2, and under a minute
		// gives 0.
		usedTime=(outTime-inTime)/1000/60;
		gaUtils.userbehaviorstat("离开彩票页面", String.valueOf(usedTime), "");
		// Undoes the registration done in onCreate.
		ActivityManagerTool.getInstance().removeActivity(this);
	}
}
