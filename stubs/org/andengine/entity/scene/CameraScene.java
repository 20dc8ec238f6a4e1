// Stand-in for AndEngine's CameraScene: a scene laid out in camera coordinates, so touches are
// converted from the scene to the camera before its areas see them.
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class CameraScene extends Scene {
	protected Camera mCamera;

	public CameraScene(final Camera pCamera) {
		mCamera = pCamera;
	}

	public void setCamera(final Camera pCamera) {
		mCamera = pCamera;
	}

	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		if (mCamera == null) {
			return false;
		}
		mCamera.convertSceneToCameraSceneTouchEvent(pSceneTouchEvent);
		if (super.onSceneTouchEvent(pSceneTouchEvent)) {
			return true;
		}
		mCamera.convertCameraSceneToSceneTouchEvent(pSceneTouchEvent);
		return false;
	}
}
