// Stand-in for the Facebook Android SDK 3.x: a Graph API answer, written from how the app calls it.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookException error;

	Response(GraphObject graphObject, FacebookException error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + (graphObject == null ? null : graphObject.getInnerJSONObject())
				+ ", error: " + (error == null ? null : error.getMessage()) + "}";
	}
}
