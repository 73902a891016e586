/*
 * Collects user feedback, made of a type picked from a three-item dialog and free text, and
 * submits it through OtherLogicUtils together with the app's version code. Results arrive as
 * messages on childHandler. Credentials are read from shared preferences by getBaseRequestPara.
 * Status "63" in message 33333 starts a token request, and message 999 reloads the credentials and
 * resends the same type, text and version. The flag field keeps the same validation toast from
 * showing again until the text changes or a type is chosen.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.FeedbackHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.OtherLogicUtils;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.crypto.Rc4Cipher;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_iv;
	private TextView back_tv;
	private TextView title_tv;
	private EditText feedback_et;
	private TextView question_tv;
	private TextView submit_tv;
	private LinearLayout qustype_layout;
	private List<String> types;

	/**表示是否需要显示，用来去重复提示弹出**/
	private boolean flag=true;

	/**问题类型:问题建议or问题反馈**/
	private String type;
	
	private ListView theQuestions;
	/**反馈问题or建议**/
	private String ques;
	
	private Dialog selectDialog;
	String question;
	/**
	 * Recomputed with encrKey each time a type is picked in the dialog.
	 */
	String rc4question;
	String encrKey = "FEEDBACK_RC4_KEY_PLACEHOLDER";

	/**提示**/
	String notice_text;
	private Rc4Cipher rc4Cipher;
	private int dialogwidth;
	private LinearLayout customer;
	
	OtherLogicUtils otherLogicUtils=null;
	FeedbackHandler feedbackHandler;
	
	/**保存版本号**/
	int vers=0;
	/**处理请求返回的dialog**/
	private DialogUtils dialogUtils=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_feedback);
		initPages();
		getBaseRequestPara();
		dialogUtils=new DialogUtils(this);
	}


	/**
	 * AccessToken, AccessSecret and Token are fields of BaseActivity; missing keys give an empty
	 * string, which passes the null check, so OtherLogicUtils is created here with childHandler as
	 * its reply target.
	 */
	private void getBaseRequestPara(){
		AccessToken =ActivityManagerTool.commonPrefs.getString("AccessToken", "");
		AccessSecret = ActivityManagerTool.commonPrefs.getString("AccessSecret", "");
		if(AccessToken !=null && AccessSecret!=null){
			otherLogicUtils = new OtherLogicUtils(AccessToken, AccessSecret, Token, childHandler);
		}
	}

	@Override
	public void initPages() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("意见反馈");
		question_tv=(TextView)findViewById(R.id.question_tv);
		qustype_layout=(LinearLayout)findViewById(R.id.qustype_layout);
		qustype_layout.setOnClickListener(this);
		question_tv=(TextView)findViewById(R.id.question_tv);
		
		submit_tv=(TextView)findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		feedback_et=(EditText)findViewById(R.id.feedback_et);
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// The selection dialog is five sixths of the screen width; on a 1080-pixel-wide display
		// that is 1080*5/6 = 900.
		dialogwidth=dm.widthPixels*5/6;  
		
		types=new ArrayList<String>();;
		types.add("优化建议");
		types.add("问题错误");
		types.add("其它反馈");
		
		rc4Cipher = new Rc4Cipher();
		
		// Any edit re-enables the validation toast.
		feedback_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				flag=true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		customer= (LinearLayout) findViewById(R.id.customer);
		// The customer section is hidden on this screen.
		customer.setVisibility(View.GONE);
	}
	@Override
	public void onClickListener(View v) {}
	@Override
	public void getAccessSucCallback() {}
	
	private void showDialog(){
		// The dialog and its adapter are built once; later calls reshow the same instance, so the
		// last checked row stays marked.
		if(selectDialog==null){
			selectDialog=new Dialog(this,R.style.MyDialog);
			View view=getLayoutInflater().inflate(R.layout.dialog_question_select, null);
			TextView txtTitle=(TextView) view.findViewById(R.id.txtQueTitle);
			txtTitle.setText("请选择意见反馈问题");
			txtTitle.setGravity(Gravity.CENTER);
			theQuestions=(ListView)view.findViewById(R.id.dialog_que_list);
			final SelectDialogAdapter selectDialogAdapter=new SelectDialogAdapter(this, types);
			theQuestions.setAdapter(selectDialogAdapter);
			theQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Recording the position and invalidating the list redraws the checkmark on
					// the tapped row.
					selectDialogAdapter.setPosition(position);
					selectDialogAdapter.notifyDataSetInvalidated();
					question=types.get(position).toString();
					try {
						rc4question=rc4Cipher.encryptString(question, encrKey).toString();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					question_tv.setText(types.get(position));
					selectDialog.dismiss();
				}
			});
			// The content view is set on the dialog's window after show(), and the window is then
			// sized to dialogwidth by wrap-content height.
			selectDialog.show();
			selectDialog.getWindow().setContentView(view);
			selectDialog.getWindow().setLayout(dialogwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			selectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Closing the dialog re-enables the toast only when a real type is showing
					// rather than the placeholder label.
					if(!"请选择问题类型".equals(question_tv.getText().toString())){
						flag=true;
					}
				}
			});
		}else{
			selectDialog.show();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
		case R.id.back_tv:
			closeInput();
			FeedBackActivity.this.finish();
			break;
		case R.id.submit_tv:
			com.umeng.a.MobclickAgent.onEvent(this, "userSuggestClick");
			// The type is taken from the label, so the submission matches what the user sees and
			// not only the last dialog pick.
			question=question_tv.getText().toString();
			ques=feedback_et.getText().toString();
			// checkQuestion returns true when input is invalid, so this branch submits.
			if(!checkQuestion(question,ques )){
				closeInput();
				//提交反馈
				dialogUtils.openProgressDialog("反馈提交中,请稍候...");
				// The three dialog labels map to the codes "0", "1" and "2" expected by
				// SubmitFeedback.
				if("优化建议".equals(question)){
					type="0";
				}else if("问题错误".equals(question)){
					type="1";
				}else if("其它反馈".equals(question)){
					type="2";
				}
				try {
					vers=this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				otherLogicUtils.SubmitFeedback(type, ques, new StringBuilder(String.valueOf(vers)).toString());
			}else if(flag){
				flag=false;
				Toast.makeText(this, notice_text, 2000).show();
			}
			break;
		case R.id.qustype_layout:
			showDialog();
			break;
		}
	}
	//隐藏输入法
	private void closeInput(){
		feedback_et.clearFocus();
		InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(feedback_et.getWindowToken(), 0);
	}
	/**
	 * Returns true and sets notice_text when input is incomplete; for example, the placeholder
	 * type gives the choose-a-type notice, and a text of only spaces trims to "" and gives the
	 * describe-your-issue notice.
	 */
	private boolean checkQuestion(String ques,String ans){
		boolean flags=true;
		if(ques.equals("请选择问题类型")){
			notice_text="请选择意见类型。";
		}else if(ans.trim().equals("")){
			notice_text="请详细描述您的问题或建议。";
		}else{
			flags=false;
		}
		return flags;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance();
		// removeActivity is called statically, so the getInstance() result above is discarded.
		ActivityManagerTool.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.MobclickAgent.onPause(this);
	}
	
	
	/**
	 * positions is -1 until a row is picked; getView puts the selected image on that row and hides
	 * the separator line on the last row.
	 */
	class SelectDialogAdapter extends BaseAdapter{
		private List list;
		private boolean isnodata;
		private Activity context;
		private TextView title;
		private View item;
		private int positions=-1;
		/**
		 * 问题类型选择对话框的Adapter
		 * 
		 * @param context
		 * @param list
		 */
		public SelectDialogAdapter(Context context, List list)		
		{
			this.context = (Activity) context;
			this.list = list;
		}
		public void setPosition(int position){
			positions=position;
		}
		public int getCurPosition(){
			return positions;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			item = convertView;
			if (item == null) {
				item = context.getLayoutInflater().inflate(R.layout.dialog_recharge_item, parent, false);
			} 
			title=(TextView) item.findViewById(R.id.itemname);
			title.setText(list.get(position).toString());
			if(positions==position){
				((ImageView) item.findViewById(R.id.spinner_ckb)).setImageResource(R.drawable.spinner_itemselected);
			}else{
				((ImageView) item.findViewById(R.id.spinner_ckb)).setImageResource(R.drawable.spinner_itemnormal);
			}
			if(position==list.size()-1){
				item.findViewById(R.id.line_tv).setVisibility(View.GONE);
			}else{
				item.findViewById(R.id.line_tv).setVisibility(View.VISIBLE);
			}
				return item;
		}

		@Override
		public int getCount() {
			// With isnodata true a single row is reported; otherwise one row per type.
			return (isnodata == true) ? 1 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the list entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
		/**
		 * Messages are ignored once the activity is finishing; otherwise each first closes the
		 * progress dialog opened by submit.
		 */
		Handler childHandler = new Handler(){
			public void handleMessage(Message msg) {
				if(!isFinishing()){
					dialogUtils.closeProgressDialog();
					switch(msg.what){
					case 555:
						//反馈成功
						Toast.makeText(FeedBackActivity.this,"反馈成功，谢谢您的意见我们会即时改进。", 2000).show();
						// On success the form returns to the placeholder type and empty text, so
						// another submission needs a new type and description.
						question_tv.setText("请选择问题类型");
						feedback_et.setText("");
						break;
						
					case 444:
						NetworkUtils.netError(FeedBackActivity.this);
						break;
					case 999:
						// Credentials are reloaded first so the resubmission uses the newly stored
						// token.
						getBaseRequestPara();
						/**反馈类型(0:优化建议 1:问题错误 2:其它反馈) **/
						otherLogicUtils.SubmitFeedback(type, ques, new StringBuilder(String.valueOf(vers)).toString());
						break;
						
					case 33333:
						String status = (String)msg.obj;
						// Status "63" requests a fresh token and passes childHandler to receive
						// the outcome; any other status shows the failure toast.
						if("63".equals(status)){
							GetRequestAndAccessUtils.getToken(true, childHandler);
						}else{
							//反馈失败
							Toast.makeText(FeedBackActivity.this,"反馈失败，请稍后重试！", 2000).show();
						}
						break;
					}
				}
			};
		};
}
