// Stand-in for the Facebook Android SDK 3.x: HTTP methods, written from how the app calls it.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
