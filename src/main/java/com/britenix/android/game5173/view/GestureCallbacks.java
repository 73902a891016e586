package com.britenix.android.game5173.view;

/**
 * 类名称：GestureCallbacks
 * 类描述：手势密码回调
 */
public class GestureCallbacks {

	public interface CheckListener {
		/** 设置模式：绘制完成，inputCode为按顺序经过的点（"1"-"9"） */
		void onGestureCodeInput(String inputCode);

		/** 校验模式：与密码一致 */
		void checkedSuccess();

		/** 校验模式：与密码不一致 */
		void checkedFail();
	}
}
