package com.selvarix.wordcraft;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.selvarix.util.InputText;

import gameserver.GameServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the game server stand-in for each test, launches WordCraft against it, and acts as a user:
 * touches handed to the engine as the render view hands them, and dialogs answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected GameServer server;
	protected WordCraft app;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		// Port 0 lets the server pick a free port; its URL is saved as serverUrl before any
		// launch.
		server.start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("serverUrl", server.getUrl()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches the app with the given saved session (null for none). */
	protected WordCraft launch(String sessionId) {
		// null is stored as "", which WordCraft reads as no saved session.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("sessionId", sessionId == null ? "" : sessionId).commit();
		app = Robolectric.buildActivity(WordCraft.class).setup().get();
		idle(0.1f);
		return app;
	}

	/** Launches the app logged in as a new account. */
	protected WordCraft launchAs(String username) {
		return launch(server.login(server.addAccount(username, "pw")));
	}

	protected void idle(float seconds) {
		// idleFor moves the main looper's clock forward and runs what falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Idles the app, letting requests run, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		// Up to 400 rounds of 20 ms looper time and a 5 ms real sleep: about 8 s of app time and 2
		// s of real time for server answers.
		for (int i = 0; i < 400; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			idle(0.02f);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	protected void touch(float x, float y, int action) {
		// Touches go straight to the engine, as the render view would hand them over.
		app.getEngine().onTouchEvent(TouchEvent.obtain(x, y, action, 0));
	}

	protected void tap(float x, float y) {
		touch(x, y, TouchEvent.ACTION_DOWN);
		touch(x, y, TouchEvent.ACTION_UP);
	}

	/** The screen point of a shape's middle, through its unscaled parents and the camera. */
	protected static float[] screenPoint(RectangularShape shape) {
		// Scale and rotation are ignored; only positions are added up.
		float x = shape.getX() + shape.getWidth() / 2;
		float y = shape.getY() + shape.getHeight() / 2;
		Entity parent = shape.getParent();
		while (!(parent instanceof Scene)) {
			x += parent.getX();
			y += parent.getY();
			parent = parent.getParent();
		}
		// A CameraScene, such as a HUD or child scene, already uses camera coordinates; other
		// scenes go through the zoom camera's conversion.
		if (!(parent instanceof CameraScene)) {
			TouchEvent event = TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN, 0);
			WordCraft.mZoomCamera.convertSceneToCameraSceneTouchEvent(event);
			return new float[] { event.getX(), event.getY() };
		}
		return new float[] { x, y };
	}

	protected void tap(RectangularShape shape) {
		float[] point = screenPoint(shape);
		tap(point[0], point[1]);
	}

	/** Types into the latest dialog's text field and presses its OK button. */
	protected void answerDialog(String text) {
		// The dialog's view is the EditText that InputText put in it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0.05f);
	}

	protected void fill(InputText field, String text) {
		tap(field);
		answerDialog(text);
	}

	/** A private field of the object's class or of a class it extends. */
	protected static <T> T field(Object owner, String name) {
		// Walks up from the object's own class; the first class that declares the name wins, so a
		// subclass field hides a superclass one.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				@SuppressWarnings("unchecked")
				T value = (T) field.get(owner);
				return value;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		// No class in the chain declares the name.
		throw new IllegalArgumentException(name);
	}
}
