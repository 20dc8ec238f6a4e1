/*
 * Runs the app's new-game scene against the test's game server and checks both the app's screens
 * and the server's state: random pairing of two accounts, invite by typed username, invite of a
 * friend picked from a fetched list, fetching the list again after a failed fetch, and going back.
 * The helpers read the scenes' buttons and lists from their private fields by name, so renaming
 * such a field breaks these tests. waitFor polls until its condition holds. Where a test changes
 * the server's model directly, it holds the server's lock, which the tests also use to delay
 * replies.
 */
package com.selvarix.wordcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.selvarix.ui.GameBox;

import gameserver.GameServer;

import java.util.List;

import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewGameTest extends AppTestBase {
	/**
	 * Opens the new-game scene from the dashboard and taps the named button there. The scene
	 * switch must already have happened when the first tap returns, since it is checked without
	 * waiting.
	 */
	private void tapNewGame(String button) {
		tap(AppTestBase.<ButtonSprite>field(WordCraft.dashScene, "newGameButton"));
		assertSame(WordCraft.newGameScene, WordCraft.mScene);
		tap(AppTestBase.<ButtonSprite>field(WordCraft.newGameScene, button));
	}

	/**
	 * Polls the dashboard's private gameBoxes list until some box reports this game's id.
	 */
	private void waitForGameOnDashboard(GameServer.Game game) {
		waitFor(() -> {
			for (GameBox box : AppTestBase.<List<GameBox>>field(WordCraft.dashScene, "gameBoxes"))
				if (box.getGameId() == game.id)
					return true;
			return false;
		});
	}

	/**
	 * Gives the text of the most recently shown toast, or null while none has been shown; the
	 * unknown-name test waits on that null.
	 */
	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void randomSearchesThenPairsTwoAccountsAndBothDashboardsShowTheGame() {
		launchAs("alice");
		// The value of the app's first auth entry is kept here, because bob's launch replaces it
		// and the last step relaunches as alice with it.
		String aliceSession = WordCraft.authInfo.get(0).getValue();
		tapNewGame("randomButton");
		// A random search goes straight back to the dashboard, where the searching alert stays up
		// while alice is the server's only waiting account.
		assertSame(WordCraft.dashScene, WordCraft.mScene);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Searching for game..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertSame(server.account("alice"), server.waiting);

		launchAs("bob");
		tapNewGame("randomButton");
		// Bob's request pairs him with the waiting alice. This first game gets id 1, and the
		// account that was waiting is player one.
		waitFor(() -> !server.games.isEmpty());
		GameServer.Game game = server.game(1);
		assertSame(server.account("alice"), game.players[0].account);
		assertSame(server.account("bob"), game.players[1].account);
		idle(15); // the list fetched with the scene change may predate the pairing: the next poll shows it
		waitForGameOnDashboard(game);

		// Relaunching with alice's saved session must show the same game on her dashboard too.
		launch(aliceSession);
		waitForGameOnDashboard(game);
	}

	@Test
	public void inviteByUsernameSendsTheInviteAndReturnsToTheDashboard() {
		// Bob's account and session are made directly on the server, so only alice signs in
		// through the app.
		String bobSession = server.login(server.addAccount("bob", "pw"));
		launchAs("alice");
		tapNewGame("inviteUsernameButton");
		idle(0.05f);
		answerDialog("bob");
		waitFor(() -> WordCraft.mScene == WordCraft.dashScene);
		idle(0.05f);
		assertEquals("Invite sent to bob", toast());
		// Invite ids count from 1, so this first invite is stored under key 1.
		assertSame(server.account("bob"), server.invites.get(1).to);

		launch(bobSession);
		// The title goes through String.valueOf because the latest alert may be another dialog
		// with no title while bob's app starts.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Game Invite".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals("Game Invite", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void inviteOfAnUnknownNameShowsTheErrorAndStays() {
		launchAs("alice");
		tapNewGame("inviteUsernameButton");
		idle(0.05f);
		answerDialog("nobody");
		waitFor(() -> toast() != null);
		assertEquals("User not found", toast());
		assertSame(WordCraft.newGameScene, WordCraft.mScene);
		assertTrue(server.invites.isEmpty());
	}

	/**
	 * Waits until the latest dialog is showing and is not the loading ProgressDialog, which leaves
	 * the friend picker, and returns it.
	 */
	private AlertDialog picker() {
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void friendButtonWaitsForTheFetchedListAndInvitesThePickedFriend() {
		launchAs("alice");
		GameServer.Account alice = server.account("alice");
		Dialog loading;
		synchronized (server) { // holds the friend list reply back until the button is tapped
			alice.friends.add(server.addAccount("bob", "pw"));
			tapNewGame("inviteFriendButton");
			idle(0.1f);
			loading = ShadowDialog.getLatestDialog();
			assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		}
		AlertDialog picker = picker();
		// Once the list arrives, the loading dialog is gone and the picker holds the one friend.
		assertFalse(loading.isShowing());
		assertEquals(1, picker.getListView().getCount());
		shadowOf(picker).clickOnItem(0);
		waitFor(() -> WordCraft.mScene == WordCraft.dashScene);
		assertSame(server.account("bob"), server.invites.get(1).to);

		// Carol is added under the server's lock because the server's handler threads use the same
		// model.
		synchronized (server) {
			alice.friends.add(server.addAccount("carol", "pw"));
		}
		// Leaving the scene and opening it again makes it fetch the list again. The wait on its
		// private friends list makes sure carol is in the list before the picker is opened.
		tapNewGame("backButton");
		tap(AppTestBase.<ButtonSprite>field(WordCraft.dashScene, "newGameButton"));
		waitFor(() -> AppTestBase.<List<String>>field(WordCraft.newGameScene, "friends").size() == 2);
		tap(AppTestBase.<ButtonSprite>field(WordCraft.newGameScene, "inviteFriendButton"));
		// Item 1 is carol, the second friend added. Her invite is the server's second one, stored
		// under key 2.
		shadowOf(picker()).clickOnItem(1);
		waitFor(() -> server.invites.size() == 2);
		assertSame(server.account("carol"), server.invites.get(2).to);
	}

	@Test
	public void friendButtonAfterAFailedFetchFetchesTheListAgain() {
		launchAs("alice");
		synchronized (server) {
			server.account("alice").friends.add(server.addAccount("bob", "pw"));
		}
		// The app is pointed at a local port where the friend fetch fails. The test waits for the
		// scene's loading flag to clear, then restores the real server URL.
		app.sharedPreferences.edit().putString("serverUrl", "http://127.0.0.1:1/").commit();
		tap(AppTestBase.<ButtonSprite>field(WordCraft.dashScene, "newGameButton"));
		waitFor(() -> !AppTestBase.<Boolean>field(WordCraft.newGameScene, "friendsListLoading"));
		app.sharedPreferences.edit().putString("serverUrl", server.getUrl()).commit();
		// After the failure, tapping the friend button must fetch the list again and show bob in
		// it.
		tap(AppTestBase.<ButtonSprite>field(WordCraft.newGameScene, "inviteFriendButton"));
		assertEquals(1, picker().getListView().getCount());
	}

	@Test
	public void backButtonAndBackKeyReturnToTheDashboard() {
		launchAs("alice");
		tapNewGame("backButton");
		assertSame(WordCraft.dashScene, WordCraft.mScene);
		tap(AppTestBase.<ButtonSprite>field(WordCraft.dashScene, "newGameButton"));
		// The system back key on the new-game scene must return to the dashboard, as the back
		// button does.
		app.onBackPressed();
		assertSame(WordCraft.dashScene, WordCraft.mScene);
	}
}
