/*
 * Runs the second registration screen, where the user enters a username, password, a hint question
 * picked from a dialog and its answer. Submitting validates the input with checkRegister and then
 * sends it through RegisterLogicUtils. Server replies come back as message codes on childHandler.
 * A success code saves the login info and requests a chat account. Code 1211 stores that account,
 * starts the chat client and logs in, and code 202 reopens the tab screens. A missing token (2014)
 * triggers a token fetch, and code 999 rebuilds utils from the stored tokens.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.HuanxinUseraccountHandler;
import com.android.library.handler.RegisterResultHandler;
import com.easemob.chat.EMChat;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.HuanXinLogicUtils;
import com.velratro.android.business.logic.RegisterLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.crypto.Rc4Cipher;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 注册 第二步：设置用户名、密码和密码提示问题
 */
public class Reg_Step2Activity extends BaseActivity implements View.OnClickListener {

	RelativeLayout back_iv;//返回
	TextView title_tv;//标题
	RelativeLayout question_layout;// 显示问题
	EditText et_pwd, et_username;// 密码、用户名
	TextView submit_tv;//提交按钮
	private TextView txt_res2_Question;//选择的密码问题
	EditText answer_tv;//填写答案
	
	/**
	 * Apart from rc4question, these are filled by checkRegister on each submit tap; questions is
	 * the text shown in txt_res2_Question, not the encrypted copy.
	 */
	String user_name,pwd,questions,answer,rc4question;
	String facilityId,facilityName,clientIp;
	String SignNO,phone_number;
	String registerType = "android";
	private List<String> types;
	private Dialog selectDialog;// 选择框
	private ListView theQuestions;//问题列表
	/**
	 * Set in initView to five sixths of the screen width, e.g. 1080 px wide gives 1080 * 5 / 6 =
	 * 900 px for the question dialog.
	 */
	private int dialogwidth;// dialog的宽度
	private HuanxinUseraccountHandler huanxinhandler;
	
	/**
	 * Used with rc4 to encrypt the question picked in the dialog into rc4question.
	 */
	String encrKey = "RC4_KEY_PLACEHOLDER";
	private Rc4Cipher rc4;
	private String noticeText;
	
	private HuanXinLogicUtils huanxinUtils;
	
    String question;
	
