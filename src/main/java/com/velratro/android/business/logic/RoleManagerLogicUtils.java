/*
 * Fetches, deletes and creates roles, each on a new thread that builds JSON, sends it through
 * HttpRequester.requestApi to AppConfig.restApiUrl with the Token from userPrefs, and posts the
 * outcome to childHandler. HttpRequester.resultCode tells a completed call (1) from a failed one.
 * The user id is read from userPrefs "userid" when fetching and creating, but deleteRoleManager
 * takes it as a parameter. The optional ProgressBar is only made visible by GetRoleManager;
 * nothing in this class hides it again.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.android.library.handler.DeleteRoleHandler;
import com.android.library.handler.SelectRoleHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 收货角色的获取、删除和新增，在子线程中请求，结果通过childHandler返回：
 * 获取 300成功(obj SelectRoleHandler)/301失败(obj Status)/302请求失败，
 * 删除 303成功/304失败(obj Status)/305请求失败/777服务器拒绝删除，
 * 新增 306成功/307失败(obj Status)/308请求失败。
 */
public class RoleManagerLogicUtils {
	Context context;
	// 子线程与主线程信息交互变量
	Handler childHandler = null;
	/**
	 * Holds the parsed reply of the latest list request; the 300 message passes this same object.
	 */
	SelectRoleHandler selectRoleHandler;
	/**
	 * The create reply is parsed with the same handler class that parses delete replies.
	 */
	DeleteRoleHandler addRoleHandler;
	/**
	 * A field rather than a local in GetRoleManager and AddRoleManager; deleteRoleManager builds
	 * its own local copy instead.
	 */
	String paraInfo;
	private ProgressBar prb;

	public RoleManagerLogicUtils(Handler childHandler) {
		this.childHandler = childHandler;
	}

	public RoleManagerLogicUtils(Handler childHandler, ProgressBar prb) {
		this.childHandler = childHandler;
		this.prb = prb;
	}

	/**
	 * 获取收货角色列表
	 */
	public void GetRoleManager(final String key, final String pageIndex,
			final String pageSize) {
		// Runs on the calling thread before the worker starts, so GetRoleManager must be called on
		// the thread that owns the view.
		if (prb != null) {
			prb.setVisibility(View.VISIBLE);
		}
		new Thread() {
			public void run() {
				try {
					// There is no "{}" default here: if building throws, paraInfo keeps whatever
					// it held before (null on the first call).
					paraInfo = new JSONStringer().object()
							.key("key").value(key)
							.key("uid").value(ActivityManagerTool.userPrefs.getString("userid", ""))
							.key("pageindex").value(pageIndex)
							.key("pagesize").value(pageSize)
							.endObject().toString();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				String webUrl = AppConfig.restApiUrl;
				selectRoleHandler = (SelectRoleHandler) HttpRequester.requestApi(
						context, new SelectRoleHandler(),
						"velratro.mobileservice.roles.get", paraInfo, null,
						ActivityManagerTool.userPrefs.getString("Token", ""),
						null, webUrl);
				// Only 1 means the reply was received; anything else sends 302 with no obj.
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					if ("0".equals(selectRoleHandler.Status)) {
						msg.what = 300;
						msg.obj = selectRoleHandler;
					} else {
						msg.what = 301;
						msg.obj = selectRoleHandler.Status;
					}
					childHandler.sendMessage(msg);
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(302));
				}
			}
		}.start();
	}

	/**
	 * 删除收货角色
	 */
	public void deleteRoleManager(final String key, final String userId,
			final String gameId, final String areaId, final String serverId,
			final String roleName) {
		new Thread() {
			public void run() {
				// Stays null if JSON building throws, and is then passed to requestApi as it is.
				String paraInfo = null;
				try {
					paraInfo = new JSONStringer().object()
							.key("key").value(key)
							.key("uid").value(userId)
							.key("gameid").value(gameId)
							.key("areaid").value(areaId)
							.key("serverid").value(serverId)
							.key("rolesname").value(roleName)
							.endObject().toString();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				String webUrl = AppConfig.restApiUrl;
				DeleteRoleHandler deleteRoleHandler = (DeleteRoleHandler) HttpRequester.requestApi(
						context, new DeleteRoleHandler(),
						"velratro.mobileservice.roles.delete", paraInfo, null,
						ActivityManagerTool.userPrefs.getString("Token", ""),
						null, webUrl);
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					// A Status of "0" only means the call was accepted; the outcome is decided by
					// BizResult.
					if ("0".equals(deleteRoleHandler.Status)) {
						// BizResult为true表示删除成功，否则服务器拒绝删除
						if ("true".equalsIgnoreCase(deleteRoleHandler.BizResult)) {
							msg.what = 303;
							msg.obj = deleteRoleHandler;
						} else {
							// Any BizResult other than "true" in any case, null included, ends
							// here with no obj.
							msg.what = 777;
						}
					} else {
						msg.what = 304;
						msg.obj = deleteRoleHandler.Status;
					}
					childHandler.sendMessage(msg);
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(305));
				}
			}
		}.start();
	}

	/**
	 * 新增收货角色
	 */
	public void AddRoleManager(final String gameId, final String areaId,
			final String serverId, final String roleName) {
		new Thread() {
			public void run() {
				try {
					paraInfo = new JSONStringer().object()
							.key("key").value("roles")
							.key("uid").value(ActivityManagerTool.userPrefs.getString("userid", ""))
							.key("gameid").value(gameId)
							.key("areaid").value(areaId)
							.key("serverid").value(serverId)
							.key("rolesname").value(roleName)
							.endObject().toString();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				String webUrl = AppConfig.restApiUrl;
				addRoleHandler = (DeleteRoleHandler) HttpRequester.requestApi(
						context, new DeleteRoleHandler(),
						"velratro.mobileservice.roles.create", paraInfo, null,
						ActivityManagerTool.userPrefs.getString("Token", ""),
						null, webUrl);
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					if ("0".equals(addRoleHandler.Status)) {
						msg.what = 306;
						msg.obj = addRoleHandler;
					} else {
						msg.what = 307;
						msg.obj = addRoleHandler.Status;
					}
					childHandler.sendMessage(msg);
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(308));
				}
			}
		}.start();
	}

}
