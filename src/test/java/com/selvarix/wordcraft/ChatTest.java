/*
 * Tests the in-game chat scene against an in-process game server. Each test builds a game of alice
 * against bob with a chosen number of bob messages, logs in, and opens the game from the
 * dashboard. It then reaches chat through the game's chat button or the chat menu item. The checks
 * cover message order and layout, clearing of the unread counter, the scroll limit, sending (the
 * button is disabled while the request runs), the server's error toast and the back key. Server
 * state that the app changes is read or held under the server's lock.
 */
package com.selvarix.wordcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selvarix.ui.ChatBox;
import com.selvarix.ui.GameBox;
import com.selvarix.util.ContainerStack;
import com.selvarix.util.InputText;

import gameserver.GameServer;

import java.util.List;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {
	/**
	 * Set by setUpGame; the tests read its chat list and player counters to see what the app
	 * changed on the server.
	 */
	private GameServer.Game game;

	/** A game of alice (first) against bob, with bob's messages (alice's unread) and one of alice's. */
	private void setUpGame(int bobMessages) {
		GameServer.Account alice = server.addAccount("alice", "pw"), bob = server.addAccount("bob", "pw");
		game = server.newGame(alice, bob);
		game.chat.add(new GameServer.ChatMessage(alice, "hello"));
		for (int i = 0; i < bobMessages; i++)
			game.chat.add(new GameServer.ChatMessage(bob, "hi " + i));
		// Only bob's messages count as unread for alice, not her own hello: setUpGame(9) gives 10
		// messages and an unread count of 9.
		game.players[0].unreadChat = bobMessages;
	}

	/** Launches as the account and taps its game's box on the dashboard. */
	private void openGame(String username) {
		launch(server.login(server.account(username)));
		// openGame expects exactly one game for the account, so it waits until the dashboard lists
		// one box and taps it.
		List<GameBox> boxes = field(WordCraft.dashScene, "gameBoxes");
		waitFor(() -> boxes.size() == 1);
		tap(boxes.get(0));
		waitFor(() -> WordCraft.mScene == WordCraft.mGameScene);
	}

	private List<ChatBox> boxes() {
		// The scene's chat boxes in display order, as held by its chatContainer.
		return AppTestBase.<ContainerStack<ChatBox>>field(WordCraft.chatScene, "chatContainer").children();
	}

	private static String text(ChatBox box, String name) {
		return AppTestBase.<Text>field(box, name).getText().toString();
	}

	private ButtonSprite sendButton() {
		return field(WordCraft.chatScene, "sendButton");
	}

	@Test
	public void theChatButtonOpensEveryMessageInOrderClearsTheNotificationAndScrolls() {
		// Alice's hello plus 9 bob messages gives the 10 boxes waited for below.
		setUpGame(9);
		openGame("alice");
		assertTrue(WordCraft.mGameScene.chatButton.isVisible());
		tap(WordCraft.mGameScene.chatButton);
		waitFor(() -> boxes().size() == 10);
		assertSame(WordCraft.chatScene, WordCraft.mScene);
		List<ChatBox> boxes = boxes();
		assertEquals("alice:", text(boxes.get(0), "senderText"));
		assertEquals("hello", text(boxes.get(0), "messageText"));
		for (int i = 1; i < 10; i++) {
			assertEquals("hi " + (i - 1), text(boxes.get(i), "messageText"));
			// Each later message sits lower on the scene, so the list runs oldest first.
			assertTrue(boxes.get(i).getY() > boxes.get(i - 1).getY());
		}
		// Alice's and bob's boxes must differ in blue by more than 0.01, so the sender shows in
		// the box colour.
		assertNotEquals(boxes.get(0).getBlue(), boxes.get(1).getBlue(), 0.01f);
		assertFalse(WordCraft.mGameScene.chatButton.isVisible());
		synchronized (server) {
			// Opening chat clears alice's unread count on the server, which also hides her chat
			// button.
			assertEquals(0, game.players[0].unreadChat);
		}

		// Ten boxes of 100 with 12 between, from y 90, end at 1210: a long upward drag stops there.
		touch(240, 780, TouchEvent.ACTION_DOWN);
		// The finger moves up 680 pixels in two steps, far more than the content allows, so only a
		// clamp can stop the camera at the end.
		touch(240, 440, TouchEvent.ACTION_MOVE);
		touch(240, 100, TouchEvent.ACTION_MOVE);
		touch(240, 100, TouchEvent.ACTION_UP);
		// Lets the scroll settle before the camera is read.
		idle(1);
		assertEquals(1210, WordCraft.mZoomCamera.getYMin() + WordCraft.mZoomCamera.getHeight(), 0.5f);
	}

	@Test
	public void sendPostsTheTypedMessageReloadsTheListAndTheOpponentSeesTheNotification() {
		setUpGame(0);
		openGame("alice");
		// With no unread messages, chat is opened from the options menu instead of the chat
		// button.
		shadowOf(app).clickMenuItem(R.id.chat);
		waitFor(() -> boxes().size() == 1);
		InputText messageBox = field(WordCraft.chatScene, "messageBox");
		fill(messageBox, "your move");
		// Holding the server lock over the tap keeps the send request from completing, so the
		// button's disabled state can be checked before any reply.
		synchronized (server) {
			tap(sendButton());
			assertFalse(sendButton().isEnabled());
		}
		// After the reply the list reloads from the server and the button is enabled again; both
		// must hold.
		waitFor(() -> boxes().size() == 2 && sendButton().isEnabled());
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		// A successful send empties the input box.
		assertEquals("", messageBox.getText());
		assertEquals("your move", text(boxes().get(1), "messageText"));

		// Relaunching as bob shows alice's new message as unread, both on his dashboard box and on
		// his game's chat button.
		openGame("bob");
		GameBox box = AppTestBase.<List<GameBox>>field(WordCraft.dashScene, "gameBoxes").get(0);
		assertTrue(AppTestBase.<Sprite>field(box, "mChatIcon").isVisible());
		assertTrue(WordCraft.mGameScene.chatButton.isVisible());
	}

	@Test
	public void anEmptyMessageShowsTheServersErrorAndBringsTheButtonBack() {
		setUpGame(0);
		openGame("alice");
		shadowOf(app).clickMenuItem(R.id.chat);
		waitFor(() -> boxes().size() == 1);
		// The input box is empty here; the server refuses it and the app shows the server's error
		// text.
		tap(sendButton());
		waitFor(() -> sendButton().isEnabled() && "Missing message".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server) {
			// The refused message never reaches the server's chat, which still holds only the
			// hello.
			assertEquals(1, game.chat.size());
		}
		assertEquals(1, boxes().size());
	}

	@Test
	public void backReturnsToTheGame() {
		setUpGame(1);
		openGame("alice");
		tap(WordCraft.mGameScene.chatButton);
		waitFor(() -> boxes().size() == 2);
		// The back key on the chat scene returns to the game scene instead of leaving the app.
		app.onBackPressed();
		assertSame(WordCraft.mGameScene, WordCraft.mScene);
	}
}
