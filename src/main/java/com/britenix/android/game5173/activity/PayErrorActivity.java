/*
 * Shows a payment failure screen, with the server's feedback text when the intent carries one.
 * Back opens the unpaid-order list and try-again just closes this screen.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;

public class PayErrorActivity extends BaseActivity implements View.OnClickListener {

	private TextView error_tv;
	private Button try_btn;

	private ImageView back_iv;
	private TextView back_tv;

	private String payStatus = "";
	private String FeedBackResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay_error);
		// Extras are read before initPages because initPages uses FeedBackResult.
		getParaInfo();
		initPages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addActivity call in onCreate.
		ActivityManagerTool.getInstance().removeActivity(this);
	}

	private void getParaInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			payStatus = intent.getStringExtra("payStatus");
			FeedBackResult = intent.getStringExtra("FeedBackResult");
		}
	}

	@Override
	public void initPages() {
		error_tv = (TextView) findViewById(R.id.error_tv);

		try_btn = (Button) findViewById(R.id.try_btn);
		try_btn.setOnClickListener(this);

		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);

		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);

		// An empty or missing FeedBackResult keeps the layout's default error text.
		if (FeedBackResult != null && !("").equals(FeedBackResult)) {
			error_tv.setText(FeedBackResult);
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
			// Back leads to the unpaid-order list ("oc" = "1") instead of the previous screen.
			Intent intent = new Intent(PayErrorActivity.this, OrderNopayActivity.class);
			intent.putExtra("oc", "1");
			startActivity(intent);
			finish();
			break;
		case R.id.try_btn:
			// Closing returns to whichever screen started the payment.
			finish();
			break;
		}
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
