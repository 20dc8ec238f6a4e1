// Stand-in for the Facebook Android SDK 3.x: a plain sign-in session whose user and friends are set by tests or runs, written from how the app calls it.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
	static String userId;
	static String userName;
	static final List<JSONObject> friends = new ArrayList<JSONObject>();
	private static Session active;

	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return active;
	}

	/**
	 * No login UI is shown, unlike the SDK. allowLoginUI is ignored, and the session opens only if
	 * setUser has set a user id.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		final Session session = new Session();
		active = session;
		final FacebookException error = userId != null ? null : new FacebookException("Login failed: no stand-in user is set");
		session.state = error == null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
		new Handler(Looper.getMainLooper()).post(() -> callback.call(session, session.state, error));
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return isOpened() ? "standin-token-" + userId : null;
	}

	public static void setUser(String id, String name) {
		userId = id;
		userName = name;
	}

	public static void addFriend(String id, String name, String pictureUrl, boolean isAppUser) {
		try {
			friends.add(new JSONObject().put("uid", id).put("name", name).put("pic_square", pictureUrl).put("is_app_user", isAppUser));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static void reset() {
		userId = null;
		userName = null;
		friends.clear();
		active = null;
	}
}
