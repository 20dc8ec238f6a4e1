/*
 * Turns surface drags into smoothed camera movement: the listener adds each scroll distance to the
 * pending amounts, and a per-frame updater drains part of them into the camera. The constructor
 * registers that updater on the scene straight away, and disable and enable unregister and
 * re-register the same instance. The listener is static and holds no reference, so it reaches the
 * pending amounts by casting the detector it is given.
 */
package com.selvarix.ui;

import org.andengine.engine.camera.ZoomCamera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;

/**
 * Watches for map swiping and moves the camera
 * with a smoothing effect. 
 *
 */
public class SmoothScrollDetector extends SurfaceScrollDetector {
    /**
     * Default drag distance before a scroll counts as started.
     */
    private static final float TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT = 10;
    /**
     * Default share of the pending distance moved per second.
     */
    private static final float SCROLL_SPEED_DEFAULT = 18.0f;
    /**
     * Drag distance not yet applied to the camera, in screen units; it is divided by the zoom
     * factor when applied.
     */
    public float mScrollAmountX = 0;
    public float mScrollAmountY = 0;
    private float mScrollSpeed;
    
    private ZoomCamera mCamera;
    private Scene mScene;
    /**
     * One instance kept so that enable and disable register and unregister the same handler.
     */
    private ScrollUpdater mUpdateHandler;

    public SmoothScrollDetector(final float pTriggerScrollMinimumDistance, ZoomCamera camera, Scene scene, float scrollSpeed) {
        // The listener must be built before this object exists, which is why it is static and
        // casts the detector.
        super(pTriggerScrollMinimumDistance, new ScrollListener());
        mCamera = camera;
        mScene = scene;
        mScrollSpeed = scrollSpeed;
        mUpdateHandler = new ScrollUpdater();
        enable();
    }

    
    public SmoothScrollDetector(ZoomCamera camera, Scene scene) {
        this(TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT, camera, scene, SCROLL_SPEED_DEFAULT);
    }
    
    /**
     * Disable the smooth scroll updater
     */
    public void disable() {
        mScene.unregisterUpdateHandler(mUpdateHandler);
    }
    
    /**
     * Enables the smooth scroll updater
     */
    public void enable() {
        mScene.registerUpdateHandler(mUpdateHandler);
    }

    /**
     * Listens to scrolling events
     */
    private static class ScrollListener implements IScrollDetectorListener {
        @Override
        public void onScrollStarted(final ScrollDetector pScollDetector,
                final int pPointerID, final float pDistanceX,
                final float pDistanceY) {
            // Every scroll callback adds to the pending amounts instead of moving the camera,
            // leaving the motion to the updater.
            SmoothScrollDetector smoothScrollDetector = (SmoothScrollDetector) pScollDetector;
            smoothScrollDetector.mScrollAmountX += pDistanceX;
            smoothScrollDetector.mScrollAmountY += pDistanceY;
        }

        @Override
        public void onScroll(ScrollDetector pScollDetector, int pPointerID,
                float pDistanceX, float pDistanceY) {
            SmoothScrollDetector smoothScrollDetector = (SmoothScrollDetector) pScollDetector;
            smoothScrollDetector.mScrollAmountX += pDistanceX;
            smoothScrollDetector.mScrollAmountY += pDistanceY;
        }

        @Override
        public void onScrollFinished(ScrollDetector pScollDetector,
                int pPointerID, float pDistanceX, float pDistanceY) {
            SmoothScrollDetector smoothScrollDetector = (SmoothScrollDetector) pScollDetector;
            smoothScrollDetector.mScrollAmountX += pDistanceX;
            smoothScrollDetector.mScrollAmountY += pDistanceY;
        }
    }
    
    /**
     * Updates the scroll movement
     */
    private final class ScrollUpdater implements IUpdateHandler {
        @Override
        public void onUpdate(float pSecondsElapsed) {
            if (mScrollAmountX != 0 || mScrollAmountY != 0) {

                float zoomFactor = mCamera.getZoomFactor();

                // The share moved grows with frame time: at speed 18 and 1/60 s it is 0.3, so 100
                // pending moves 30 this frame and leaves 70.
                float xScroll = mScrollAmountX
                        * (mScrollSpeed * pSecondsElapsed);
                float yScroll = mScrollAmountY
                        * (mScrollSpeed * pSecondsElapsed);

                // On a slow frame (over about 0.056 s at speed 18) the share exceeds 1, so the
                // step is capped to the pending amount to stop overshoot.
                if (Math.abs(xScroll) > Math.abs(mScrollAmountX)) {
                    xScroll = mScrollAmountX;
                }

                if (Math.abs(yScroll) > Math.abs(mScrollAmountY)) {
                    yScroll = mScrollAmountY;
                }

                // Negated so the view follows the finger, and divided by zoom so a 100-unit drag
                // at zoom 2 moves the camera 50 world units.
                mCamera.offsetCenter(-xScroll / zoomFactor, -yScroll / zoomFactor);

                mScrollAmountX -= xScroll;
                mScrollAmountY -= yScroll;

                // The remainder shrinks geometrically and never reaches zero alone, so it is
                // snapped to zero below 0.1 to end the motion.
                if (Math.abs(mScrollAmountX) < 0.1) {
                    mScrollAmountX = 0;
                }
                if (Math.abs(mScrollAmountY) < 0.1) {
                    mScrollAmountY = 0;
                }
            }
        }

        @Override
        public void reset() { }
    }
}
