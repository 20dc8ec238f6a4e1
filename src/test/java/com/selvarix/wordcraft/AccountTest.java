/*
 * Drives the login scene against the test game server. Each test launches WordCraft with or
 * without a saved session, fills the username and password fields through their dialogs, taps a
 * button, and waits for either a scene change or an error toast. The fields and buttons are found
 * by name with AppTestBase.field, so renaming them in LoginScene breaks these tests.
 */
package com.selvarix.wordcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selvarix.util.InputText;

import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	/**
	 * Each field is filled by tapping it and answering its dialog, and only then is the button
	 * tapped.
	 */
	private void submit(String button, String username, String password) {
		fill(AppTestBase.<InputText>field(WordCraft.loginScene, "username"), username);
		fill(AppTestBase.<InputText>field(WordCraft.loginScene, "password"), password);
		tap(AppTestBase.<ButtonSprite>field(WordCraft.loginScene, button));
	}

	private ButtonSprite loginButton() {
		return field(WordCraft.loginScene, "loginButton");
	}

	@Test
	public void registerMakesTheAccountAndShowsTheDashboard() {
		launch(null);
		submit("registerButton", "carol", "pw");
		// The request runs in the background, so the test waits for the dashboard instead of
		// checking it at once.
		waitFor(() -> WordCraft.mScene == WordCraft.dashScene);
		assertNotNull(server.account("carol"));
	}

	@Test
	public void registerWithAnEmptyPasswordShowsTheErrorAndBringsTheButtonsBack() {
		launch(null);
		submit("registerButton", "carol", "");
		// Right after the tap, the login button is disabled while the request runs; it becomes
		// enabled again when the error comes back.
		assertTrue(!loginButton().isEnabled());
		waitFor(() -> loginButton().isEnabled() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Username and password are required", ShadowToast.getTextOfLatestToast());
		assertSame(WordCraft.loginScene, WordCraft.mScene);
	}

	@Test
	public void loginSavesTheSessionSoTheNextStartShowsTheDashboard() {
		server.addAccount("bob", "secret");
		launch(null);
		submit("loginButton", "bob", "secret");
		waitFor(() -> WordCraft.mScene == WordCraft.dashScene);
		String sessionId = app.sharedPreferences.getString("sessionId", "");
		// The saved session id must map to bob's account on the server.
		assertSame(server.account("bob"), server.sessions.get(sessionId));

		// A second activity reads the saved session, so it starts on the dashboard, and the first
		// entry of authInfo is the session id.
		app = org.robolectric.Robolectric.buildActivity(WordCraft.class).setup().get();
		assertSame(WordCraft.dashScene, WordCraft.mScene);
		assertEquals(sessionId, WordCraft.authInfo.get(0).getValue());
	}

	@Test
	public void loginWithAWrongPasswordShowsTheErrorAndBringsTheButtonsBack() {
		server.addAccount("bob", "secret");
		launch(null);
		submit("loginButton", "bob", "wrong");
		waitFor(() -> loginButton().isEnabled() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		assertSame(WordCraft.loginScene, WordCraft.mScene);
	}

	@Test
	public void logoutClearsTheSavedSessionAndShowsTheLoginScene() {
		launchAs("alice");
		shadowOf(app).clickMenuItem(R.id.logout);
		// Logout stores an empty string rather than removing the key; the null default tells the
		// two cases apart.
		assertEquals("", app.sharedPreferences.getString("sessionId", null));
		assertSame(WordCraft.loginScene, WordCraft.mScene);
	}

	@Test
	public void anExpiredSessionGoesBackToTheLoginScene() {
		// The server does not know the session "expired", so the app goes back to the login scene;
		// the short idle lets the toast be posted.
		launch("expired");
		waitFor(() -> WordCraft.mScene == WordCraft.loginScene);
		idle(0.1f);
		assertEquals("Your session has expired. Please re-enter your login information", ShadowToast.getTextOfLatestToast());
	}
}
