/*
 * Keeps the client's view of one match (game id, turn number, scores, names, whose turn it is) and
 * syncs it with the server over web requests. passTurn and playTiles post a move, then call
 * onTurnPlayed and requestGameState(false) when the reply arrives. requestGameState sends gameId
 * and turnNumber, and RequestGameNet applies the reply to the scene, the board and rack tiles, and
 * the ad settings. It works with shared objects held in static fields of WordCraft: the game
 * scene, the tile manager, the activity and its preferences. setGameId must be called before any
 * request, because gameId starts at -1.
 */
package com.selvarix.wordcraft;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.selvarix.util.WSNet;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.util.math.MathUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Game {

	/**
	 * Updated only through setMyScore from a state reply, which also refreshes the score display.
	 */
	public int myScore = 0;
	public int opponentScore = 0;
	private boolean mIsMyTurn = false;
	private int gameId = -1;
	/**
	 * Sent with every state request, replaced by the server's value from each applied reply, and
	 * reset to -1 when a new game id is set.
	 */
	public int turnNumber = -1;
	public SpecialManager specialManager = new SpecialManager();
	public boolean isLoading = false;
	public Board mBoard;
	public String myName;
	public String opponentName;
	/**
	 * Static, so each state reply overwrites it for every Game instance; only the value 1 leads to
	 * an ad request.
	 */
	public static int adNetwork = 1;
	/**
	 * Percent-like threshold compared against a random 0..99 draw in shouldShowAd; with the
	 * default of 100, every draw passes.
	 */
	public static int adFrequency = 100;
	public TimerHandler adTimer;
	/**
	 * Set by onTurnPlayed and cleared after each applied state reply, so at most one ad is
	 * scheduled per played turn.
	 */
	protected boolean canShowAd;
	protected boolean isLoaded = false;

	public Game() {
		mBoard = new Board();
	}

	public void clearTilesButton() {
		WordCraft.tileManager.recallTiles();
	}

	public int getGameId() {
		return gameId;
	}

	public boolean isMyTurn() {
		return mIsMyTurn;
	}

	/**
	 * Disables the play button before the request so the turn cannot be sent twice; the refreshed
	 * state turns it back on when it is my turn, and so does a failed request.
	 */
	public void passTurn() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gameId", getGameId() + ""));
		// The button stays off until a state reply calls setMyTurn or the request fails.
		WordCraft.mGameScene.togglePlayButton(false);

		new WSNet() {
			public void onDataRecieved(JSONObject js) {
				try {
					String status = js.getString("status");
					WordCraft.statusMessage(status);
					// Sets canShowAd before the state request goes out, so the reply to that
					// request may schedule an ad.
					onTurnPlayed();
					requestGameState(false);
				} catch (Exception e) {
					Log.e("Error", "" + e);
				}
			}

			public final void onRequestFinished(boolean succesfull) {
				// On failure the button goes back to whatever the current turn flag allows.
				if (succesfull == false)
					WordCraft.mGameScene.togglePlayButton(isMyTurn());
			}
		}.request(params, "game/pass", true);
	}

	public void playTiles() {
		boolean areTilesValid = mBoard.validateTiles();
		if (!areTilesValid) {
			// Toasts must be shown on the Android UI thread, and this method may be called from
			// elsewhere.
			WordCraft.mThis.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(WordCraft.mThis,
							"Invalid tile placement. Tiles must be in the same row and connected to the same word.",
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("gameId", getGameId() + ""));
			// The board serialises the tiles placed this turn into the single tiles parameter.
			params.add(new BasicNameValuePair("tiles", mBoard.getTileString()));
			WordCraft.mGameScene.togglePlayButton(false);

			new WSNet() {
				public void onDataRecieved(JSONObject js) {
					try {
						String status = js.getString("status");
						WordCraft.statusMessage(status);
						onTurnPlayed();
						requestGameState(false);
						WordCraft.mThis.playSound(WordCraft.mThis.playWordSound);
					} catch (Exception e) {
						Log.e("Error", "" + e);
					}
				}

				public final void onRequestFinished(boolean succesfull) {
					// Same recovery as in passTurn: re-enable the button only when it is still my
					// turn.
					if (succesfull == false) {
						if (isMyTurn())
							WordCraft.mGameScene.togglePlayButton(true);
						else
							WordCraft.mGameScene.togglePlayButton(false);
					}
				};
			}.request(params, "game/play", true);
		}
	}

	public void requestGameState(boolean displayScene) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("gameId", getGameId() + ""));
		params.add(new BasicNameValuePair("turnNumber", turnNumber + ""));

		// The flag is passed both to the handler, which decides whether to switch scenes and hide
		// the loading dialog, and to the request call itself.
		new RequestGameNet(displayScene).request(params, "game/state", true,
				displayScene);
	}

	public void onTurnPlayed() {
		canShowAd = true;
		// The turn counter is persisted in preferences, so it keeps growing across games and app
		// restarts; shouldShowAd reads it.
		int turnsPlayed = WordCraft.mThis.sharedPreferences.getInt("turnsPlayed", 0);
		SharedPreferences.Editor editor = WordCraft.mThis.sharedPreferences.edit();
		editor.putInt("turnsPlayed", turnsPlayed + 1);
		editor.commit();
	}

	protected boolean shouldShowAd() {
		// All three must hold: the package name matches, a random 0..99 draw is at most
		// adFrequency (for example, af=30 passes 31 of 100 draws), and more than 6 turns are
		// recorded, which first happens on the seventh turn.
		return (WordCraft.mThis.getPackageName().equalsIgnoreCase("com.selvarix.wordcraft")
				&& MathUtils.RANDOM.nextInt(100) <= adFrequency && WordCraft.mThis.sharedPreferences
					.getInt("turnsPlayed", 0) > 6);
	}

	/**
	 * Clears every tile, unsets the camera location and removes the board's realtime check handler
	 * from the scene, so a previous game's state does not carry into the next one.
	 */
	public void reset() {
		WordCraft.tileManager.clearAllTiles();
		WordCraft.mGameScene.cameraLocation.isSet = false;
		WordCraft.mGameScene
				.unregisterUpdateHandler(WordCraft.mGame.mBoard.realtimeCheckTimer);
		WordCraft.mGame.mBoard.clearWordIndicators();
	}

	/**
	 * Sets the gameId variable and rebuilds the Board object.
	 * 
	 * @param newGameId
	 *          : the id to set to
	 */
	public void setGameId(int newGameId) {
		gameId = newGameId;
		// Resetting to -1 makes the next state request send -1 instead of the previous game's turn
		// number.
		turnNumber = -1;
		mBoard.buildBoard(newGameId);
	}

	public void setMyName(String newName) {
		myName = newName;
		WordCraft.mGameScene.updateScores();
	}

	private void setMyScore(int newScore) {
		myScore = newScore;
		WordCraft.mGameScene.updateScores();
	}

	public void setMyTurn(boolean newVal) {
		mIsMyTurn = newVal;
		WordCraft.mGameScene.togglePlayButton(newVal);
	}

	public void setOpponentName(String newName) {
		opponentName = newName;
		WordCraft.mGameScene.updateScores();
	}

	private void setOpponentScore(int newScore) {
		opponentScore = newScore;
		WordCraft.mGameScene.updateScores();
	}

	public void shuffleTiles() {
		WordCraft.tileManager.shuffleRack();
	}

	private final class RequestGameNet extends WSNet {
		private final boolean displayScene;

		private RequestGameNet(boolean displayScene) {
			this.displayScene = displayScene;
		}

		public void onDataRecieved(JSONObject js) {
			try {
				// A noUpdate reply returns before anything changes, including canShowAd, which
				// stays set until a full reply arrives.
				if (js.has("noUpdate"))
					return;
				if (js.has("lastTurnStr")) {
					String lastTurnStr = js.getString("lastTurnStr");
					WordCraft.statusMessage(lastTurnStr);
				}
				adNetwork = js.getInt("an");
				adFrequency = js.getInt("af");
				turnNumber = js.getInt("turnNumber");
				setMyTurn(js.getBoolean("isMyTurn"));
				int myScore = js.getInt("myScore");
				String myPlayerName = js.getString("myPlayerName");
				String opponentPlayerName = js.getString("opponentPlayerName");
				int opponentScore = js.getInt("opponentScore");

				WordCraft.mGameScene.tilesLeftText.setText(js.getString("tilesRemaining"));

				setMyName(myPlayerName);
				setOpponentName(opponentPlayerName);

				setMyScore(myScore);
				setOpponentScore(opponentScore);

				if (js.getInt("chatMessageCt") > 0)
					WordCraft.mGameScene.chatButton.setVisible(true);
				else
					WordCraft.mGameScene.chatButton.setVisible(false);

				JSONArray boardTiles = js.getJSONArray("boardTiles");

				for (int i = 0; i < boardTiles.length(); i++) {
					JSONObject boardTile = new JSONObject(boardTiles.getString(i));
					String letter = boardTile.getString("letter");
					String blankLetter = boardTile.getString("bl");
					int xPos = boardTile.getInt("xPos");
					int yPos = boardTile.getInt("yPos");
					int isFresh = boardTile.getInt("fresh");
					int height = boardTile.getInt("height");
					boolean isSpecial = boardTile.getBoolean("isSpecial");

					// A board tile from the server replaces any local tile at the same x, y and
					// height, so repeated replies do not stack duplicates.
					Tile existingTile = WordCraft.tileManager.getTileByPosition(xPos,
							yPos, height);
					if (existingTile != null)
						WordCraft.tileManager.removeTile(existingTile);

					final Tile newTile = WordCraft.tileManager.addBoardTile(xPos, yPos,
							letter, blankLetter, height, 0, false, isSpecial);
					// A fresh value of 1 tints the tile pink; any other value restores plain
					// white.
					if (isFresh == 1)
						newTile.setColor(1f, 0.8f, 0.8f, 1f);
					else
						newTile.setColor(1f, 1f, 1f, 1f);
				}

				// Rack sync: clear the delete flag on each tile whose id appears in myTiles,
				// remove every tile still flagged, then add the listed ids that are missing. For
				// example, a rack holding ids 4, 5 and 6 against a reply listing 5, 6 and 9 loses
				// 4 and gains 9.
				WordCraft.tileManager.markPendingDelete();

				JSONArray myTilesArray = js.getJSONArray("myTiles");
				for (int i = 0; i < myTilesArray.length(); i++) {
					JSONObject myTileInfo = new JSONObject(myTilesArray.getString(i));
					int myTileId = myTileInfo.getInt("id");
					Tile myTile = WordCraft.tileManager.getTileById(myTileId);
					if (myTile != null) {
						myTile.pendingDelete = false;
					}

				}
				WordCraft.tileManager.deletePending();

				for (int i = 0; i < myTilesArray.length(); i++) {
					JSONObject myTileInfo = new JSONObject(myTilesArray.getString(i));
					String myTileLetter = myTileInfo.getString("letter");
					int myTileId = myTileInfo.getInt("id");
					boolean isSpecial = myTileInfo.getBoolean("isSpecial");

					if (WordCraft.tileManager.getTileById(myTileId) == null) {
						// Slot -1 is passed for every new rack tile; the tile manager picks its
						// placement.
						WordCraft.tileManager.addRackTile(-1, myTileLetter, myTileId, isSpecial);
					}

				}

				isLoaded = true;
				if (displayScene) {
					WordCraft.mThis.setScene(WordCraft.mGameScene);
					WordCraft.tileManager.animateRack();

					int lastTipShown = WordCraft.mThis.sharedPreferences.getInt("lastTipShown", -1);
					// Tips are shown in order from the stored index plus one, so tip 0 comes first
					// when nothing is stored; a null tip means none is shown.
					final Tip tip = Tip.GetTip(lastTipShown + 1);
					if (tip != null) {
						WordCraft.mGameScene.showTip(tip);
					}
				}
				if (canShowAd && shouldShowAd()) {
					// A one-shot 0.7 second delay, after which the current scene is checked again
					// so no ad is requested once the player has left the game scene.
					adTimer = new TimerHandler(0.7f, false, new ITimerCallback() {
						public void onTimePassed(final TimerHandler pTimerHandler) {
							if (WordCraft.mScene == WordCraft.mGameScene) {
								if (adNetwork == 1) {
									WordCraft.adScene.requestAd();
								} else if (adNetwork == 2) {
								}
							}
						}
					});
					WordCraft.mThis.getEngine().registerUpdateHandler(adTimer);
				}
				canShowAd = false;
			} catch (Exception e) {
				Log.e("JSON error", "" + e);
			}
		}

		public final void onRequestFinished(boolean succesfull) {
			// Runs after every request, whatever the outcome, so the loading flag and dialog are
			// always cleared.
			isLoading = false;
			if (displayScene)
				WordCraft.mThis.hideLoadingDialog();

			if (succesfull == false) {
				if (isMyTurn())
					WordCraft.mGameScene.togglePlayButton(true);
				else
					WordCraft.mGameScene.togglePlayButton(false);
			}
		}
	}
}
