/*
 * Tests the Facebook features through a Session whose static user and friend list each test sets
 * up. resetFacebook clears that state before and after every test so it does not leak between
 * tests. To invite a friend, the app starts FacebookFriendListActivity for a result. The test
 * builds that activity from the intent, acts on it, and feeds its result back to the app. Cases
 * cover Facebook login, inviting a friend with or without an account, leaving the picker by Cancel
 * or the back key, the restored main layout after that, and the error shown when nobody is signed
 * in.
 */
package com.selvarix.wordcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.Session;

import gameserver.GameServer;

import org.andengine.entity.sprite.ButtonSprite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends AppTestBase {
	@Before
	@After
	public void resetFacebook() {
		// Clears the static Facebook session state.
		Session.reset();
	}

	private ButtonSprite button(Object scene, String name) {
		return field(scene, name);
	}

	/** Logged in as alice, signed in to Facebook as 1001 with app user Bob (2002) and Carl (3003): opens the picker. */
	private Intent openPicker() {
		Session.setUser("1001", "Alice A");
		Session.addFriend("3003", "Carl", "http://pic/3003", false);
		Session.addFriend("2002", "Bob", "http://pic/2002", true);
		// Linking bob's account to Facebook id 2002 lets the server match the picked friend to an
		// account.
		server.addAccount("bob", "pw").facebookId = "2002";
		launchAs("alice");
		tap(button(WordCraft.dashScene, "newGameButton"));
		assertSame(WordCraft.newGameScene, WordCraft.mScene);
		Intent intent = reopenPicker();
		// Opening the picker stores alice's Facebook id on her server account; the wait makes sure
		// that has happened.
		waitFor(() -> "1001".equals(server.account("alice").facebookId));
		return intent;
	}

	/** Taps "Invite Facebook friend" on the new game scene and returns the picker's intent. */
	private Intent reopenPicker() {
		tap(button(WordCraft.newGameScene, "inviteFacebookButton"));
		waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(FacebookFriendListActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Shows the picker from its intent, lets the user act on it (row -1: Cancel, -2: back key), and hands its result back to WordCraft. */
	private FacebookFriendListActivity pick(Intent intent, int row) {
		FacebookFriendListActivity picker = Robolectric.buildActivity(FacebookFriendListActivity.class, intent).setup().get();
		// A short idle lets the friend list fill before it is used.
		idle(0.05f);
		ListView list = picker.findViewById(R.id.facebookfriendlist);
		if (row == -2) {
			picker.onBackPressed();
		} else if (row < 0) {
			((ViewGroup) list.getParent()).getChildAt(1).performClick();
		} else {
			assertTrue(shadowOf(list).performItemClick(row));
		}
		// Every action, including a pick, must finish the picker.
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and data back to the app as the reply to the intent it
		// started.
		shadowOf(app).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle(0.05f);
		return picker;
	}

	@Test
	public void facebookLoginFailsWithNobodySignedInThenLogsInOnceSomeoneIs() {
		// Starting with no session leaves the app on the login scene.
		launch(null);
		ButtonSprite facebook = button(WordCraft.loginScene, "facebookButton");
		tap(facebook);
		// The button is disabled while the login request runs.
		assertTrue(!facebook.isEnabled());
		waitFor(() -> facebook.isEnabled() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error logging in with facebook", ShadowToast.getTextOfLatestToast());
		assertSame(WordCraft.loginScene, WordCraft.mScene);

		Session.setUser("1001", "Fay");
		tap(facebook);
		waitFor(() -> WordCraft.mScene == WordCraft.dashScene);
		// The server names the new account after the Facebook display name.
		GameServer.Account fay = server.account("Fay");
		assertEquals("1001", fay.facebookId);
		// The session id saved in preferences maps to fay's account on the server.
		assertSame(fay, server.sessions.get(app.sharedPreferences.getString("sessionId", "")));
	}

	@Test
	public void pickingAFriendWhoUsesTheAppSendsAGameInviteThatShowsOnTheirDashboard() {
		// Row 0 is Bob, who has an account, as the adapter checks below confirm.
		ListView list = pick(openPicker(), 0).findViewById(R.id.facebookfriendlist);
		assertEquals("Bob", list.getAdapter().getItem(0));
		assertEquals("Carl", list.getAdapter().getItem(1));
		waitFor(() -> WordCraft.mScene == WordCraft.dashScene);
		GameServer.Invite invite = server.invites.values().iterator().next();
		assertSame(server.account("bob"), invite.to);
		assertSame(server.account("alice"), invite.from);

		// Relaunching as bob: the invite shows up as a dialog on his dashboard.
		launch(server.login(server.account("bob")));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Invite from user 'alice'. Do you want to play a game with them?"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void pickingAFriendWithoutTheAppSendsTheRequestAndRecordsThePendingInvite() {
		// Row 1 is Carl, who has no account, so a Facebook request goes out and the server records
		// a pending invite under his Facebook id.
		pick(openPicker(), 1);
		waitFor(() -> WordCraft.mScene == WordCraft.dashScene);
		assertEquals("Invite sent to Carl", ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.pendingFacebookInvites.size() == 1);
		GameServer.FacebookInvite invite = server.pendingFacebookInvites.get(0);
		assertEquals("3003", invite.facebookUserId);
		assertSame(server.account("alice"), invite.from);
	}

	@Test
	public void backAfterAPickOrCancelReturnsWithNoChoiceAndBackThenRestoresTheMainLayoutOnce() {
		pick(openPicker(), 0);
		waitFor(() -> WordCraft.mScene == WordCraft.dashScene && server.invites.size() == 1);
		tap(button(WordCraft.dashScene, "newGameButton"));
		// Leaving the picker with the back key returns RESULT_CANCELED and sends nothing; the
		// earlier invite stays the only one.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(reopenPicker(), -2)).getResultCode());
		idle(0.2f);
		assertSame(WordCraft.newGameScene, WordCraft.mScene);
		assertEquals(1, server.invites.size());
		// Cleared so the Cancel check below starts from no invites.
		server.invites.clear();

		Intent intent = reopenPicker();
		// Kept to show that the later back key builds a new render view.
		View oldRenderView = app.findViewById(R.id.render_view);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(intent, -1)).getResultCode());
		// Cancel leaves no selected friend in the picker's static field.
		assertNull(FacebookFriendListActivity.selectedUserid);
		idle(0.2f);
		assertSame(WordCraft.newGameScene, WordCraft.mScene);
		assertTrue(server.invites.isEmpty() && server.pendingFacebookInvites.isEmpty());

		// After returning from the picker, the back key rebuilds the main layout with a new render
		// view and the ad view, and the scene stays the same.
		app.onBackPressed();
		idle(0.1f);
		assertSame(WordCraft.newGameScene, WordCraft.mScene);
		View renderView = app.findViewById(R.id.render_view);
		assertNotNull(app.findViewById(R.id.admob));
		assertTrue(renderView != oldRenderView);

		// A tap on the new render view reaches the engine: the scene's back button goes to the dashboard.
		float[] point = screenPoint(button(WordCraft.newGameScene, "backButton"));
		// Scales camera coordinates to view pixels: x = sceneX * viewWidth / CAMERA_WIDTH, and the
		// same for y with heights.
		float x = point[0] * renderView.getWidth() / WordCraft.CAMERA_WIDTH, y = point[1] * renderView.getHeight() / WordCraft.CAMERA_HEIGHT;
		renderView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		renderView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle(0.05f);
		assertSame(WordCraft.dashScene, WordCraft.mScene);

		tap(button(WordCraft.dashScene, "newGameButton"));
		// With the layout already restored, the back key now goes straight to the dashboard.
		app.onBackPressed();
		assertSame(WordCraft.dashScene, WordCraft.mScene);
	}

	@Test
	public void invitingWithNobodySignedInShowsTheError() {
		launchAs("alice");
		tap(button(WordCraft.dashScene, "newGameButton"));
		tap(button(WordCraft.newGameScene, "inviteFacebookButton"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error retrieving friends list", ShadowToast.getTextOfLatestToast());
		// No picker is started when the friend list cannot be fetched.
		assertNull(shadowOf(app).getNextStartedActivityForResult());
	}
}
