/*
 * Checks when an ad scene appears after the player's turn, and how push registration and push
 * messages are handled. The ad tests set turnsPlayed in preferences, play turns by passing in a
 * game against bob, and give the turn back by changing the server's game directly. The push tests
 * send the C2DM intents as broadcasts and then check the saved registration, the server account
 * and the notification manager.
 */
package com.selvarix.wordcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.selvarix.ui.GameBox;

import gameserver.GameServer;

import java.util.List;

import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class AdsAndPushTest extends AppTestBase {
	/**
	 * Set by openGameAndPass and changed by bobPasses.
	 */
	private GameServer.Game game;

	private void prefs(String key, Object value) {
		// Written to the app's default preferences before launch, so the activity reads them when
		// it starts.
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// The value's type picks the setter; any value that is not an Integer or a Boolean is cast
		// to String.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	/** Opens alice's game against bob from the dashboard and passes her turn. */
	private void openGameAndPass() {
		GameServer.Account alice = server.addAccount("alice", "pw");
		game = server.newGame(alice, server.addAccount("bob", "pw"));
		// server.login returns the session id that launch saves.
		launch(server.login(alice));
		List<GameBox> boxes = field(WordCraft.dashScene, "gameBoxes");
		// The dashboard fills its game boxes from a request, so the test waits until there is at
		// least one.
		waitFor(() -> !boxes.isEmpty());
		tap(boxes.get(0));
		waitFor(() -> WordCraft.mScene == WordCraft.mGameScene && WordCraft.mGame.isMyTurn());
		pass();
	}

	private void pass() {
		tap(AppTestBase.<ButtonSprite>field(WordCraft.mGameScene, "passButton"));
		// The short idle lets the confirm dialog appear; its positive button confirms the pass.
		idle(0.05f);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !WordCraft.mGame.isMyTurn());
	}

	private RelativeLayout admob() {
		return (RelativeLayout) app.findViewById(R.id.admob);
	}

	private void bobPasses() {
		synchronized (server) {
			// Changed under the server's lock: turn 0 with a higher turn number gives the turn
			// back to alice, and idle(20) moves the main looper forward so the app notices.
			game.turn = 0;
			game.turnNumber++;
		}
		idle(20);
		waitFor(() -> WordCraft.mGame.isMyTurn());
	}

	@Test
	public void anAdShowsAfterAPlayedTurnAndBackReturnsToTheGame() {
		// Starting from 6, the pass in openGameAndPass makes 7 played turns, enough for an ad.
		prefs("turnsPlayed", 6);
		openGameAndPass();
		// The ad is not shown at once: after 0.6 seconds the game scene is still shown.
		idle(0.6f);
		assertSame(WordCraft.mGameScene, WordCraft.mScene);
		waitFor(() -> WordCraft.mScene == WordCraft.adScene);
		assertTrue(admob().getChildAt(0) instanceof AdView);
		// The ad view refreshes while shown: the ad stays, and back still returns to the game.
		WordCraft.adScene.onReceiveAd((AdView) admob().getChildAt(0));
		idle(0.1f);
		assertTrue(admob().getChildAt(0) instanceof AdView);

		tap(AppTestBase.<ButtonSprite>field(WordCraft.adScene, "goProButton"));
		Intent store = shadowOf(app).getNextStartedActivity();
		// Go pro opens a view intent for the paid app's store page.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.selvarix.wordcraftPaid", store.getDataString());
		tap(AppTestBase.<ButtonSprite>field(WordCraft.adScene, "backButton"));
		idle(0.1f);
		assertSame(WordCraft.mGameScene, WordCraft.mScene);
		// Leaving the ad scene removes the ad view from the admob layout.
		assertEquals(0, admob().getChildCount());

		bobPasses();
		pass();
		waitFor(() -> WordCraft.mScene == WordCraft.adScene);
		// The hardware back button leaves the ad scene in the same way as the back button.
		app.onBackPressed();
		idle(0.1f);
		assertSame(WordCraft.mGameScene, WordCraft.mScene);
		assertEquals(0, admob().getChildCount());
	}

	private void assertNoAd() {
		// One second is more than the 0.6 seconds of delay used above, so an ad would have
		// appeared by now.
		idle(1);
		assertSame(WordCraft.mGameScene, WordCraft.mScene);
		assertEquals(0, admob().getChildCount());
	}

	@Test
	public void noAdShowsUntilSevenTurnsOrWithTheServerSettingsAgainstIt() {
		// 5 plus one pass gives 6 turns, one short of an ad; the next pass reaches 7, but an ad
		// frequency of -1 stops the ad, and at 8 turns ad network 0 stops it too.
		prefs("turnsPlayed", 5);
		openGameAndPass();
		assertNoAd();

		server.adFrequency = -1;
		bobPasses();
		pass();
		assertNoAd();

		server.adFrequency = 100;
		server.adNetwork = 0;
		bobPasses();
		pass();
		assertNoAd();
	}

	@Test
	public void theDashboardAsksC2dmForARegistration() {
		launchAs("alice");
		// The dashboard asks for the registration after it starts, so the test waits for the
		// started service.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("push@puzzle-server.example", register.getStringExtra("sender"));
		// The PendingIntent must come from the app's own package.
		assertEquals("com.selvarix.wordcraft", register.<PendingIntent>getParcelableExtra("app").getCreatorPackage());
	}

	@Test
	public void aSavedRegistrationMarksTheDashboardRegisteredWithoutAsking() {
		prefs("c2dm_registration", "reg-1");
		launchAs("alice");
		waitFor(() -> WordCraft.dashScene.C2DM_Registed);
		// A saved id means the dashboard is marked as registered and no service is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	private void push(String action, String key, String value) {
		// The app's package is the category, which is how these C2DM broadcasts reach the app.
		Intent intent = new Intent(action).addCategory("com.selvarix.wordcraft").putExtra(key, value);
		app.sendBroadcast(intent);
		idle(0.05f);
	}

	@Test
	public void aRegistrationIsSentToTheServerAndSaved() {
		launchAs("alice");
		push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
		waitFor(() -> WordCraft.dashScene.C2DM_Registed);
		assertEquals("reg-1", app.sharedPreferences.getString("c2dm_registration", ""));
		// A new registration id is both saved and sent to the server for alice's account.
		assertEquals(List.of("reg-1"), server.account("alice").c2dmIds);
	}

	@Test
	public void aRegistrationErrorIsOnlyLogged() {
		launchAs("alice");
		push("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		idle(0.5f);
		// An error is written to the C2DM log tag; nothing is saved or sent to the server.
		assertEquals("SERVICE_NOT_AVAILABLE", ShadowLog.getLogsForTag("C2DM").get(0).msg);
		assertEquals("", app.sharedPreferences.getString("c2dm_registration", ""));
		assertTrue(server.account("alice").c2dmIds.isEmpty());
	}

	@Test
	public void aPushMessageNotifiesOnlyWhileTheGameIsNotInTheForeground() {
		prefs("notification_light", true);
		prefs("notification_sound", true);
		GameServer.Account alice = server.addAccount("alice", "pw");
		prefs("sessionId", server.login(alice));
		ActivityController<WordCraft> controller = Robolectric.buildActivity(WordCraft.class).setup();
		app = controller.get();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the activity is in the foreground, a push message gives no notification.
		push("com.google.android.c2dm.intent.RECEIVE", "type", "play");
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		// Pausing the activity puts the game in the background, so the next message is shown as a
		// notification.
		controller.pause();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.selvarix.wordcraft").putExtra("type", "play").putExtra("message", "bob played CAT");
		app.sendBroadcast(message);
		idle(0.05f);
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("WordCraft - Your turn", shadowOf(notification).getContentTitle());
		assertEquals("bob played CAT", shadowOf(notification).getContentText());
		// Lights and sound are on because of the preferences set above; vibration was not set and
		// so is not included.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, notification.defaults);

		// The invite uses the same notification id 1, so it replaces the earlier notification, and
		// its text is built from the sender's name.
		app.sendBroadcast(message.putExtra("type", "invite").putExtra("message", "bob"));
		idle(0.05f);
		notification = shadowOf(manager).getNotification(1);
		assertEquals("WordCraft - Invite", shadowOf(notification).getContentTitle());
		assertEquals("bob has sent you a game invite", shadowOf(notification).getContentText());
	}
}
