// Stand-in for AndEngine's BaseDetector: a touch gesture detector that can be turned off.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public abstract class BaseDetector {
	private boolean mEnabled = true;

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(final boolean pEnabled) {
		mEnabled = pEnabled;
	}

	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		return mEnabled && onManagedTouchEvent(pTouchEvent);
	}

	protected abstract boolean onManagedTouchEvent(TouchEvent pTouchEvent);
}
