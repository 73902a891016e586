package com.velratro.android.business.request;

import com.britenix.android.game5173.view.SlidingDeleteSlideView;

/**
 * Base for list items that carry their own SlidingDeleteSlideView.
 */
public abstract class SlidingItem {
	public SlidingDeleteSlideView slideView;
}
