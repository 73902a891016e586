/*
 * Menu screen for the payment password with two paths: changing it in SixUpdatePayPwdActivity or,
 * when it is forgotten, starting SMS verification in SixPayGetMsgActivity. Each choice records a
 * named analytics event before opening its screen, and the back text finishes this activity.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;

/**
 * 支付密码
 */
public class SixPayUpForPwdActivity extends BaseActivity implements View.OnClickListener  {
    TextView back_tv;
    View forgetpaypwd,updatepaypwd;
    TextView title_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ufpaylayout);
        ActivityManagerTool.getInstance().addActivity(this);
        // Runs after setContentView so the views it looks up exist.
        initview();
    }
    public void initview(){
        updatepaypwd=findViewById(R.id.updatepaypwd);
        forgetpaypwd=findViewById(R.id.forgetpaypwd);
        title_tv=(TextView)findViewById(R.id.title_tv);
        title_tv.setText("支付密码");
        updatepaypwd.setOnClickListener(this);
        forgetpaypwd.setOnClickListener(this);
        back_tv=(TextView)findViewById(R.id.back_tv);
        back_tv.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
switch (v.getId()) {
case R.id.back_tv:
	 this.finish();
	break;

case R.id.updatepaypwd:
	MobclickAgent.onEvent(SixPayUpForPwdActivity.this, "TradePassWordReset");
	  // This activity is not finished, so closing the started screen returns here.
	  this.startActivity(new Intent(SixPayUpForPwdActivity.this,  SixUpdatePayPwdActivity.class));
	break;
case R.id.forgetpaypwd:
	MobclickAgent.onEvent(SixPayUpForPwdActivity.this, "TradePassWordForgetSet");
	  this.startActivity(new Intent(SixPayUpForPwdActivity.this,  SixPayGetMsgActivity.class));
	break;

}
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
