/*
 * Pairs an Activity reference with a name and a local id; the only constructor requires the
 * Activity.
 */
package com.britenix.android.game5173.model;

import android.app.Activity;

import java.io.Serializable;

public class LastActivityRecordInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int _id;

	/**
	 * name starts with a fixed default string until setName replaces it.
	 */
	private String name = "strs";

	private Activity lastActivity;

	public LastActivityRecordInfo(Activity lastActivity) {
		this.lastActivity = lastActivity;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Returns the stored reference itself, so callers act on the same Activity object.
	 */
	public Activity getLastActivity() {
		return lastActivity;
	}

	public void setLastActivity(Activity lastActivity) {
		this.lastActivity = lastActivity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
