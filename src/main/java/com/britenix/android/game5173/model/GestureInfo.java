/*
 * Serializable per-user settings for a gesture lock and an account check. The gesture side holds
 * an on/off flag, the stored gesture code, a lock time, an error status and an error count. The
 * account side holds a success flag plus its own lock time, error status and error count. The two
 * error counts are independent: setting one leaves the other unchanged.
 */
package com.britenix.android.game5173.model;

import java.io.Serializable;

public class GestureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing assigns _id, so it reads 0 until set_id is called. Fields below start at their
	 * declared values: both status strings "on", both counts 0, both booleans false, everything
	 * else null.
	 */
	private int _id;
	/********* 手势 **********/
	// 关闭、开启
	private boolean open_close;
	// 手势密码
	private String inputCode;
	// 锁定时间
	private String lockTime;
	// 手势出错状态
	private String error_status = "on";
	// 手势错误的次数
	private int error_times;
	// 用户ID
	private String userId;

	/********* 账号 **********/
	// 抉择是否验证成功
	private boolean is_success;
	// 账号锁定时间
	private String index_lockTime;
	// 账号出错状态
	private String index_error_status = "on";
	// 账号错误的次数
	private int index_error_times;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getInputCode() {
		return inputCode;
	}

	public void setInputCode(String inputCode) {
		this.inputCode = inputCode;
	}

	public boolean isOpen_close() {
		return open_close;
	}

	public void setOpen_close(boolean open_close) {
		this.open_close = open_close;
	}

	public String getLockTime() {
		return lockTime;
	}

	/**
	 * Lock times are plain strings with no format enforced here, so the code that writes them and
	 * the code that parses them back must agree on a format.
	 */
	public void setLockTime(String lockTime) {
		this.lockTime = lockTime;
	}

	public String getError_status() {
		return error_status;
	}

	public void setError_status(String error_status) {
		this.error_status = error_status;
	}

	public int getError_times() {
		return error_times;
	}

	/**
	 * The value is stored as given; this class neither caps nor resets it, so counting attempts
	 * and clearing them is left to callers.
	 */
	public void setError_times(int error_times) {
		this.error_times = error_times;
	}

	public boolean isIs_success() {
		return is_success;
	}

	public void setIs_success(boolean is_success) {
		this.is_success = is_success;
	}

	public String getIndex_lockTime() {
		return index_lockTime;
	}

	public void setIndex_lockTime(String index_lockTime) {
		this.index_lockTime = index_lockTime;
	}

	public String getIndex_error_status() {
		return index_error_status;
	}

	public void setIndex_error_status(String index_error_status) {
		this.index_error_status = index_error_status;
	}

	public int getIndex_error_times() {
		return index_error_times;
	}

	/**
	 * The account error count is stored unchecked and is separate from the gesture error count
	 * above.
	 */
	public void setIndex_error_times(int index_error_times) {
		this.index_error_times = index_error_times;
	}

}
