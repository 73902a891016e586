package com.velratro.android.Chatwidget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：双指缩放、双击放大/还原，放大后可拖动，单击触发OnClickListener。
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private Matrix zoomMatrix = new Matrix();
	private ScaleType baseScaleType;
	private float scale = 1f;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					resetZoom();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(zoomMatrix);
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			baseScaleType = getScaleType();
			zoomMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
		if (target == 1f) {
			resetZoom();
			return;
		}
		zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
		scale = target;
		setImageMatrix(zoomMatrix);
	}

	private void resetZoom() {
		scale = 1f;
		if (baseScaleType != null) {
			setScaleType(baseScaleType);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大时不让外层（如ViewPager）拦截拖动
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		}
		return true;
	}
}
