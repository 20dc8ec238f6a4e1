/*
 * Tests the dashboard scene against an in-process game server. Games are sorted into my-turn,
 * opponent-turn and finished stacks, each box showing the opponent, the last turn, the elapsed
 * time, a coloured clock and a chat icon. The list refreshes from the server on a poll around 15
 * seconds after launch. Other tests cover invite dialogs, adding a friend, clearing finished
 * games, the settings screen and its effect on live word checks, tap against drag on a game box,
 * the new game scene stopping the poll, and the back key. The number of handled game-list replies
 * is read from the count of started services.
 */
package com.selvarix.wordcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;

import com.selvarix.ui.GameBox;
import com.selvarix.util.ContainerStack;

import gameserver.GameServer.Account;
import gameserver.GameServer.Game;
import gameserver.GameServer.Invite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTestBase {
	/**
	 * One hour in milliseconds, used to backdate the server's last-turn times.
	 */
	private static final long HOUR = 3600000;

	private Account add(String name) {
		return server.addAccount(name, "pw");
	}

	private static ContainerStack<GameBox> stack(String name) {
		return field(WordCraft.dashScene, name);
	}

	private static int count(String stack) {
		return stack(stack).children().size();
	}

	/**
	 * Boxes are found by the game id turned into a string.
	 */
	private static GameBox box(String stack, int gameId) {
		return stack(stack).search(gameId + "");
	}

	private static String text(GameBox box, String name) {
		return AppTestBase.<Text>field(box, name).getText().toString();
	}

	/** Visibility of the green, yellow and red clocks and the chat icon. */
	private static List<Boolean> shown(GameBox box) {
		List<Boolean> list = new ArrayList<>();
		for (String name : new String[] { "mGreenClockSprite", "mYellowClockSprite", "mRedClockSprite", "mChatIcon" })
			list.add(AppTestBase.<Entity>field(box, name).isVisible());
		return list;
	}

	/** Game list replies handled: each asks to register for push messages while unregistered. */
	private int lists() {
		// Counts every service started since launch. The tests wait for 2 after the first list and
		// 3 after one poll.
		return shadowOf(app).getAllStartedServices().size();
	}

	private static List<AlertDialog> inviteDialogs() {
		List<AlertDialog> list = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "Game Invite".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				list.add((AlertDialog) d);
		return list;
	}

	@Test
	public void gamesShowInTheirSectionsAndFollowTheServerAtThe15SecondPoll() {
		Account alice = add("alice"), bob = add("bob"), carol = add("carol");
		Game mine, theirs, done;
		synchronized (server) {
			mine = server.newGame(alice, bob);
			// Backdating by 13 hours shows "13h" with the yellow clock; 31 hours below shows "31h"
			// with the red clock.
			mine.lastTurnAt -= 13 * HOUR;
			mine.lastTurnStr = "bob played OX for 9 points";
			// Two unread chat messages make this box's chat icon visible.
			mine.players[0].unreadChat = 2;
			theirs = server.newGame(carol, alice);
			theirs.lastTurnAt -= 31 * HOUR;
			done = server.newGame(alice, carol);
			// A new finished game shows "0m" with the green clock.
			done.finished = true;
		}
		// The start time is taken before launch, so the poll time below is measured from launch.
		long start = SystemClock.uptimeMillis();
		launch(server.login(alice));
		waitFor(() -> lists() == 2);
		GameBox box = box("myGameStack", mine.id);
		assertEquals("bob", text(box, "mMainText"));
		assertEquals("bob played OX for 9 points", text(box, "mLastTurnText"));
		assertEquals("13h", text(box, "mTimeText"));
		assertEquals(Arrays.asList(false, true, false, true), shown(box));
		box = box("opponentGameStack", theirs.id);
		assertEquals("carol", text(box, "mMainText"));
		assertEquals("31h", text(box, "mTimeText"));
		assertEquals(Arrays.asList(false, false, true, false), shown(box));
		box = box("finishedGameStack", done.id);
		assertEquals("0m", text(box, "mTimeText"));
		assertEquals(Arrays.asList(true, false, false, false), shown(box));

		synchronized (server) {
			// The turn passes to bob and carol's game disappears on the server; the dashboard must
			// not show this until the next poll.
			mine.turn = 1;
			server.games.remove(theirs.id);
		}
		// Idles until 14.5 s after start, just before the poll: if 3 s have passed, it idles 11.5
		// s.
		idle((start + 14500 - SystemClock.uptimeMillis()) / 1000f);
		// Still 2 replies and the game is still in my stack, so nothing refreshed early.
		assertEquals(2, lists());
		assertNotNull(box("myGameStack", mine.id));
		waitFor(() -> lists() == 3);
		// After the poll the game has moved to the opponent stack and the removed game is gone,
		// leaving one box there.
		assertEquals(0, count("myGameStack"));
		assertNotNull(box("opponentGameStack", mine.id));
		assertEquals(1, count("opponentGameStack"));
		assertEquals(1, count("finishedGameStack"));
	}

	@Test
	public void gamesWithTheSameTurnTimeKeepTheirOrderAtThePoll() {
		Account alice = add("alice");
		synchronized (server) {
			// All three games share one turn time, so the sort ties and must keep the first order
			// across a poll.
			long at = System.currentTimeMillis();
			for (String name : new String[] { "bob", "carol", "dave" })
				server.newGame(alice, add(name)).lastTurnAt = at;
		}
		launch(server.login(alice));
		waitFor(() -> lists() == 2);
		// A copy, so the later comparison is against the order before the poll.
		List<GameBox> order = new ArrayList<>(stack("myGameStack").children());
		idle(15);
		waitFor(() -> lists() == 3);
		assertEquals(order, stack("myGameStack").children());
	}

	@Test
	public void aNewInviteAsksOnceYesStartsTheGameAndNoDeclinesIt() {
		Account alice = add("alice"), bob = add("bob"), carol = add("carol");
		synchronized (server) {
			// Invite 1 is from bob to alice.
			server.invites.put(1, new Invite(1, bob, alice));
		}
		launch(server.login(alice));
		waitFor(() -> lists() == 2);
		assertEquals(1, inviteDialogs().size());
		assertEquals("Invite from user 'bob'. Do you want to play a game with them?", String.valueOf(shadowOf(inviteDialogs().get(0)).getMessage()));

		// Accepting creates game 1 with bob, the inviter, as the first player, so the game lands
		// in alice's opponent-turn stack.
		inviteDialogs().get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> count("opponentGameStack") == 1);
		assertTrue(server.invites.isEmpty());
		assertSame(bob, server.game(1).players[0].account);
		assertNotNull(box("opponentGameStack", 1));

		synchronized (server) {
			server.invites.put(2, new Invite(2, carol, alice));
		}
		// The poll fetches carol's invite. Only one more dialog appears, so the accepted invite is
		// not asked again.
		idle(15);
		waitFor(() -> inviteDialogs().size() == 2);
		// Declining removes the invite without creating a game, so the server still holds only
		// game 1.
		inviteDialogs().get(1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> server.invites.isEmpty());
		assertEquals(1, server.games.size());
	}

	@Test
	public void addFriendSendsTheNameAndShowsTheServersStatusOrError() {
		launchAs("alice");
		// bob is created after launch, so the server looks up the name when the request arrives.
		add("bob");
		shadowOf(app).clickMenuItem(R.id.addfriend);
		answerDialog("bob");
		waitFor(() -> "bob added as a friend".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one friend, bob, is stored on alice's account.
		assertEquals(Arrays.asList(server.account("bob")), server.account("alice").friends);

		shadowOf(app).clickMenuItem(R.id.addfriend);
		answerDialog("nobody");
		// An unknown name gets the server's error message as a toast.
		waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clearFinishedRemovesTheFinishedGamesAtOnce() {
		Account alice = add("alice"), bob = add("bob");
		synchronized (server) {
			server.newGame(alice, bob);
			// One finished game (bob against alice) next to one game still in play.
			server.newGame(bob, alice).finished = true;
		}
		long start = SystemClock.uptimeMillis();
		launch(server.login(alice));
		waitFor(() -> lists() == 2);
		assertEquals(1, count("finishedGameStack"));
		shadowOf(app).clickMenuItem(R.id.clearfinished);
		waitFor(() -> count("finishedGameStack") == 0);
		// The finished box is gone well before the 15 s poll, so clearing acts at once rather than
		// waiting for a refresh.
		assertTrue(SystemClock.uptimeMillis() - start < 15000);
		assertEquals(1, count("myGameStack"));
	}

	@Test
	public void settingsCheckBoxesSetThePreferencesAndNoLiveWordCheckWhenOff() {
		Account alice = add("alice"), bob = add("bob");
		Game game;
		synchronized (server) {
			game = server.newGame(alice, bob);
			// A fixed A on square (6,6) gives the placed tile a word to join; alice's rack is all
			// Ts.
			game.board[6][6].add(game.newTile("A"));
			game.setRack(game.players[0], "TTTTTTT");
		}
		launch(server.login(alice));
		shadowOf(app).clickMenuItem(R.id.prefs);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		// The app only starts the intent, so the test builds the Preferences activity from it.
		Preferences prefs = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		idle(0.1f);
		// Clicks the first four rows once each. The checks show this turns instantWordCheck off
		// and the three notification options on.
		for (int i = 0; i < 4; i++)
			shadowOf(prefs.getListView()).performItemClick(i);
		assertFalse(app.sharedPreferences.getBoolean("instantWordCheck", true));
		for (String key : new String[] { "notification_light", "notification_vibrate", "notification_sound" })
			assertTrue(key, app.sharedPreferences.getBoolean(key, false));

		waitFor(() -> box("myGameStack", game.id) != null);
		tap(box("myGameStack", game.id));
		waitFor(() -> WordCraft.mScene == WordCraft.mGameScene && WordCraft.tileManager.getMyRackTiles()[0] != null);
		// Waits 2.5 s after the game scene appears before touching, as openBox in the game screen
		// tests does.
		idle(2.5f);
		Tile tile = WordCraft.tileManager.getMyRackTiles()[0];
		float[] from = screenPoint(tile);
		// Centre of square (7,6) in scene units, with squares 102 apart: 7*102+50 = 764, 6*102+50
		// = 662. The camera then converts it to touch coordinates.
		TouchEvent to = TouchEvent.obtain(7 * 102 + 50, 6 * 102 + 50, TouchEvent.ACTION_DOWN, 0);
		WordCraft.mZoomCamera.convertSceneToCameraSceneTouchEvent(to);
		touch(from[0], from[1], TouchEvent.ACTION_DOWN);
		touch(to.getX(), to.getY(), TouchEvent.ACTION_MOVE);
		touch(to.getX(), to.getY(), TouchEvent.ACTION_UP);
		idle(1.5f);
		// The rack tile now sits at (7,6), right of the A.
		assertSame(tile, WordCraft.tileManager.getTileByPosition(7, 6, -1));
		// With instant word check off, no live check timer is set after the move.
		assertNull(WordCraft.mGame.mBoard.realtimeCheckTimer);
	}

	@Test
	public void aTapOnAGameBoxOpensTheGameButADragDoesNot() {
		Account alice = add("alice"), bob = add("bob");
		Game game;
		synchronized (server) {
			game = server.newGame(alice, bob);
		}
		launch(server.login(alice));
		waitFor(() -> box("myGameStack", game.id) != null);
		float[] point = screenPoint(box("myGameStack", game.id));
		touch(point[0], point[1], TouchEvent.ACTION_DOWN);
		touch(point[0], point[1] - 30, TouchEvent.ACTION_MOVE);
		// A 30-pixel drag before release must not count as a tap.
		touch(point[0], point[1] - 30, TouchEvent.ACTION_UP);
		idle(0.5f);
		assertSame(WordCraft.dashScene, WordCraft.mScene);

		tap(box("myGameStack", game.id));
		waitFor(() -> WordCraft.mScene == WordCraft.mGameScene);
		// The opened game is the one whose box was tapped.
		assertEquals(game.id, WordCraft.mGame.getGameId());
	}

	@Test
	public void newGameButtonShowsTheNewGameSceneAndThePollStops() {
		Account alice = add("alice"), bob = add("bob");
		launch(server.login(alice));
		waitFor(() -> lists() == 2);
		tap(AppTestBase.<ButtonSprite>field(WordCraft.dashScene, "newGameButton"));
		assertSame(WordCraft.newGameScene, WordCraft.mScene);
		synchronized (server) {
			// A game added while the new game scene is showing.
			server.newGame(alice, bob);
		}
		// Idles past the 15 s poll point; the reply count stays at 2 and my stack stays empty, so
		// no poll ran while away from the dashboard.
		idle(16);
		idle(0.5f);
		assertEquals(2, lists());
		assertEquals(0, count("myGameStack"));
	}

	@Test
	public void backKeySendsTheAppToTheBackground() {
		launchAs("alice");
		// The back key sends the task to the background without finishing, and the dashboard stays
		// the current scene.
		app.onBackPressed();
		assertTrue(shadowOf(app).isTaskMovedToBack());
		assertFalse(app.isFinishing());
		assertSame(WordCraft.dashScene, WordCraft.mScene);
	}
}
