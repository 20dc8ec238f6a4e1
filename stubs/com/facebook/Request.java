// Stand-in for the Facebook Android SDK 3.x: Graph API requests answered from the stand-in session's user and friends, written from how the app calls it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * Unlike the SDK, which sends the parameters and the HTTP method with the request, this stub
	 * drops both and answers from Session's static user and friends.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, "/me", null, HttpMethod.GET,
				response -> callback.onCompleted((GraphUser) response.getGraphObject(), response));
	}

	public static void executeBatchAsync(Request... requests) {
		Handler main = new Handler(Looper.getMainLooper());
		for (Request request : requests) {
			main.post(() -> request.callback.onCompleted(request.answer()));
		}
	}

	private Response answer() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookException("Session is not open"));
		}
		try {
			if ("/me".equals(graphPath)) {
				final JSONObject json = new JSONObject().put("id", Session.userId).put("name", Session.userName);
				return new Response(new GraphUser() {
					public JSONObject getInnerJSONObject() { return json; }
					public String getId() { return json.optString("id"); }
					public String getName() { return json.optString("name"); }
				}, null);
			}
			// Any FQL query returns every friend row, app users first.
			if ("/fql".equals(graphPath)) {
				List<JSONObject> rows = new ArrayList<JSONObject>(Session.friends);
				rows.sort((a, b) -> Boolean.compare(b.optBoolean("is_app_user"), a.optBoolean("is_app_user")));
				JSONObject json = new JSONObject().put("data", new JSONArray(rows));
				return new Response(() -> json, null);
			}
		} catch (JSONException e) {
			return new Response(null, new FacebookException(e.getMessage()));
		}
		return new Response(null, new FacebookException("Unknown graph path: " + graphPath));
	}
}
