package com.britenix.android.game5173.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.britenix.android.game5173.R;

/**
 * 单按钮提示框，使用 dialog_tip2 布局
 */
public class CustomDialogUtils {

	/**
	 * 在 dialog 中显示标题、内容和一个按钮，点击按钮执行 listener
	 */
	public static void show(Activity act, Dialog dialog, String title,
			String msg, String btnText, View.OnClickListener listener) {
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_tip2, null);
		((TextView) view.findViewById(R.id.txtTipTitle)).setText(title);
		((TextView) view.findViewById(R.id.txtTipContent)).setText(msg == null ? ""
				: msg.replace("\\n", "\n"));
		Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
		btnSubmit.setText(btnText);
		btnSubmit.setOnClickListener(listener);
		view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
		// 弹窗宽度为屏幕宽度的5/6
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialog.getWindow().setLayout(dm.widthPixels * 5 / 6,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 显示标题和内容，点击“确定”关闭
	 */
	public static void show(Activity act, String title, String msg) {
		final Dialog dialog = new Dialog(act, R.style.MyDialog);
		show(act, dialog, title, msg, "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
