/*
 * Shows one fixed text page chosen by the "paraInfo" string extra: the values "1", "2", "4" and
 * "5" each set a title and a body. Any other value, including a missing extra, leaves both views
 * with whatever the layout defines. The back view finishes the screen, and the activity registers
 * itself with ActivityManagerTool on create and removes itself on destroy.
 */
package com.britenix.android.game5173.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.britenix.android.game5173.R;

/***
 * 描述：协议及关于我们，由paraInfo决定显示的内容：
 * 1注册协议 2点卡快充协议 4关于我们 5交易协议
 */
public class SoftProtocolActivity extends BaseActivity implements View.OnClickListener {
	private TextView back_tv;// 返回
	private TextView title_tv;// 标题
	private TextView content_tv;// 内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_soft_protocol);
		initPages();
	}

	@Override
	public void initPages() {
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		// Compared through "x".equals, so a null extra falls through every branch without
		// throwing; the value "3" has no page.
		String paraInfo = getIntent().getStringExtra("paraInfo");
		if ("1".equals(paraInfo)) {
			title_tv.setText("注册协议");
			content_tv.setText("欢迎您注册成为本平台用户。注册前请仔细阅读本协议，完成注册即表示您同意本协议的全部内容。\n\n"
					+ "一、您应提供真实、准确的注册信息，并妥善保管账号和密码。因账号或密码保管不善造成的损失由您自行承担。\n\n"
					+ "二、您不得利用本平台从事任何违法活动，不得发布虚假的交易信息。\n\n"
					+ "三、本平台可根据业务需要修改本协议，修改后的协议在平台公布后生效。");
		} else if ("2".equals(paraInfo)) {
			title_tv.setText("点卡快充协议");
			content_tv.setText("使用点卡快充服务前，请确认您填写的游戏账号、区服等信息准确无误。\n\n"
					+ "一、订单支付成功后，系统将自动为您填写的账号充值。因信息填写错误造成的损失由您自行承担。\n\n"
					+ "二、到账时间以实际处理时间为准，如遇延迟请联系客服。\n\n"
					+ "三、充值完成后，订单不支持退款。");
		} else if ("4".equals(paraInfo)) {
			title_tv.setText("关于我们");
			content_tv.setText("本平台为游戏玩家提供虚拟物品交易服务，支持游戏币、装备、点卡及话费等商品的买卖。\n\n"
					+ "我们致力于为玩家提供安全、便捷、快速的交易服务。使用中如有问题，欢迎通过意见反馈与我们联系。");
		} else if ("5".equals(paraInfo)) {
			title_tv.setText("交易协议");
			content_tv.setText("下单前请仔细阅读本协议，提交订单即表示您同意本协议的全部内容。\n\n"
					+ "一、买家付款后，卖家应在约定时间内完成发货。\n\n"
					+ "二、买家应准确填写收货角色等信息。因信息错误造成的损失由买家自行承担。\n\n"
					+ "三、交易中如发生纠纷，双方可申请客服介入，平台将根据交易记录处理。");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back view is handled; other clicks do nothing.
		case R.id.back_tv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance().removeActivity(this);
	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void getAccessSucCallback() {

	}

}
