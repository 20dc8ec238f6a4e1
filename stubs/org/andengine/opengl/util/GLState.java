// Stand-in for AndEngine's GLState: the OpenGL state switches; there is no OpenGL here.
package org.andengine.opengl.util;

public class GLState {
	/**
	 * Does nothing here; AndEngine enables OpenGL dithering.
	 */
	public void enableDither() {
	}
}
