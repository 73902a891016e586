package com.britenix.android.game5173.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：GestureContentView
 * 类描述：3×3手势密码绘制区。密码为按绘制顺序经过的点，每点一个字符"1"-"9"（从左上开始逐行编号）。
 * verify为true时与code比较，回调checkedSuccess/checkedFail；否则回调onGestureCodeInput。
 */
public class GestureContentView extends View {

	private boolean verify;
	private String code;
	private GestureCallbacks.CheckListener listener;
	private List<Integer> points = new ArrayList<Integer>();
	private float touchX, touchY;
	private boolean drawing = false;
	private boolean locked = false;
	private boolean wrong = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler handler = new Handler();
	private Runnable resetTask;

	public GestureContentView(Context context, boolean verify, String code, GestureCallbacks.CheckListener listener) {
		super(context);
		this.verify = verify;
		this.code = code;
		this.listener = listener;
	}

	/**
	 * 放入容器，替换容器里原有的视图。
	 */
	public void attachTo(FrameLayout parent) {
		parent.removeAllViews();
		parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * delayMs毫秒后清除已画的图案；lock为1时之后仍不能输入，为0时恢复输入。等待期间不能输入。
	 */
	public void resetAfterDelay(long delayMs, final int lock) {
		locked = true;
		if (resetTask != null) {
			handler.removeCallbacks(resetTask);
		}
		resetTask = new Runnable() {

			@Override
			public void run() {
				points.clear();
				drawing = false;
				wrong = false;
				locked = lock == 1;
				invalidate();
			}
		};
		if (delayMs <= 0) {
			resetTask.run();
		} else {
			handler.postDelayed(resetTask, delayMs);
		}
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int index) {
		return cellSize() * (index % 3 + 0.5f);
	}

	private float centerY(int index) {
		return cellSize() * (index / 3 + 0.5f);
	}

	/**
	 * 返回(x,y)所在圆的下标，不在圆内返回-1。
	 */
	private int hit(float x, float y) {
		float radius = cellSize() * 0.3f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (locked) {
			return true;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			points.clear();
			wrong = false;
			drawing = true;
			addPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addPoint();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				finishInput();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			points.clear();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void addPoint() {
		int index = hit(touchX, touchY);
		if (index >= 0 && !points.contains(index)) {
			points.add(index);
		}
	}

	private void finishInput() {
		if (points.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int index : points) {
			sb.append(index + 1);
		}
		String input = sb.toString();
		if (verify) {
			if (input.equals(code)) {
				listener.checkedSuccess();
			} else {
				wrong = true;
				listener.checkedFail();
			}
		} else {
			listener.onGestureCodeInput(input);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = cellSize() * 0.3f;
		int color = wrong ? 0xFFE53935 : 0xFF3FA3F0;
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 9; i++) {
			paint.setColor(points.contains(i) ? color : 0xFF999999);
			canvas.drawCircle(centerX(i), centerY(i), radius, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		for (int i = 0; i < points.size(); i++) {
			int index = points.get(i);
			canvas.drawCircle(centerX(index), centerY(index), radius / 3, paint);
			if (i > 0) {
				int prev = points.get(i - 1);
				canvas.drawLine(centerX(prev), centerY(prev), centerX(index), centerY(index), paint);
			}
		}
		if (drawing && !points.isEmpty()) {
			int last = points.get(points.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
		}
	}
}
