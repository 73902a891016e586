/*
 * Second step of resetting a forgotten payment password: the user asks for an SMS code, types it
 * in, and has it checked before moving on to SixSetPayPwdActivity. Both requests go through
 * SixPwdManagerLogic, which is built with this activity's handler, and each reply is handled by
 * its message code in handleMessage on the main thread. A successful send starts a background
 * countdown thread that posts START_TIMER and STOP_TIMER to the same handler, keeping the resend
 * button disabled for 60 seconds. The progress dialog is opened only on submit, and every reply
 * case except send success closes it.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.SixPwdSendSucHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.SixPwdManagerLogic;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

public class SixPayGetMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Timer message codes, kept distinct from the numeric reply codes handled below so one switch
     * can serve both.
     */
    private static final int START_TIMER = 0xC0;
    private static final int STOP_TIMER = 0xC1;
    private ImageView jiantou_iv;
    private TextView login_tv;
    private TextView phone_et;
    /**
     * Holds the last reply object taken from a 143 or 150 message; each of those cases overwrites
     * it.
     */
    SixPwdSendSucHandler sixpwdsensuc;
    SixPwdManagerLogic sixpwduils;
    private TextView submit_tv;
    Button validate_btn;
    /**
     * Seconds left before resend is re-enabled; decremented by the countdown thread and set back
     * to 60 on the main thread by case 143 and STOP_TIMER.
     */
    int waitingSeconds;
    private Thread timerThread;// 正在运行的计时线程
    int flag = -1;
    DialogUtils dialogUtils = null;
    /**
     * Created on the main thread, so it runs on the main looper; the countdown thread and the
     * logic object both post here, which keeps all view updates on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 143:// 发送成功
                    sixpwdsensuc = (SixPwdSendSucHandler) msg.obj;
                    // A send counts as successful by its ResultDescription text, unlike case 150,
                    // which decides by ResultNo.
                    if (sixpwdsensuc.ResultDescription.equals("成功")) {
                        Toast.makeText(SixPayGetMsgActivity.this, "短信验证码已发送，有效期15分钟", 2000).show();
                        // Setting 60 before startTimer matters when a countdown is already
                        // running: startTimer then returns early and the live thread counts down
                        // again from 60.
                        waitingSeconds = 60;
                        startTimer();
                    } else {

                        Toast.makeText(SixPayGetMsgActivity.this, sixpwdsensuc.ResultDescription, 1000).show();
                    }

                    break;
                case 144:// 发送失败
                    dialogUtils.closeProgressDialog();
                    // msg.obj holds the Status string. When it is "63", a
                    // token is requested again through getToken with this same handler.
                    String status = (String) msg.obj;
                    // A null status shows nothing to the user.
                    if (status != null) {
                        if ("63".equals(status)) {
                            GetRequestAndAccessUtils.getToken(true, handler);
                        } else {
                            Toast.makeText(SixPayGetMsgActivity.this, "发送验证码失败！", 2000).show();
                        }
                    }
                    break;
                case 145:// 异常
                    dialogUtils.closeProgressDialog();
                    NetworkUtils.netError(SixPayGetMsgActivity.this);
                    break;
                case 150://校验成功
                    dialogUtils.closeProgressDialog();
                    sixpwdsensuc = (SixPwdSendSucHandler) msg.obj;
                    // Only ResultNo "0" moves on, and the reply's ResultDescription is forwarded
                    // as the ValidateCode extra for the next screen.
                    if (sixpwdsensuc.ResultNo.equals("0")) {
                        Intent intent = new Intent(SixPayGetMsgActivity.this, SixSetPayPwdActivity.class);
                        intent.putExtra("ValidateCode", sixpwdsensuc.ResultDescription);
                        startActivity(intent);
                    } else {

                        Toast.makeText(SixPayGetMsgActivity.this, "验证失败", 1000).show();
                    }
                    break;
                case 151://校验失败
                    dialogUtils.closeProgressDialog();
                    String checkStatus = (String) msg.obj;
                    if (checkStatus != null) {
                        if ("63".equals(checkStatus)) {
                            // Same token request as case 144, again passing this handler.
                            GetRequestAndAccessUtils.getToken(true, handler);
                        } else {
                            Toast.makeText(SixPayGetMsgActivity.this, "发送验证码失败！", 2000).show();
                        }
                    }
                    break;
                case 152://校验异常
                    dialogUtils.closeProgressDialog();
                    NetworkUtils.netError(SixPayGetMsgActivity.this);
                    break;
                case START_TIMER:
                    // Shows, for example, "(59秒)重新发送" and keeps the button disabled while the
                    // count runs.
                    validate_btn.setText("(" + waitingSeconds + "秒)重新发送");
                    validate_btn.setEnabled(false);
                    break;
                case STOP_TIMER:
                    // Restores the starting value and re-enables resend once the count reaches
                    // zero.
                    waitingSeconds = 60;
                    validate_btn.setText("重新发送");
                    validate_btn.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

    };
    String validate = "";
    String noticeText = "";
    boolean flags = true;

    /**
     * Returns true when the typed code is empty, meaning the input is rejected, and stores the
     * prompt in noticeText; returns false otherwise, so the caller proceeds on !checkCode(). It
     * also caches the text in validate for the request, and a code of only spaces counts as
     * non-empty.
     */
    private boolean checkCode() {
        boolean isfalse = false;
        validate = validate_et.getText().toString();
        if (TextUtils.isEmpty(validate)) {
            isfalse = true;
            noticeText = "请输入验证码！";
            return isfalse;
        }
        return isfalse;
    }

    private EditText validate_et;

    /**
     * Clears focus and hides the soft keyboard before the progress dialog appears.
     */
    private void closeInput() {
        validate_et.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(validate_et.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityManagerTool here and removed in onDestroy.
        ActivityManagerTool.getInstance().addActivity(this);
        // Must run before initview, whose findViewById calls need this layout.
        setContentView(R.layout.activity_sixpwd_bind_phone);
        initview();
    }

    public void initview() {
        // The handler passed here is the one whose switch receives the send and check replies.
        sixpwduils = new SixPwdManagerLogic(SixPayGetMsgActivity.this, handler);
        validate_btn = (Button) findViewById(R.id.validate_btn);
        validate_btn.setOnClickListener(this);
        jiantou_iv = (ImageView) findViewById(R.id.jiantou_iv);
        jiantou_iv.setOnClickListener(this);
        login_tv = (TextView) findViewById(R.id.login_tv);
        login_tv.setOnClickListener(this);
        submit_tv = (TextView) findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(this);
        phone_et = (TextView) findViewById(R.id.phone_et);
        dialogUtils = new DialogUtils(SixPayGetMsgActivity.this);
        validate_et = (EditText) findViewById(R.id.validate_et);
        // Only onTextChanged does anything: it sets flags back to true on every edit.
        validate_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                flags = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.submit_tv:
                // The progress dialog opened here is closed by a reply message (150–152), or at once
                // when there is no network.
                if (!checkCode()) {
                    closeInput();
                    dialogUtils.openProgressDialog("验证手机中,请稍候...");
                    if (NetworkUtils.isAccessNetwork(SixPayGetMsgActivity.this) || isFinishing()) {
                        sixpwduils.checkpaypassword("0", validate);
                        flag = 2;
                    } else {
                        dialogUtils.closeProgressDialog();
                        NetworkUtils.netError(this);
                    }
                } else {
                    // Shows the text checkCode stored, which is only ever the empty-code prompt.
                    Toast.makeText(SixPayGetMsgActivity.this, noticeText, 2000).show();
                }
                break;
            case R.id.validate_btn:// 重新发送验证码
                // The button is disabled only once case 143 starts the countdown; until then it
                // stays clickable.
                if (NetworkUtils.isAccessNetwork(SixPayGetMsgActivity.this)) {
                    flag = 1;
                    sixpwduils.getpaypasswordsend(null);
                } else {
                    NetworkUtils.netError(this);
                }
                break;
            // Both the arrow image and the login text close this screen.
            case R.id.jiantou_iv:
            case R.id.login_tv:
                finish();
                break;
        }

    }

    /**
     * Allows at most one countdown thread at a time: if one is still alive, the call returns and
     * the running thread picks up the reset waitingSeconds.
     */
    private void startTimer() {
        if (timerThread != null && timerThread.isAlive()) {
            return;
        }
        timerThread = new Thread() {
            @Override
            public void run() {
                // The first message shows the full count before any sleep; each later pass sleeps
                // one second, decrements and posts, so from 60 the button shows 59, 58 … 1, and
                // after 60 seconds STOP_TIMER re-enables it.
                handler.sendMessage(handler.obtainMessage(START_TIMER));
                while (true) {
                    try {
                        Thread.sleep(1000);
                        waitingSeconds--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (waitingSeconds == 0) {
                        handler.sendMessage(handler.obtainMessage(STOP_TIMER));
                        break;
                    } else {
                        handler.sendMessage(handler.obtainMessage(START_TIMER));
                    }
                }
            }
        };
        timerThread.start();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate.
        super.onDestroy();
        // 退出当前activity
        ActivityManagerTool.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matched with the call in onPause so Umeng analytics can time this page's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Left empty; this activity builds its views in initview, called from onCreate.
     */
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
