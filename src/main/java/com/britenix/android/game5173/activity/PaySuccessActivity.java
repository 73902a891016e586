/*
 * Shows a payment success screen with an optional receive time. Its button opens the paid order's
 * detail screen, passing the order id and service type read from the intent.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back_iv;
	private TextView back_tv;
	private TextView time_tv;

	private Button look_btn = null;
	private LinearLayout layout_time = null;

	private String receiveTime, payStatus, delayCompensation, orderId;
	private int serviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay_success);
		// Extras are read before initPages because initPages uses receiveTime.
		getParaInfo();
		initPages();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance().removeActivity(this);
	}

	private void getParaInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			receiveTime = intent.getStringExtra("receiveTime");
			payStatus = intent.getStringExtra("payStatus");
			delayCompensation = intent.getStringExtra("delayCompensation");
			orderId = intent.getStringExtra("orderId");
			// Defaults to 0 when the extra is absent.
			serviceType = intent.getIntExtra("serviceType", 0);
		}
	}

	@Override
	public void initPages() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);

		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);

		time_tv = (TextView) findViewById(R.id.time_tv);

		look_btn = (Button) findViewById(R.id.look_btn);
		look_btn.setOnClickListener(this);

		layout_time = (LinearLayout) findViewById(R.id.layout_time);
		// A null or empty receiveTime hides the whole time row, not just its text.
		if (!TextUtils.isEmpty(receiveTime)) {
			time_tv.setText(receiveTime);
		} else {
			layout_time.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void getAccessSucCallback() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
		case R.id.back_tv:
			finish();
			break;
		case R.id.look_btn:
			MobclickAgent.onEvent(PaySuccessActivity.this, "lookOrderClick");
			Intent intent = new Intent(PaySuccessActivity.this, OrderManagerInfoActivity.class);
			// Opens the detail as a paid order ("2|3"). The int serviceType is sent as a String
			// under "serverType", the key and type the order list also uses.
			intent.putExtra("oc", "2|3");
			intent.putExtra("orderId", orderId);
			intent.putExtra("serverType", String.valueOf(serviceType));
			intent.putExtra("from", "pay");
			startActivity(intent);
			// Finishing removes this screen, so back from the detail does not return to it.
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent records the time spent on this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
