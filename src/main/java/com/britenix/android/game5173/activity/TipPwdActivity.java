/*
 * Notice page about changing the security password, with a back control and a tappable link. Back
 * asks ActivityManagerTool to finish the fragment tabs and then starts FragmentTabsActivity; the
 * link's own text is used as the address and opened with an ACTION_VIEW intent.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;

/**
 * 修改安全密码提示页面
 */
public class TipPwdActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout back_iv;
    private TextView get_pwdurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerTool.getInstance().addActivity(this);
        setContentView(R.layout.activity_pwd_tip);
        initPages();
    }

    @Override
    public void initPages() {
        // Cast to RelativeLayout, so the click target is that whole layout.
        back_iv = (RelativeLayout) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);

        get_pwdurl = (TextView) findViewById(R.id.get_pwdurl);
        get_pwdurl.setOnClickListener(this);

    }

    @Override
    public void onClickListener(View view) {

    }

    @Override
    public void getAccessSucCallback() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                ActivityManagerTool.getInstance().finishFragmentTabs();
                this.startActivity(new Intent(TipPwdActivity.this, FragmentTabsActivity.class));
                break;
            case R.id.get_pwdurl:
                // Uses whatever text the view displays as the URI, so the target follows the
                // layout text; setDataAndType with a null type sets only the data, and the
                // BROWSABLE category limits matches to activities that declare it.
                Uri uri = Uri.parse(get_pwdurl.getText().toString());
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.addCategory("android.intent.category.DEFAULT");
                viewIntent.addCategory("android.intent.category.BROWSABLE");
                viewIntent.setDataAndType(uri, null);
                startActivity(viewIntent);
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matched with onPause so the analytics agent can time this page's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate.
        super.onDestroy();
        // 退出当前activity
        ActivityManagerTool.getInstance().removeActivity(this);
    }

}
