/*
 * Screen where the user picks one of three fixed password-hint questions from a dialog, types an
 * answer, and submits both RC4-encrypted through LoginLogicUtils.securityvalidate. Replies come
 * back on childHandler, which closes the progress dialog and dispatches by message code: error
 * toasts, a token refresh, a return to login, a resend after a new token, or a move to the
 * phone-binding screen with the phone number and token from the launching intent. onCreate sets
 * the layout, wires the views, builds utils, reads the intent extras, and only then creates rc4
 * and dialogUtils, which the handler and click paths use. Time spent between onResume and leaving
 * through the back or skip view is reported in whole minutes.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.SafeTipHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.crypto.Rc4Cipher;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 密码提示问题提交页面
 *
 */
public class PwdTipQuestionActivity extends BaseActivity implements View.OnClickListener
{
    private int dialogwidth;
    private long inTime;
    private long outTime;
    private long usedTime;
    /**
     * Key passed to every rc4.encryptString call, for both the question and the answer.
     */
    String encrKey = "RC4_KEY_PLACEHOLDER";
    private ListView theQuestions;
    private List<String> types;
    private Dialog selectDialog;
    private EditText answer_et;
    private TextView question_tv;
    private TextView submit_tv;
    private TextView login_tv;
    private LinearLayout select_layout;
    LoginLogicUtils utils = null;
    SafeTipHandler safeHandler = null;
    GALogicUtils gaUtils = null;
    private ImageView jiantou_iv;
    DialogUtils dialogUtils = null;
    String question;
    String answer;
    String rc4question;
    String rc4Answer;
    String phone_num;
    private Rc4Cipher rc4;
    String Token;//获取请求token 接口获取的token值
    /**
     * 异步接口控制class 处理接口回调逻辑
     */
    Handler childHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips all handling once the screen is finishing, so no toast or new activity appears
            // after it closes.
            if (!PwdTipQuestionActivity.this.isFinishing()) {
                //关闭进度框
                dialogUtils.closeProgressDialog();
                //按消息类型分发接口回调
                switch (msg.what) {
                //密保提示问答验证
                case 118:
                    safeHandler = (SafeTipHandler) msg.obj;
                    if (safeHandler != null) {
                        String ResultNo = safeHandler.ResultNo;
                        // A null handler object or a null or empty ResultNo ends this case with no
                        // feedback to the user.
                        if (ResultNo != null && !("".equals(ResultNo))) {
                            if(!"-500".equals(ResultNo)&&!"-517".equals(ResultNo)&&
                               !"-518".equals(ResultNo)&&"-519".equals(ResultNo)){
                                Toast.makeText(PwdTipQuestionActivity.this, "密码提示问题或答案错误！", 2000).show();
                            }
                        }
                    }
                    break;
                //获取请求token
                case 121:
                    safeHandler = (SafeTipHandler) msg.obj;
                    if (safeHandler != null) {
                        String flag = safeHandler.Status;
                        // wrong result
                        if (flag == null || "".equals(flag)) {

                        } else {
                            // Status "63" asks for a new token; getToken is given childHandler, so
                            // its result returns through this same switch.
                            if("63".equals(flag)) {
                                //重新请求token
                                GetRequestAndAccessUtils.getToken(true, childHandler);
                              //登陆信息过期需要重新登陆
                            } else if ("50".equals(flag)) {
                                Toast.makeText(PwdTipQuestionActivity.this, "登陆超时！", 2000).show();
                                // LoginActivity is started without finish(), so this screen stays
                                // on the back stack beneath it.
                                Intent intent = new Intent(PwdTipQuestionActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } 
                         // 访问超时或服务器异常
                            else if("41".equals(flag) || "52".equals(flag)) {
                                Toast.makeText(PwdTipQuestionActivity.this, "访问超时或服务器异常！", 2000).show();
                            }
                            
                            //其它错误提示提交失败
                            else {
                                Toast.makeText(PwdTipQuestionActivity.this, "提交失败！", 2000).show();
                            }
                        }
                    }
                    break;
                case 5:
                    //网络错误
                    NetworkUtils.netError(PwdTipQuestionActivity.this);
                    break;
                case 999:
                    //获取accessToken成功
                    getBaseRequestPara();
                    // utils is rebuilt so it carries the current Token, then the question and
                    // answer kept from the last checkUserInput are encrypted and sent again.
                    try {
                        utils.securityvalidate(Token, rc4.encryptString(question, encrKey).toString(), rc4.encryptString(answer, encrKey).toString(),"");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 345:
                	// Forwards the phone number and token received in the launching intent; this
                	// screen is not finished.
                	Intent intent = new Intent(PwdTipQuestionActivity.this, BindPhoneNumberActivity2.class);
                	intent.putExtra("phone_num", phone_num);
                	intent.putExtra("SignNo", Token);
                	startActivity(intent);
                	break;
                default:
                    break;
                }
            }
        }
    };
    /**
     * Gate for the validation toast: cleared after one toast and set again on any answer edit, so
     * repeated taps with unchanged bad input show the message only once.
     */
    boolean flag = true;
    /**
     * Filled by checkUserInput with the message for the first rule the input breaks.
     */
    String notice_text = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with the shared activity manager here and removed in onDestroy.
        ActivityManagerTool.getInstance().addActivity(this);
        
