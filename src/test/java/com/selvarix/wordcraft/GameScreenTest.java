/*
 * Tests the game scene for alice against bob on an in-process server. newGame creates the game and
 * sets alice's rack, and openAs logs in and opens the single game box. The helpers drag tiles with
 * touch events between rack slots and board squares. Square positions come from a 102-unit board
 * grid converted through the zoom camera, and slot positions are fixed screen points. Tests cover
 * the opened state, moving tiles and the buttons that follow, blanks, live word checks, play, pass
 * and swap through the server, menu items, camera zoom and scroll, and the specials menu. Changes
 * to the server game are made under the server lock.
 */
package com.selvarix.wordcraft;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.selvarix.wordcraft.WordCraft.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.selvarix.ui.GameBox;

import gameserver.GameServer;

import java.util.*;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.*;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameScreenTest extends AppTestBase {
	/**
	 * me is passed first to newGame, so it is players[0] and takes the first turn (turn 0); them
	 * is second.
	 */
	GameServer.Account me, them;
	GameServer.Game game;

	void newGame(String rack) {
		me = server.addAccount("alice", "pw");
		them = server.addAccount("bob", "pw");
		game = server.newGame(me, them);
		// Rack letters in slot order; the blank test uses "-" for a blank tile.
		game.setRack(game.players[0], rack);
	}

	void open(String rack) {
		newGame(rack);
		openAs(me);
	}

	void openAs(GameServer.Account a) {
		launch(server.login(a));
		openBox();
	}

	void openBox() {
		List<GameBox> boxes = field(dashScene, "gameBoxes");
		waitFor(() -> !boxes.isEmpty());
		tap(boxes.get(0));
		waitFor(() -> mScene == mGameScene);
		idle(2.5f);
	}

	/** An opponent's tile on the board; with played, their turn ends. */
	void put(int x, int y, String letter, boolean played) {
		synchronized (server) {
			// Adds a fixed tile for the opponent. With played, it also counts a turn and hands the
			// turn back to alice (turn 0).
			game.board[x][y].add(game.newTile(letter));
			if (played) {
				game.turnNumber++;
				game.turn = 0;
			}
		}
	}

	float[] square(int x, int y) {
		// Centre of square (x,y) in scene units: (6,6) gives 662, 662. The camera then converts it
		// to touch coordinates.
		TouchEvent e = TouchEvent.obtain(x * 102 + 50, y * 102 + 50, 0, 0);
		mZoomCamera.convertSceneToCameraSceneTouchEvent(e);
		return new float[] { e.getX(), e.getY() };
	}

	float[] slot(int i) {
		// Screen centre of rack slot i: slots are 67 apart from 34.5, all at y 682.5, so slot 3 is
		// at 235.5.
		return new float[] { i * 67 + 34.5f, 682.5f };
	}

	void touch(float x, float y, int action, int pointer) {
		// The pointer id lets pinch move two fingers at once.
		app.getEngine().onTouchEvent(TouchEvent.obtain(x, y, action, pointer));
	}

	void drag(float[] from, float[] to) {
		touch(from[0], from[1], TouchEvent.ACTION_DOWN);
		// Moves in ten equal steps: from x 0 to 100 the finger passes 10, 20, up to 100. It pauses
		// 0.3 s before release.
		for (int i = 1; i <= 10; i++)
			touch(from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, TouchEvent.ACTION_MOVE);
		idle(0.3f);
		touch(to[0], to[1], TouchEvent.ACTION_UP);
		idle(0.1f);
	}

	Tile rack(int slot) {
		return tileManager.getMyRackTiles()[slot];
	}

	Tile place(int slot, int x, int y) {
		Tile t = rack(slot);
		drag(screenPoint(t), square(x, y));
		return t;
	}

	Tile at(int x, int y) {
		return tileManager.getTileByPosition(x, y, -1);
	}

	ButtonSprite button(String name) {
		return field(mGameScene, name);
	}

	void press(String name) {
		tap(button(name));
		idle(0.1f);
	}

	boolean shown(String name) {
		// Buttons are attached to or detached from the scene, so shown means having a parent.
		return button(name).hasParent();
	}

	boolean enabled(String name) {
		return button(name).isEnabled();
	}

	String text(String name) {
		return ((Text) field(mGameScene, name)).getText().toString();
	}

	boolean visible(String name) {
		return ((Sprite) field(mGameScene, name)).isVisible();
	}

	void yes() {
		idle(0.1f);
		// Accepts the confirm dialog most recently shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
	}

	boolean toast(String text) {
		return ShadowToast.showedToast(text);
	}

	void assertRackIsTheServers() {
		Set<Integer> ids = new HashSet<>();
		// Each rack tile must match a distinct server rack tile id; removing each id stops a
		// duplicate from matching twice.
		game.players[0].rack.forEach(t -> ids.add(t.id));
		for (Tile t : tileManager.getMyRackTiles())
			assertTrue(ids.remove(t.getId()));
	}

	/** The board's squares, each as its blank texture's number (-1 for the others). */
	Object board() {
		SpriteBatch batch = field(mGame.mBoard, "staticSpriteBatch");
		// Each drawn board region becomes its index in boardBlankRegions, or -1, so two boards can
		// be compared as plain lists.
		return batch.getDrawnRegions().stream().map(Arrays.asList(boardBlankRegions)::indexOf).toList();
	}

	@Test
	public void openingShowsTheStateAndTheNextTipAndBothPlayersTheSameBoard() {
		newGame("CATSDOG");
		game.players[0].score = 12;
		game.players[0].unreadChat = 1;
		put(6, 6, "H", false);
		openAs(me);
		Object board = board();
		assertTrue(at(6, 6).mLetter.equals("H") && !at(6, 6).mIsMoveable);
		assertRackIsTheServers();
		assertEquals("alice: 12", text("myNameText"));
		assertEquals("bob: 0", text("opponentNameText"));
		assertEquals(game.bag.size() + "", text("tilesLeftText"));
		assertTrue(mGameScene.chatButton.isVisible() && visible("uiTopMyTurn") && enabled("passButton") && enabled("swapButton"));
		// Each opening shows the next tip: alice's open shows tip 0, bob's open after it shows tip
		// 1.
		assertEquals("Tip: " + Tip.GetTip(0).tipText, text("uiTipsText"));

		openAs(them);
		// Both players' boards draw the same regions.
		assertEquals(board, board());
		assertTrue(visible("uiTopOpponentTurn") && !enabled("passButton") && !enabled("swapButton"));
		assertEquals("Tip: " + Tip.GetTip(1).tipText, text("uiTipsText"));
	}

	@Test
	public void tilesMoveBetweenRackAndBoardAndTheButtonsFollow() {
		newGame("CATSDOG");
		put(5, 5, "H", false);
		openAs(me);
		Tile c = place(0, 6, 6);
		// A tile on (6,6) sits at 6*102 = 612 on both axes.
		assertTrue(c == at(6, 6) && c.getX() == 612 && c.getY() == 612);
		// Once a tile is on the board, clear and play take the place of shuffle and pass.
		assertTrue(shown("clearButton") && shown("playButton") && !shown("shuffleButton") && !shown("passButton"));
		// Dropping the A onto the occupied (6,6) puts it on (6,5) instead.
		assertSame(place(1, 6, 6), at(6, 5));
		drag(square(6, 6), square(5, 5));
		// Dropping C onto the fixed H at (5,5) finds it at index 1 of that square, drawn 6 above
		// the square's top: 5*102-6 = 504.
		assertSame(c, tileManager.getTileByPosition(5, 5, 1));
		assertEquals(5 * 102 - 6, c.getY(), 0);
		Tile a = at(6, 5);
		// Dragging a board tile onto rack slot 3 puts it back in the rack there.
		drag(square(6, 5), slot(3));
		assertSame(a, rack(3));
		press("clearButton");
		assertSame(c, rack(0));
		assertTrue(tileManager.getMyBoardTiles().isEmpty() && shown("shuffleButton") && shown("passButton"));
		List<Tile> before = Arrays.asList(tileManager.getMyRackTiles().clone());
		// A shuffle can keep the same order, so it presses up to ten times until the order
		// changes; the set of tiles must stay the same.
		for (int i = 0; i < 10 && before.equals(Arrays.asList(tileManager.getMyRackTiles())); i++)
			press("shuffleButton");
		assertNotEquals(before, Arrays.asList(tileManager.getMyRackTiles()));
		assertEquals(new HashSet<>(before), new HashSet<>(Arrays.asList(tileManager.getMyRackTiles())));
	}

	@Test
	public void clearPacksTheRackInItsOrder() {
		open("CATSD");
		place(0, 6, 6);
		Tile d = rack(4);
		// Moves the D from slot 4 to the empty slot 6, leaving a gap.
		drag(screenPoint(d), slot(6));
		assertSame(d, rack(6));
		// Clear returns the C and packs the rack into slots 0 to 4 in the original letter order.
		press("clearButton");
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < 5; i++)
			letters.append(rack(i).mLetter);
		assertEquals("CATSD", letters.toString());
	}

	void choose(String letter) {
		Entity chooser = mGameScene.getChildScene();
		for (int i = 0; i < chooser.getChildCount(); i++)
			if (letter.equals(chooser.getChildByIndex(i).getUserData()))
				tap((Sprite) chooser.getChildByIndex(i));
		assertFalse(mGameScene.hasChildScene());
	}

	@Test
	public void aBlankPlaysTheChosenLetterAndIsBlankAgainInTheRack() {
		open("C-TSDOG");
		place(0, 6, 6);
		Tile blank = place(1, 7, 6);
		choose("a");
		// Choosing "a" shows frame 0. Back in the rack the blank loses its letter and shows frame
		// 26.
		assertEquals(0, blank.getCurrentTileIndex());
		drag(square(7, 6), slot(1));
		assertEquals("", blank.mBlankLetter);
		assertEquals(26, blank.getCurrentTileIndex());
		place(1, 7, 6);
		choose("a");
		place(2, 8, 6);
		press("playButton");
		// CAT scores 4 here against 5 with a real A in the play test, so the blank adds nothing.
		waitFor(() -> toast("You played CAT for 4 points"));
		// The server stores the chosen letter on the blank tile.
		assertEquals("A", game.board[7][6].get(0).bl);
	}

	List<Rectangle> marks() {
		List<Rectangle> marks = new ArrayList<>();
		for (int i = 0; i < mGameScene.getChildCount(); i++)
			if (mGameScene.getChildByIndex(i) instanceof Rectangle)
				marks.add((Rectangle) mGameScene.getChildByIndex(i));
		return marks;
	}

	@Test
	public void liveCheckMarksWordsGreenAndNonWordsRedASecondAfterTheLastChange() {
		open("CATSDOG");
		place(0, 6, 6);
		place(1, 7, 6);
		place(2, 8, 6);
		idle(0.8f);
		// No mark yet 0.8 s after the last move.
		assertTrue(marks().isEmpty());
		waitFor(() -> marks().size() == 1 && marks().get(0).getGreen() == 1 && marks().get(0).getRed() == 0);
		// Moving the T left of the C makes TCA, which is marked red.
		drag(square(8, 6), square(5, 6));
		waitFor(() -> marks().size() == 1 && marks().get(0).getRed() == 1 && marks().get(0).getGreen() == 0);
	}

	@Test
	public void playSendsTheWordAndTheRefreshedStatePassesTheTurn() {
		open("CATSDOG");
		place(0, 6, 6);
		place(1, 7, 6);
		place(2, 8, 6);
		press("playButton");
		waitFor(() -> mGame.turnNumber == 1);
		assertTrue(toast("You played CAT for 5 points"));
		assertEquals("alice: 5", text("myNameText"));
		assertRackIsTheServers();
		// After the play the tile is fixed and pass is disabled, since it is now bob's turn.
		assertFalse(at(8, 6).mIsMoveable || enabled("passButton"));
	}

	@Test
	public void playRefusesScatteredTilesLocallyAndShowsTheServersRefusal() {
		open("CATSDOG");
		place(0, 6, 6);
		// C at (6,6) and A at (8,6) leave a gap, which is refused before anything is sent.
		place(1, 8, 6);
		press("playButton");
		assertTrue(toast("Invalid tile placement. Tiles must be in the same row and connected to the same word."));
		// A diagonal A at (7,7) is also refused, with exactly one new toast.
		drag(square(8, 6), square(7, 7));
		int toasts = ShadowToast.shownToastCount();
		press("playButton");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Now AC is connected and goes to the server, which refuses it; the turn stays alice's.
		drag(square(7, 7), square(5, 6));
		press("playButton");
		waitFor(() -> toast("AC is not a word") && enabled("playButton"));
		assertEquals(0, game.turn);
	}

	@Test
	public void passHandsOverTheTurnAndEvery20SecondsAPollShowsTheOpponentsPlay() {
		open("CATSDOG");
		// Each time I pass, the opponent plays at once, and only the next poll shows it.
		for (int turn = 1; turn <= 3; turn += 2) {
			press("passButton");
			yes();
			int passed = turn;
			waitFor(() -> mGame.turnNumber == passed && !mGame.isMyTurn());
			assertTrue(toast("You passed"));
			put(4 + turn, 5, "H", true);
			idle(15);
			// 15 s after the pass, the opponent's tile is still not shown.
			assertNull(at(4 + turn, 5));
			idle(3);
			// A few seconds later the poll brings in bob's tile and alice's turn.
			waitFor(() -> at(4 + passed, 5) != null && mGame.isMyTurn());
		}
	}

	@Test
	public void swapSendsThePickedTilesAndCancelOrOkWithNonePickedJustClose() {
		open("CATSDOG");
		for (String button : new String[] { "cancelButton", "okButton" }) {
			press("swapButton");
			// With nothing picked, both cancel and ok only close the swap scene.
			tap(field(mGameScene.getChildScene(), button));
			assertFalse(mGameScene.hasChildScene());
		}
		int c = rack(0).getId(), a = rack(1).getId();
		press("swapButton");
		Object swap = mGameScene.getChildScene();
		Object[] picks = field(swap, "swapTiles");
		// Picks the first two swap tiles, the C and the A, by tapping their sprites.
		tap(field(picks[0], "sprite"));
		tap(field(picks[1], "sprite"));
		tap(field(swap, "okButton"));
		assertFalse(mGameScene.hasChildScene());
		waitFor(() -> mGame.turnNumber == 1 && !mGame.isMyTurn() && toast("You swapped 2 tiles"));
		assertRackIsTheServers();
		// The swapped tiles are gone from the client, and the rack again matches the server's.
		assertTrue(tileManager.getTileById(c) == null && tileManager.getTileById(a) == null);
	}

	@Test
	public void menuAddsTheOpponentOpensChatGoesBackAndResigns() {
		open("CATSDOG");
		shadowOf(app).clickMenuItem(R.id.gameaddfriend);
		// The game menu can add the opponent as a friend.
		waitFor(() -> toast("bob added as a friend"));
		assertTrue(me.friends.contains(them));
		shadowOf(app).clickMenuItem(R.id.chat);
		assertSame(chatScene, mScene);
		app.onBackPressed();
		// The back key left chat for the game scene; the back menu item then goes to the
		// dashboard.
		shadowOf(app).clickMenuItem(R.id.back);
		assertSame(dashScene, mScene);
		openBox();
		shadowOf(app).clickMenuItem(R.id.resign);
		yes();
		List<GameBox> finished = field(dashScene, "finishedGameBoxes");
		waitFor(() -> mScene == dashScene && finished.size() == 1 && toast("You resigned"));
	}

	void pinch(float factor, float zoom) {
		touch(240, 300, TouchEvent.ACTION_DOWN, 0);
		touch(240, 400, TouchEvent.ACTION_DOWN, 1);
		touch(240, 300 + 100 * factor, TouchEvent.ACTION_MOVE, 1);
		idle(0.3f);
		touch(240, 300 + 100 * factor, TouchEvent.ACTION_UP, 1);
		touch(240, 300, TouchEvent.ACTION_UP, 0);
		// Fingers start 100 apart, and finger 1 moves to 100*factor from finger 0. Spreading to
		// 200 ends at zoom 1.1, and pinching to 10 ends at 0.36.
		assertEquals(zoom, mZoomCamera.getZoomFactor(), 0);
	}

	void doubleTap(float zoom) {
		tap(240, 300);
		tap(240, 300);
		assertEquals(zoom, mZoomCamera.getZoomFactor(), 0);
	}

	@Test
	public void pinchAndDoubleTapZoomWithinLimitsDragScrollsAndLeavingKeepsTheCamera() {
		open("CATSDOG");
		// A drag of 90 pixels up and left moves the camera centre 120 down and right from 655,
		// 720.
		drag(new float[] { 240, 400 }, new float[] { 150, 310 });
		assertEquals(655 + 120, mZoomCamera.getCenterX(), 1);
		assertEquals(720 + 120, mZoomCamera.getCenterY(), 1);
		// Zoom limits: spreading stops at 1.1 and pinching stops at 0.36.
		pinch(2, 1.1f);
		pinch(0.1f, 0.36f);
		// Double taps switch the zoom to 0.75, then to 0.46.
		doubleTap(0.75f);
		doubleTap(0.46f);
		float x = mZoomCamera.getCenterX(), y = mZoomCamera.getCenterY();
		shadowOf(app).clickMenuItem(R.id.chat);
		app.onBackPressed();
		// Leaving for chat and coming back keeps the zoom and the centre.
		assertEquals(0.46f, mZoomCamera.getZoomFactor(), 0);
		assertEquals(x, mZoomCamera.getCenterX(), 0.1);
		assertEquals(y, mZoomCamera.getCenterY(), 0.1);
	}

	void texts(Entity e, StringBuilder out) {
		// Collects the text of every Text in the tree, depth first, each ending in '|'.
		if (e instanceof Text)
			out.append(((Text) e).getText()).append('|');
		for (int i = 0; i < e.getChildCount(); i++)
			texts(e.getChildByIndex(i), out);
	}

	@Test
	public void specialsMenuListsTheSpecialsAndCancelCloses() {
		open("CATSDOG");
		shadowOf(app).clickMenuItem(R.id.specials);
		StringBuilder shown = new StringBuilder();
		texts(mGameScene.getChildScene(), shown);
		// Three specials, each name followed by a description that ends in its quantity: Word
		// Doubler 3, Word Tripler 1, Word Bomb 1.
		assertTrue(shown.toString().matches("Word Doubler\\|[^|]*\\(Qty 3\\)\\|Word Tripler\\|[^|]*\\(Qty 1\\)\\|Word Bomb\\|[^|]*\\(Qty 1\\)\\|"));
		tap(field(mGameScene.getChildScene(), "cancelButton"));
		assertFalse(mGameScene.hasChildScene());
	}
}
