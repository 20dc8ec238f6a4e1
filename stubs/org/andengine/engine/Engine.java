// Stand-in for AndEngine GLES2's Engine: no OpenGL; it ticks from the main looper while running,
// runs the update-thread queue, update handlers, the scene and the camera's HUD, and hands touches
// to the HUD first and then to the scene.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine implements View.OnTouchListener {
	private static final long TICK_MILLIS = 16;

	private final Camera mCamera;
	private Scene mScene;
	private final ConcurrentLinkedQueue<Runnable> mUpdateThreadRunnables = new ConcurrentLinkedQueue<Runnable>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning;
	private long mLastTick;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			onUpdate((now - mLastTick) / 1000f);
			mLastTick = now;
			if (mRunning) {
				mHandler.postDelayed(this, TICK_MILLIS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mCamera = pEngineOptions.getCamera();
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MILLIS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		mUpdateThreadRunnables.add(pRunnable);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}

	public void onUpdate(final float pSecondsElapsed) {
		Runnable runnable;
		while ((runnable = mUpdateThreadRunnables.poll()) != null) {
			runnable.run();
		}
		for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			handler.onUpdate(pSecondsElapsed);
		}
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
		mCamera.onUpdate(pSecondsElapsed);
	}

	/**
	 * The render view's touches, scaled from the view's size to the surface, which is the camera's
	 * size; each pointer's change becomes one TouchEvent.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		// This stub handles touches even while the engine is stopped, and returns whether the HUD
		// or the scene took one; AndEngine's Engine returns false when not running, and otherwise
		// queues the event for its update thread and returns true.
		int action = pMotionEvent.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			action = TouchEvent.ACTION_DOWN;
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			action = TouchEvent.ACTION_UP;
		}
		final float scaleX = pView.getWidth() > 0 ? (float) mCamera.getSurfaceWidth() / pView.getWidth() : 1;
		final float scaleY = pView.getHeight() > 0 ? (float) mCamera.getSurfaceHeight() / pView.getHeight() : 1;
		boolean handled = false;
		for (int i = 0; i < pMotionEvent.getPointerCount(); i++) {
			if (action == TouchEvent.ACTION_MOVE || i == pMotionEvent.getActionIndex()) {
				handled |= onTouchEvent(TouchEvent.obtain(pMotionEvent.getX(i) * scaleX, pMotionEvent.getY(i) * scaleY, action, pMotionEvent.getPointerId(i)));
			}
		}
		return handled;
	}

	/**
	 * A touch at a surface point: converted to scene coordinates by the camera, offered to the
	 * camera's HUD and, if unhandled, to the scene.
	 */
	public boolean onTouchEvent(final TouchEvent pSurfaceTouchEvent) {
		mCamera.convertSurfaceToSceneTouchEvent(pSurfaceTouchEvent, mCamera.getSurfaceWidth(), mCamera.getSurfaceHeight());
		if (mCamera.hasHUD() && mCamera.getHUD().onSceneTouchEvent(pSurfaceTouchEvent)) {
			return true;
		}
		return mScene != null && mScene.onSceneTouchEvent(pSurfaceTouchEvent);
	}
}
