/*
 * Second step of a password reset: the user types a new password, which is checked for length,
 * RC4-encrypted with encrKey and sent through GetPwdLogicUtils with the token received in the
 * launching Intent. Outcomes come back as messages on childHandler. The handler closes the
 * progress dialog, then retries after rebuilding the request helper, fetches a token, or shows an
 * error. On success it clears the tab screens, opens FragmentTabsActivity and finishes. The
 * activity registers itself with ActivityManagerTool on create and unregisters on destroy.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GetPwdLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.crypto.Rc4Cipher;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

public class SetPwd_Step2Activity extends BaseActivity implements View.OnClickListener {
    GetPwdLogicUtils utils = null;
    /**
     * Key given to Rc4Cipher for every password sent from this screen, both on submit and on the
     * 999 retry.
     */
    String encrKey = "RC4_KEY_PLACEHOLDER";
    private EditText pwd_et;
    private TextView submit_tv;
    private String token;
    private Rc4Cipher rc4;
    private String pwd;
    private DialogUtils dialogUtils = null;
    /**
     * Gates the validation toast: cleared once a toast is shown and set again on any edit, so
     * repeated taps on unchanged invalid input show the message only once.
     */
    boolean flag = true;
    /**
     * Message chosen by checkUserPwd for the most recently rejected input.
     */
    String noticeText;
    String user_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerTool.getInstance().addActivity(this);
        setContentView(R.layout.activity_set_pwd);
        initPages();
        getBaseRequestPara();
        getParaInfo();
        // onClick and childHandler both open or close this dialog, so it must exist before the
        // user can submit.
        dialogUtils = new DialogUtils(this);
    }

    private void getParaInfo() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Token that ResetPwd sends along with the password; null when the extra is absent.
            token = intent.getStringExtra("SignNo");
        }
    }

    private void getBaseRequestPara() {
        // Creates a request helper bound to childHandler, which receives every reset outcome;
        // message 999 calls this again to rebuild the request parameters.
        utils = new GetPwdLogicUtils(token, childHandler);
    }

    @Override
    public void initPages() {
        pwd_et = (EditText) findViewById(R.id.pwd_et);
        submit_tv = (TextView) findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(this);
        rc4 = new Rc4Cipher();
        pwd_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit re-arms the validation toast.
                flag = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClickListener(View view) {

    }

    @Override
    public void getAccessSucCallback() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_tv:
                // Logged on every tap of submit, before the password is checked.
                MobclickAgent.onEvent(this,"setSecretSuccess");
                pwd = pwd_et.getText().toString();
                // checkUserPwd returns false when the password is accepted, so this branch sends
                // the request.
                if (!checkUserPwd(pwd)) {
                    closeInput();
                    // The dialog opens before the network check, so the no-network path must close
                    // it again before returning.
                    dialogUtils.openProgressDialog("密码重置,请稍候...");
                    /** 判读是否联网,若无网络,直接提示 */
                    if (!NetworkUtils.isAccessNetwork(SetPwd_Step2Activity.this)) {
                        NetworkUtils.netError(SetPwd_Step2Activity.this);
                        dialogUtils.closeProgressDialog();
                        return;
                    }
                    try {
                        // The encrypted form's toString() is what ResetPwd receives; an encoding
                        // failure is only logged and no request is sent.
                        utils.ResetPwd(token, rc4.encryptString(pwd, encrKey).toString());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (flag) {
                        flag = false;
                        Toast.makeText(this, noticeText, 2000).show();
                    }
                }
                break;
            default:
                break;
        }

    }

    Handler childHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped, so no dialog or
            // toast touches a closing window.
            if (!SetPwd_Step2Activity.this.isFinishing()) {
                // Every message code first closes the progress dialog opened in onClick.
                dialogUtils.closeProgressDialog();
                switch (msg.what) {
                    case 999://重新生成请求参数后再次重置密码
                        // pwd still holds the last submitted value, so the retry resends the same
                        // password with a fresh helper.
                        getBaseRequestPara();
                        try {
                            utils.ResetPwd(token, rc4.encryptString(pwd, encrKey).toString());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 304:
                        Toast.makeText(SetPwd_Step2Activity.this, "服务器异常", 2000).show();
                        break;
                    case 4://请求token
                        // The token result is delivered back to this same handler.
                        GetRequestAndAccessUtils.getToken(true, childHandler);
                        break;
                    case 5://网络错误
                        NetworkUtils.netError(SetPwd_Step2Activity.this);
                        break;
                    case -1:
                        // For -1 the message object carries the server's text, shown only when it
                        // is non-empty.
                        String response = (String) msg.obj;
                        if (!TextUtils.isEmpty(response)) {
                            Toast.makeText(SetPwd_Step2Activity.this, response, 2000).show();
                        }
                        break;
                    case 12://密码重置成功
                        Toast.makeText(SetPwd_Step2Activity.this, "恭喜您，修改密码成功！", 2000).show();
                        // Closes the existing tab screens before starting a fresh
                        // FragmentTabsActivity, then closes this screen.
                        ActivityManagerTool.getInstance().finishFragmentTabs();
                        startActivity(new Intent(SetPwd_Step2Activity.this, FragmentTabsActivity.class));
                        SetPwd_Step2Activity.this.finish();
                        break;
                }
            }
        }

    };


    private void closeInput() {
        // Focus is cleared before the keyboard tied to this field's window is hidden.
        pwd_et.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pwd_et.getWindowToken(), 0);
    }

    /**
     * Returns true when the password is rejected and sets noticeText. Emptiness is judged on the
     * trimmed text but length on the raw text: "   " is rejected as empty, while "abc   " (6
     * characters) passes the 6 to 20 check.
     */
    private boolean checkUserPwd(String pwd) {
        boolean flag = true;
        if (pwd.trim() == null || "".equals(pwd.trim())) {
            noticeText = "请输入密码";
        } else if (pwd.length() >= 6 && pwd.length() <= 20) {
            flag = false;
        } else {
            noticeText = "请输入6-20位的密码";
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call in onCreate.
        ActivityManagerTool.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
