package com.britenix.android.game5173.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 类名称：LockIndicator
 * 类描述：手势密码的3×3小预览，已选的点涂满。
 */
public class LockIndicator extends View {

	private String password = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		float left = (getWidth() - cell * 3) / 2;
		float top = (getHeight() - cell * 3) / 2;
		float radius = cell * 0.3f;
		paint.setStrokeWidth(2);
		for (int i = 0; i < 9; i++) {
			boolean chosen = password.indexOf((char) ('1' + i)) >= 0;
			paint.setStyle(chosen ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(chosen ? 0xFF3FA3F0 : 0xFF999999);
			canvas.drawCircle(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), radius, paint);
		}
	}
}
