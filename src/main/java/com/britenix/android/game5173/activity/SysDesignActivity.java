/*
 * Settings screen with a back control, an About entry and a cache-clearing entry; the customer row
 * is hidden. Clearing first checks whether either local database exists, then asks for
 * confirmation in a dialog that is built once, sized to five sixths of the screen width computed
 * in onCreate, and reused on later taps. Confirming deletes the databases and sets the "is_add"
 * preference to false.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

/**
 * 系统设置
 */
public class SysDesignActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout change_layout;
	private LinearLayout clean_layout;
	private LinearLayout about_layout;
	private LinearLayout customer;
	private Dialog deleteDialog;
	private int dialogwidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_system_design);
		// initPages binds the views; the dialog width is worked out afterwards but before any
		// click can reach showDialog.
		initPages();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer arithmetic: a 1080-pixel-wide screen gives 1080 * 5 / 6 = 900 pixels.
		dialogwidth = dm.widthPixels * 5 / 6;

	}

	@Override
	public void initPages() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("设置");
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);

		clean_layout = (LinearLayout) findViewById(R.id.clean_layout);
		clean_layout.setOnClickListener(this);

		about_layout = (LinearLayout) findViewById(R.id.about_layout);
		about_layout.setOnClickListener(this);
		customer = (LinearLayout) findViewById(R.id.customer);
		// The customer row is looked up only to hide it; it gets no click listener.
		customer.setVisibility(View.GONE);

	}

	private TextView back_tv;
	private ImageView back_iv;
	private TextView title_tv;

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void getAccessSucCallback() {

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back_tv:
		case R.id.back_iv:
			this.finish();
			break;

		case R.id.clean_layout:
			// The toast shows only when both dbName3 and dbName2 are absent; if either one exists,
			// the confirmation dialog opens.
			if (!PhoneInfoUtils.checkDataBase(PhoneInfoUtils.dbName3)&&!PhoneInfoUtils.checkDataBase(PhoneInfoUtils.dbName2)) {
				Toast.makeText(SysDesignActivity.this, "亲,本地没有可清理的文件！", 2000)
						.show();
				return;
			}
			showDialog("您确定要清理缓存吗？");
			break;
		case R.id.about_layout:
			this.startActivity(new Intent(SysDesignActivity.this,
					AboutActivity.class));
			break;
		}

	}

	/**
	 * Builds the dialog on first use and caches it in deleteDialog; later calls only re-show it,
	 * so the str passed then is ignored and the first title stays.
	 */
	private void showDialog(String str) {
		if (deleteDialog == null) {
			deleteDialog = new Dialog(this, R.style.MyDialog);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_phone_used, null);
			TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
			title_tv.setText(str);
			Button login_btn = (Button) view.findViewById(R.id.login_btn);
			login_btn.setText("确定");
			login_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes the databases, then writes is_add as false with commit, which writes
					// synchronously before the toast and dismiss.
					PhoneInfoUtils.DeleteDataBase(SysDesignActivity.this);
					ActivityManagerTool.getInstance().keyWordPrefs.edit()
    			.putBoolean("is_add", false).commit();
					Toast.makeText(SysDesignActivity.this, "已成功清理缓存！", 2000).show();
					deleteDialog.dismiss();	
				}
			});
			Button cancle_btn = (Button) view.findViewById(R.id.cancle_btn);
			cancle_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
				}
			});
			// Only the first call reaches here, so the custom view and width are set on the window
			// once and stay with the cached dialog.
			deleteDialog.show();
			deleteDialog.getWindow().setContentView(view);
			deleteDialog.getWindow().setLayout(dialogwidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		} else if (!deleteDialog.isShowing()) {
			deleteDialog.show();
		}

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
		// Matched with onPause so the analytics agent can time this page's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
