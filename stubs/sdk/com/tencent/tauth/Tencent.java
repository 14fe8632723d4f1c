// Stand-in for Tencent QQ open SDK (com.tencent.tauth.Tencent): no QQ client or server. The QQ account is
// the one a run or test hands over with setSignedInAccount(openId, nickname). login() completes with it
// (openid, access_token, expires_in) and cancels when none was handed; requestAsync("user/get_simple_userinfo")
// answers that account's nickname while this instance's open id is that account's, else ret 100016.
// Listeners are called on the calling thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final long EXPIRES_IN = 7776000L;

	private static String signedInOpenId;
	private static String signedInNickname;

	private String openId;
	private String accessToken;
	private String expiresIn;

	/** Hands the stand-in the QQ account that logs in; null openId = no account (login is cancelled). */
	public static synchronized void setSignedInAccount(String openId, String nickname) {
		signedInOpenId = openId;
		signedInNickname = nickname;
	}

	/**
	 * appId and context are ignored here.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	/**
	 * scope is ignored here; the real SDK requests those permissions.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		String id;
		synchronized (Tencent.class) {
			id = signedInOpenId;
		}
		if (id == null) {
			listener.onCancel();
			return 0;
		}
		setOpenId(id);
		setAccessToken("qq-token-" + id, String.valueOf(EXPIRES_IN));
		try {
			JSONObject json = new JSONObject();
			json.put("ret", 0);
			json.put("openid", id);
			json.put("access_token", accessToken);
			json.put("expires_in", EXPIRES_IN);
			listener.onComplete(json);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
		return 0;
	}

	/**
	 * params and httpMethod are ignored here, unlike the real SDK.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		String id;
		String nickname;
		synchronized (Tencent.class) {
			id = signedInOpenId;
			nickname = signedInNickname;
		}
		try {
			JSONObject json = new JSONObject();
			if ("user/get_simple_userinfo".equals(graphPath) && id != null && id.equals(openId)) {
				json.put("ret", 0);
				json.put("msg", "");
				json.put("nickname", nickname);
			} else {
				json.put("ret", 100016);
				json.put("msg", "access token check failed");
			}
			listener.onComplete(json, state);
		} catch (JSONException e) {
			listener.onJSONException(e, state);
		}
	}
}
