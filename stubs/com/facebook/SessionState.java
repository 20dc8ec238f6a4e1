// Stand-in for the Facebook Android SDK 3.x: session states, written from how the app calls it.
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