        gaUtils = new GALogicUtils(this, childHandler);
        
        // Must run before initPages, which looks up views in this layout.
        this.setContentView(R.layout.activity_phone_bind2);

        initPages();
        
        //获取基础请求参数
        getBaseRequestPara();
        getParaInfo();
        
        rc4 = new Rc4Cipher();


        dialogUtils = new DialogUtils(this);
        
    }
    //取得上一级生命周期带过来的参数
    private void getParaInfo() {
		Intent intent = this.getIntent();
		// Missing extras leave Token and phone_num null.
		if (intent != null) {
			Token = intent.getStringExtra("SignNo");
			phone_num = intent.getStringExtra("phone_num");
		}
	}
    /**
     * 创建登录逻辑请求工具
     */
    private void getBaseRequestPara() {
        utils= new LoginLogicUtils(PwdTipQuestionActivity.this,Token, childHandler);
    }


    @Override
    public void initPages() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Question dialog width is five sixths of the screen width in integer pixels, e.g. 1080 *
        // 5 / 6 = 900.
        dialogwidth = dm.widthPixels * 5 / 6;

        //返回
        jiantou_iv = (ImageView) this.findViewById(R.id.jiantou_iv);
        jiantou_iv.setOnClickListener(this);
        
        //忽略此问题
        login_tv = (TextView) this.findViewById(R.id.login_tv);
        login_tv.setOnClickListener(this);
        
        //选择密码提示问题
        select_layout = (LinearLayout) this.findViewById(R.id.select_layout);
        select_layout.setOnClickListener(this);
        //密码提示问题文本框
        question_tv = (TextView) this.findViewById(R.id.question_tv);
        //答案输入框
        answer_et = (EditText) this.findViewById(R.id.answer_et);
        //提交按钮
        submit_tv = (TextView) this.findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(this);

        //密保问题列表
        types = new ArrayList<String>();
        // List order gives the adapter row positions used when a question is picked.
        types.add("您父亲的名字是？");
        types.add("您母亲的名字是？");
        types.add("您的职业是？");

        // 监听编辑框的变化
        answer_et.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the answer lets the next failed submit show its toast again.
                flag = true;
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });

    }


    @Override
    public void onClickListener(View v) {
    }


    @Override
    public void getAccessSucCallback() {
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.jiantou_iv:
        case R.id.login_tv:
            //上报停留时间并关闭页面
            ga();
            finish();
            break;
        case R.id.select_layout:
            //密码选择列表
            initQuestionDialog();
            break;
        case R.id.submit_tv:
            // checkUserInput returns true on error, so this branch runs only for valid input; the
            // call also stores question and answer in their fields for encryption.
            if(!checkUserInput()) {
            	//提交密保请求
                dialogUtils.openProgressDialog("请求提交中...");
            	// The progress dialog is opened first and closed at once when there is no network.
            	if(!NetworkUtils.isAccessNetwork(PwdTipQuestionActivity.this)) {
            		dialogUtils.closeProgressDialog();
            		NetworkUtils.netError(PwdTipQuestionActivity.this);
            	} else {
            	    try {
                        utils.securityvalidate(Token, rc4.encryptString(question, encrKey).toString(), rc4.encryptString(answer, encrKey).toString(),"");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
            	}
            } else {
            	if(flag) {
            		flag = false;
            		Toast.makeText(PwdTipQuestionActivity.this, notice_text, 2000).show();
            	}
            }
            break;
        default:
            break;
        }
    }

    /**
     * 检查用户输入
     */
    private boolean checkUserInput() {
    	// Starts as an error; only reaching the end of the answer branch clears it. Example: "a"
    	// fails length, "abc" passes length but fails the pattern, "张三" passes both.
    	boolean iserror = true;
        answer = answer_et.getText().toString();
        question = question_tv.getText().toString();
        
        // Question text still equal to the prompt means no question has been picked.
        if("请选择密码提示问题".equals(question)) {
            notice_text = "请选择密码提示问题！";
		} else if(answer != null && !"".equals(answer)) {
			// Length is checked before the pattern so an out-of-range answer gets its own message.
			if(answer.length() < 2 || answer.length() > 20) {
				notice_text = "请输入2-20位字符答案";
				return iserror;
			}
			
			// 答案只允许2-20位汉字
			if((answer != null || !"".equals(answer))) {
				// Accepts only characters from U+4E00 to U+9FA5, two to twenty of them.
				String regex = "^[\u4e00-\u9fa5]{2,20}$";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(answer);
				if (!matcher.matches()) {
					notice_text = "请输入正确的答案";
					return iserror;
				}
			}
			iserror = false;
		} else {
			notice_text = "请输入答案！";
		}
		
        return iserror;
    }

    /**
     * 密码提示问题选择列表
     */
    private void initQuestionDialog() {
        // The dialog and its list are built once; later clicks only show the same dialog again.
        if (selectDialog == null) {
            selectDialog = new Dialog(PwdTipQuestionActivity.this, R.style.MyDialog);
            LayoutInflater layoutInflater = getLayoutInflater();
            View layout = layoutInflater.inflate(R.layout.dialog_question_select, null);

            // 选择标题
            TextView items_title = (TextView) layout.findViewById(R.id.txtQueTitle);

            items_title.setText("请选择密码提示问题");
            items_title.setGravity(Gravity.CENTER);
            theQuestions = (ListView) layout.findViewById(R.id.dialog_que_list);

            final SelectDialogAdapter selectDialogAdapter = new SelectDialogAdapter(PwdTipQuestionActivity.this, types);
            	theQuestions.setAdapter(selectDialogAdapter);
            
            // Runs only when the dialog is first built; if a question is already shown, the toast
            // gate is reopened.
            if(!"请选择密码提示问题".equals(question_tv.getText().toString())) {
        		flag = true;
        	}
            
            theQuestions.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the tapped row and redraws the list so that row gets the selected
                    // icon.
                    selectDialogAdapter.setPosition(position);
                    selectDialogAdapter.notifyDataSetInvalidated();

                    // Sets the question field directly, so a later submit encrypts the picked
                    // text.
                    question = types.get(position).toString();
                    try {
						rc4question = rc4.encryptString(question,encrKey).toString();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                    question_tv.setText(types.get(position));
                    
                    selectDialog.cancel();
                }
            });
            // The dialog is shown before its window gets the content view and the computed width.
            selectDialog.show();
            selectDialog.getWindow().setContentView(layout);
            selectDialog.getWindow().setLayout(dialogwidth, LayoutParams.WRAP_CONTENT);
        } else {
            selectDialog.show();
        }
    }

    /**
     * 密码提示问题列表Adapter
     *
     */
    class SelectDialogAdapter extends BaseAdapter {
        private View item;
        private Activity context;
        /**
         * -1 means no row is selected, so every row shows the normal icon until one is tapped.
         */
        private int positions = -1;
        private TextView title;
        private boolean isnodata;
        private List list;

        public SelectDialogAdapter(Context context, List list) {
            this.context = (Activity) context;
            this.list = list;
        }

        public void setPosition(int position) {
            positions = position;
        }

        public int getCurPosition() {
            return positions;
        }

        @Override
        public int getCount() {
            // With isnodata at its default false, there is one row per list entry.
            return isnodata ? 1 : list.size();
        }

        /**
         * Returns the position index, not the question text.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given; the icon is set in both branches because a recycled
            // row may still show the other state.
            this.item = convertView;

            if (this.item == null) {
                this.item = context.getLayoutInflater().inflate(R.layout.dialog_recharge_item, parent, false);
            }

            title = (TextView) item.findViewById(R.id.itemname);
            title.setText(list.get(position).toString());

            if (positions == position) {
                ImageView checkbox = (ImageView) item.findViewById(R.id.spinner_ckb);
                checkbox.setImageResource(R.drawable.spinner_itemselected);
            } else {
                ImageView checkbox = (ImageView) item.findViewById(R.id.spinner_ckb);
                checkbox.setImageResource(R.drawable.spinner_itemnormal);
            }

            return item;
        }
    }

    
   /**
     * 记录进入页面的时间
     **/
  	@Override
  	protected void onResume() {
  		super.onResume();
  		// Reset on every resume, so the reported time runs from the latest resume, not from first
  		// entry.
  		inTime = System.currentTimeMillis();
  		
  		MobclickAgent.onResume(this);
  	}
  	
  	/**
  	  * 页面暂停时的统计
  	  **/
  	@Override
  	protected void onPause() {
  		super.onPause();
  		MobclickAgent.onPause(this);
  	}

  	/**
  	 * 上报离开页面前的停留时间（分钟）
  	 */
  	private void ga() {
  		outTime = System.currentTimeMillis();

  		// Integer division truncates: 150000 ms gives 150 s and then 2 minutes; any stay under 60
  		// s reports 0.
  		usedTime = ((outTime - inTime) / 1000) / 60;

  		// Sent through gaUtils, which was built with childHandler.
  		gaUtils.userbehaviorstat("离开密码提示问题页面", String.valueOf(usedTime), "");

  	}
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ActivityManagerTool.getInstance().removeActivity(PwdTipQuestionActivity.this);
    }

}
