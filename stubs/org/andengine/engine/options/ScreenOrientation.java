// Stand-in for AndEngine's ScreenOrientation.
package org.andengine.engine.options;

/**
 * Only the fixed orientations; AndEngine also has sensor ones.
 */
public enum ScreenOrientation {
	LANDSCAPE_FIXED, PORTRAIT_FIXED
}