	/**
	 * Created in getBaseRequestPara from the stored tokens and rebuilt when code 999 arrives; all
	 * registration calls and saveLoginInfo go through it.
	 */
	RegisterLogicUtils utils = null;
	private RegisterResultHandler registerResultHandler;
	private DialogUtils dialogUtils = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the shared manager so it can be finished along with others;
		// onDestroy removes it again.
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_register_step2);
		initView();
		getBaseRequestPara();
		getPara();
		facilityId = PhoneInfoUtils.getPhoneIMEI(this);
		facilityName = PhoneInfoUtils.DeviceName();
		clientIp = NetworkUtils.getLocalIpAddress();
		dialogUtils = new DialogUtils(this);
	}

	private void getPara() {
		Intent intent = getIntent();
		if(intent != null) {
			// The phone number and SignNo are read from the launching intent's extras and passed
			// unchanged to registerUser.
			phone_number = intent.getExtras().getString("phone_number");
			SignNO = intent.getExtras().getString("SignNo");
		}
		
	}
	
	private void getBaseRequestPara() {
		AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken", "");
		AccessSecret = ActivityManagerTool.commonPrefs.getString("AccessSecret", "");
		if(AccessToken != null && AccessSecret!= null) {
			utils = new RegisterLogicUtils(this, AccessToken, AccessSecret, childHandler);
		}
	}
	
	/**
	 * Every message first closes the progress dialog opened on submit, then is dispatched by code.
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Replies that arrive while the screen is finishing are dropped, so no toast or
			// activity start happens on a closing screen.
			if (!Reg_Step2Activity.this.isFinishing()) {
				dialogUtils.closeProgressDialog();
				switch (msg.what) {
				case 202:
					// Finishes any open tab screens first, so the started FragmentTabsActivity is
					// the only instance.
					ActivityManagerTool.getInstance().finishFragmentTabs();
					Intent inx = new Intent(Reg_Step2Activity.this,
							FragmentTabsActivity.class);
					Reg_Step2Activity.this.startActivity(inx);
                    break;
				case 999:
					// Re-reads the tokens from preferences and builds a new utils bound to this
					// handler.
					getBaseRequestPara();
					break;
				case 2014: // 2014没有AccessToken
					// Requests a token, with this handler as the callback.
					GetRequestAndAccessUtils.getToken(true, childHandler);
					break;
				case 2016:
					Toast.makeText(Reg_Step2Activity.this, "访问超时或者系统异常，请稍后重试！", 2000).show();
					break;
				case 2015:// 注册成功
					Toast.makeText(Reg_Step2Activity.this, "恭喜您，注册成功！", 2000).show();
					registerResultHandler = (RegisterResultHandler) msg.obj;
					// Login info is saved before the chat account is requested; that request's
					// reply is handled as code 1211.
					utils.saveLoginInfo(registerResultHandler, Reg_Step2Activity.this);
					huanxinUtils = new HuanXinLogicUtils(Reg_Step2Activity.this,  childHandler);
					huanxinUtils.getMyHXaccount();					
					break;
                case 2017://注册失败
					registerResultHandler = (RegisterResultHandler) msg.obj;
					String message = registerResultHandler.ResultDescription;
					// The server's description is shown only when it is non-empty; otherwise the
					// failure is silent.
					if (message != null && !"".equals(message))
						Toast.makeText(Reg_Step2Activity.this,message, 2000).show();
					break;
				case 1211:// 获取环信账号成功
					huanxinhandler = (HuanxinUseraccountHandler) msg.obj;
					String username = huanxinhandler.BizResult;					
					// The chat username is kept under h_username, and the chat client is
					// initialised before login is called.
					ActivityManagerTool.userPrefs.edit().putString("h_username", username).commit();					
					EMChat.getInstance().init(getApplicationContext());
					EMChat.getInstance().setDebugMode(true);
					huanxinUtils.login(username);						
					break;
				case 5:// 网络错误
					NetworkUtils.netError(Reg_Step2Activity.this);
					break;
				default:
					break;
				}
			}
		}
	};

	
	@Override
	public void initPages() {
		
	}
	
	private void initView() {
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialogwidth = dm.widthPixels * 5 / 6;// 屏幕宽度的5/6
		back_iv = (RelativeLayout) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);//返回
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("设置密码");//标题
		 question_layout= (RelativeLayout) findViewById(R.id.question_layout);//点击弹出问题
		question_layout.setOnClickListener(this);
		answer_tv = (EditText) findViewById(R.id.answer_tv);//答案
		et_pwd = (EditText) findViewById(R.id.et_pwd);//密码
		et_username = (EditText) findViewById(R.id.et_username);//用户名
		txt_res2_Question= (TextView) findViewById(R.id.txt_res2_Question);//所选问题
		submit_tv = (TextView) findViewById(R.id.submit_tv);// 提交按钮
		submit_tv.setOnClickListener(this);
		// Three fixed questions; the position picked in the dialog indexes this list.
		types = new ArrayList<String>();
	    types.add("您父亲的名字是？");//问题一
	    types.add("您母亲的名字是？");//问题二
	    types.add("您的职业是？");//问题三
	    
	    rc4 = new Rc4Cipher();
	}
	/**
	 * 展示问题
	 */
	private void showTheQuestions(){
		// The dialog is built once and then reused, so later taps only show it again and the
		// adapter keeps the last highlighted row.
		if (selectDialog == null) {
			selectDialog = new Dialog(Reg_Step2Activity.this, R.style.MyDialog);
			View view = getLayoutInflater().inflate(
					R.layout.dialog_question_select, null);
			TextView txtQueTitle = (TextView) view.findViewById(R.id.txtQueTitle);
			txtQueTitle.setText("请选择密码提示问题");
			txtQueTitle.setGravity(Gravity.CENTER);
			theQuestions = (ListView) view
					.findViewById(R.id.dialog_que_list);
			final SelectDialogAdapter selectDialogAdapter = new SelectDialogAdapter(Reg_Step2Activity.this, types);
			theQuestions.setAdapter(selectDialogAdapter);
			theQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Records the picked row and redraws the list so the check icon moves to it.
					selectDialogAdapter.setPosition(position);
					selectDialogAdapter.notifyDataSetInvalidated();					
					question = types.get(position).toString();
					
					// If encoding fails, rc4question keeps its previous value.
					try {
						rc4question = rc4.encryptString(question, encrKey).toString();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					txt_res2_Question.setText(types.get(position));
					
					selectDialog.cancel();					
				}
			});

			selectDialog.show();
			// The content view and width are set after show(), and the height wraps the list.
			selectDialog.getWindow().setContentView(view);
			selectDialog.getWindow().setLayout(dialogwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			selectDialog.show();
		}
	}
	
	/**
	 * Draws each question with a selected or normal icon according to positions, where -1 means
	 * nothing is picked yet.
	 */
	class SelectDialogAdapter extends BaseAdapter {

		private boolean isnodata;
		private TextView title;
		private List list;
		private int positions = -1;
		private Activity context;
		private View item;

		public SelectDialogAdapter(Context context, List list) {
			this.context = (Activity) context;
			this.list = list;
		}

		public void setPosition(int pos) {
			positions = pos;
		}

		public int getCurPosition() {
			return positions;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the icon is set in both branches below to keep a reused row
			// from showing a stale selection.
			item = convertView;
			if (item == null) {
				item = context.getLayoutInflater().inflate(
						R.layout.dialog_recharge_item, parent, false);
			}

			title = (TextView) item.findViewById(R.id.itemname);
			title.setText(list.get(position).toString());

			if (positions == position) {
				ImageView image = (ImageView) item
						.findViewById(R.id.spinner_ckb);
				image.setImageResource(R.drawable.spinner_itemselected);
			} else {
				ImageView image = (ImageView) item
						.findViewById(R.id.spinner_ckb);
				image.setImageResource(R.drawable.spinner_itemnormal);
			}
			return item;
		}

		@Override
		public int getCount() {
			// Shows the list size, or a single row while isnodata is true.
			return isnodata ? 1 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the question string.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	@Override
	public void onClickListener(View v) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_iv:
			// Back opens LoginActivity and finishes this screen.
			startActivity(new Intent(Reg_Step2Activity.this,LoginActivity.class));
			this.finish();
			break;
		
		case R.id.submit_tv://注册上传数据到服务器
			// The event is logged on every submit tap, before validation runs.
			MobclickAgent.onEvent(Reg_Step2Activity.this, "registerAccountSuccess");
			// The progress dialog opened here is closed by childHandler when a reply arrives, or at
			// once when there is no network.
			if(!checkRegister()){
				dialogUtils.openProgressDialog("注册中...");
				if(!NetworkUtils.isAccessNetwork(this)) {
					dialogUtils.closeProgressDialog();
					NetworkUtils.netError(Reg_Step2Activity.this);
					return;
				}
					// Empty strings fill the optional arguments, and the plain question text is
					// sent.
					utils.registerUser(SignNO, facilityId, facilityName, registerType, phone_number, user_name, 
							pwd, "", "", questions, answer, clientIp, "", true);					
			}else{
				// noticeText holds the message from the first rule that failed in checkRegister.
				Toast.makeText(Reg_Step2Activity.this, noticeText, 1).show();
			}				
			break;
		case R.id.question_layout://密码提示问题
			showTheQuestions();
			break;
		}

	}

	/**
	 * 校验输入，有错误时设置noticeText并返回true
	 */
	private boolean checkRegister() {
		// The password is trimmed only for the emptiness check, so surrounding spaces count toward
		// its length, e.g. " 12345" is 6 characters and passes.
		pwd = et_pwd.getText().toString();//密码
		user_name = et_username.getText().toString();//用户名

		questions = txt_res2_Question.getText().toString().trim();//问题
		answer = answer_tv.getText().toString().trim();//答案

		// Rules are checked in order and the first failure sets noticeText: empty password,
		// password length 6 to 20, empty username, username flagged by checkUserName, no question
		// chosen, empty answer, answer length 2 to 20, answer characters.
		if (pwd.trim() == null || "".equals(pwd.trim())) {
			noticeText = "密码不能为空";
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			noticeText = "请输入6-20位的密码";
		} else if (user_name.trim() == null || "".equals(user_name.trim())) {
			noticeText = "用户名不能为空";
		} else if (user_name.trim() == null || "".equals(user_name.trim())
				|| PhoneInfoUtils.checkUserName(user_name.trim())) {
			// A true result from checkUserName marks the trimmed name as unavailable.
			noticeText = "用户名不可用";
		} else if ("请选择密码提示问题".equals(questions) || "".equals(questions)) {
			// The label shows this prompt text until a question is picked, so the text itself
			// means no choice was made.
			noticeText = "请选择您的密码提示问题";
		} else if (answer == null || "".equals(answer)) {
			noticeText = "请输入答案";
		} else if (answer.length() < 2 || answer.length() > 20) {
			// Length is counted in chars after trimming, e.g. a one-character answer fails here.
			noticeText = "答案请输入2-20位字符";
		} else if ((answer == null) && ("".equals(answer))) {
			return false;
		} else {
			// Accepts only 2 to 20 characters in the range U+4E00 to U+9FA5, so "张三" passes while
			// "Tom" or "张3" fails.
			Pattern pa = Pattern.compile("^[\u4e00-\u9fa5]{2,20}$");
			Matcher ma = pa.matcher(answer);

			if (!ma.matches()) {
				noticeText = "答案不正确！";
			} else {
				// This is the only path that reports valid input.
				return false;
			}
		}
		// True means an error was found and noticeText was set.
		return true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the list it joined in onCreate.
		ActivityManagerTool.getInstance().removeActivity(this);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

	@Override
	public void getAccessSucCallback() {
		
	}

}
