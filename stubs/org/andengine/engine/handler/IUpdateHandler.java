// Stand-in for AndEngine's IUpdateHandler: called on every engine tick it is registered for.
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
