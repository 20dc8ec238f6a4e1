// Stand-in for AndEngine's BaseGameActivity: from onCreate it makes the engine from the engine
// options, sets the content view with the render view, and creates the resources, the scene and
// its population; the engine ticks while the activity is resumed.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private boolean mGamePaused = true;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onCreateEngine(onCreateEngineOptions());
		onSetContentView();
		// The three steps run one after another inside onCreate, whether or not each callback is
		// called, whereas AndEngine starts them once the render surface exists and moves on only
		// from each callback.
		try {
			onCreateResources(new OnCreateResourcesCallback() {
				@Override
				public void onCreateResourcesFinished() {
				}
			});
			onCreateScene(new OnCreateSceneCallback() {
				@Override
				public void onCreateSceneFinished(final Scene pScene) {
					mEngine.setScene(pScene);
				}
			});
			onPopulateScene(mEngine.getScene(), new OnPopulateSceneCallback() {
				@Override
				public void onPopulateSceneFinished() {
				}
			});
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Engine onCreateEngine(final EngineOptions pEngineOptions) {
		return new Engine(pEngineOptions);
	}

	protected void onSetContentView() {
		mRenderSurfaceView = new RenderSurfaceView(this);
		mRenderSurfaceView.setRenderer(mEngine);
		setContentView(mRenderSurfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPauseGame();
	}

	public void onResumeGame() {
		mEngine.start();
		mGamePaused = false;
	}

	public void onPauseGame() {
		mGamePaused = true;
		mEngine.stop();
	}

	public boolean isGameRunning() {
		return !mGamePaused;
	}

	public Engine getEngine() {
		return mEngine;
	}

	public TextureManager getTextureManager() {
		return mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return mEngine.getFontManager();
	}

	public SoundManager getSoundManager() {
		return mEngine.getSoundManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mEngine.getVertexBufferObjectManager();
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}
