// Stand-in for the Facebook Android SDK 3.x: the app-request dialog, answered without UI, written from how the app calls it.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	private static long nextRequestId = 100000000000001L;

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	/**
	 * No dialog appears, unlike the SDK's web dialog. An open session is answered at once with a
	 * new request id and the given "to" value.
	 */
	public void show() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (session != null && session.isOpened()) {
				Bundle values = new Bundle();
				values.putString("request", String.valueOf(nextRequestId++));
				values.putString("to", parameters.getString("to"));
				listener.onComplete(values, null);
			} else {
				listener.onComplete(null, new FacebookException("Session is not open"));
			}
		});
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}
}
