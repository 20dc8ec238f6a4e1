// Stand-in for the Facebook Android SDK 3.x: cancelled operation, written from how the app calls it.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
