/*
 * Shows the signed-in user's games in three stacked sections: games where it is the user's turn,
 * the opponent's turn, and finished games. It keeps them current by polling a web service.
 * requestGames first marks every box. It passes each listed game to addGameBox, which updates,
 * creates or moves its box. Boxes still marked afterwards are removed. The three ContainerStacks
 * cascade layout downward through their onReflow overrides, and the last one resizes the camera
 * bounds. The scene touch listener decides whether a release counts as a tap or the end of a
 * scroll, and each game box reads that decision. The poll timer is registered in onSet and
 * unregistered in onRemoved.
 */
package com.selvarix.wordcraft.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selvarix.ui.GameBox;
import com.selvarix.ui.SmoothScrollDetector;
import com.selvarix.util.ContainerStack;
import com.selvarix.util.WSNet;
import com.selvarix.wordcraft.R;
import com.selvarix.wordcraft.WordCraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DashScene extends WordCraftScene implements
		ButtonSprite.OnClickListener, IOnSceneTouchListener {
	
	/**
	 * Every box across all three sections; used for the pending-delete marking and the
	 * pressed-state reset on release.
	 */
	private final ArrayList<GameBox> gameBoxes = new ArrayList<GameBox>();
	private final ArrayList<GameBox> myGameBoxes = new ArrayList<GameBox>();
	private final ArrayList<GameBox> opponentGameBoxes = new ArrayList<GameBox>();
	private final ArrayList<GameBox> finishedGameBoxes = new ArrayList<GameBox>();
	/**
	 * Y of the first my-games box, just below the my-games label placed at y 263.
	 */
	private final int gameBoxStart = 322;
	/**
	 * Invite ids already prompted for, so an invite still listed on later polls does not open a
	 * second dialog.
	 */
	private final Map<Integer,String> inviteArray = new HashMap<Integer,String>();
	
	private final ButtonSprite newGameButton;
	private final ContainerStack<GameBox> finishedGameStack;
	private final ContainerStack<GameBox> opponentGameStack;
	private final ContainerStack<GameBox> myGameStack;
	/**
	 * Fires requestGames every pollTimerDelay (15) seconds while registered on this scene.
	 */
	private final TimerHandler updatePollTimer;
	private final SmoothScrollDetector mScrollDetector;
	
	/**
	 * True from touch down until the finger moves more than 23 units vertically; game boxes only
	 * open on release while it is still true.
	 */
	private boolean allowClick;
	
	private final Sprite opponentLabel;
	private final Sprite finishedLabel;
	
	private static final int pollTimerDelay = 15;
	/**
	 * Y of the last touch down, in camera coordinates, for the drag test.
	 */
	private float downY;
	
	public boolean C2DM_Registed; //have we already Reigstered for notifications (if yes, dont ask again!)
	
	public DashScene() {
		setOnSceneTouchListener(this);
		
		Sprite background = new Sprite(0, 0, WordCraft.mTextureHelper.getTexture("ui-background-dash"), WordCraft.mThis.getVertexBufferObjectManager()) {
			@Override
		  protected void preDraw(GLState pGLState, Camera pCamera) {
		    super.preDraw(pGLState, pCamera);
		    pGLState.enableDither();
		  }
		};
		attachChild(background);

		// Binding on action down keeps move and up events going to the box that got the down, and
		// front-to-back traversal lets the topmost area see touches first.
		setTouchAreaBindingOnActionDownEnabled(true);
		setOnAreaTouchTraversalFrontToBack();
		
		mScrollDetector = new SmoothScrollDetector(WordCraft.mZoomCamera, this);
		
		// Centres the button horizontally: x = CAMERA_WIDTH / 2 minus half the button width.
		newGameButton = new ButtonSprite((WordCraft.CAMERA_WIDTH / 2) - (WordCraft.mTextureHelper.getTiledTexture("ui-newGameButton").getWidth() / 2), 180, WordCraft.mTextureHelper.getTiledTexture("ui-newGameButton"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		registerTouchArea(newGameButton);
		attachChild(newGameButton);
		
		
		//My Labels
		Sprite myLabel = new Sprite(0, 263, WordCraft.mTextureHelper.getTexture("ui-label-myGames"), WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(myLabel);
		opponentLabel = new Sprite(0, 0, WordCraft.mTextureHelper.getTexture("ui-label-opponentGames"), WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(opponentLabel);
		finishedLabel = new Sprite(0, 0, WordCraft.mTextureHelper.getTexture("ui-label-finishedGames"), WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(finishedLabel);
		
		// The finished stack is created first and my games last, because each onReflow override
		// refers to the stack below it. Their y values are recomputed by that cascade.
		finishedGameStack = new ContainerStack<GameBox>(5, finishedLabel.getY() + finishedLabel.getHeight() + 10, 7) {
			@Override
			public void onReflow() {
				setCameraBounds();
			}
		};
		attachChild(finishedGameStack);
		
		opponentGameStack = new ContainerStack<GameBox>(5, opponentLabel.getY() + opponentLabel.getHeight() + 10, 7) {
			@Override
			public void onReflow() {
				// Places the finished label 10 below this stack and the finished stack 10 below
				// that label, then continues the cascade down to the camera bounds.
				finishedLabel.setPosition(0, getY() + getHeight() + 10);
				finishedGameStack.setPosition(5, finishedLabel.getY() + finishedLabel.getHeight() + 10);
				finishedGameStack.onReflow();
			}
		};
		attachChild(opponentGameStack);

		myGameStack = new ContainerStack<GameBox>(5, gameBoxStart, 7) {
			@Override
			public void onReflow() {
				// Example: with my games at y 322 and 200 tall, the opponent label goes to y 532
				// and its stack starts 10 below the label.
				opponentLabel.setPosition(0, getY() + getHeight() + 10);
				opponentGameStack.setPosition(5, opponentLabel.getY() + opponentLabel.getHeight() + 10);
				opponentGameStack.onReflow();
			}
		};
		attachChild(myGameStack);

		// Lays out the still-empty top stack so the lower labels and stacks get real positions
		// before any game arrives.
		myGameStack.reflow();
		
		updatePollTimer = new TimerHandler(pollTimerDelay, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				requestGames();
			}
		});
		updatePollTimer.mSingleFire = false;
	}
	
	@Override
	public void onBackButton() {
		// Sends the whole app to the background instead of leaving the dashboard, since this is
		// the home screen after login.
		WordCraft.mThis.moveTaskToBack(true);
	}
	
	/**
	 * gameType 1 is the user's turn, 0 the opponent's turn and 2 finished, matching the three
	 * arrays requestGames reads. The game id, as a string, is the search key in every stack.
	 */
	public void addGameBox(int gameType, String usernameField, String lastTurnStrField, int timeField, int gameIdField, int chatMessageCount) {
		ArrayList<GameBox> gameBoxGroup = null;
		ContainerStack<GameBox> gameStack = null;
		if(gameType == 1) {
			gameBoxGroup = myGameBoxes;
			gameStack = myGameStack;
		} else if(gameType == 0) {
			gameBoxGroup = opponentGameBoxes;
			gameStack = opponentGameStack;
		} else if(gameType == 2) {
			gameBoxGroup = finishedGameBoxes;
			gameStack = finishedGameStack;
		}
		
		GameBox existingMyBox = myGameStack.search(gameIdField + "");
		GameBox existingOpponentBox = opponentGameStack.search(gameIdField + "");
		GameBox existingFinishedBox = finishedGameStack.search(gameIdField + "");
		
		// At most one of these branches runs. A box found in the section its gameType names is
		// kept. A box found elsewhere is dropped from its stack, its lists and the touch areas.
		// Example: game 42 sits in my games and now arrives with type 0, so the my-games box is
		// removed and a new box is built in the opponent stack.
		if(existingMyBox != null && gameType != 1) { //game moved out of my games, drop it so it gets recreated
			myGameStack.remove(existingMyBox);
			myGameBoxes.remove(existingMyBox);
			gameBoxes.remove(existingMyBox);
			unregisterTouchArea(existingMyBox);
			existingMyBox = null;
		} else if(existingOpponentBox != null && gameType != 0) { //same as above, but moved out of opponent games
			opponentGameStack.remove(existingOpponentBox);
			opponentGameBoxes.remove(existingOpponentBox);
			gameBoxes.remove(existingOpponentBox);
			unregisterTouchArea(existingOpponentBox);
			existingOpponentBox = null;
		} else if(existingFinishedBox != null && gameType != 2) { //same as above, but moved out of finished games
			finishedGameStack.remove(existingFinishedBox);
			finishedGameBoxes.remove(existingFinishedBox);
			gameBoxes.remove(existingFinishedBox);
			unregisterTouchArea(existingFinishedBox);
			existingFinishedBox = null;
		}
		
		GameBox existingGameBox = null;
		if(existingMyBox != null) {
			existingGameBox = existingMyBox;
		} else if(existingOpponentBox != null) {
			existingGameBox = existingOpponentBox;
		} else if(existingFinishedBox != null) {
			existingGameBox = existingFinishedBox;
		}
		
		// An update in place clears mPendingDelete so the sweep in requestGames keeps the box. The
		// section is then re-sorted and reflowed because the new time or turn may change its
		// order.
		if(existingGameBox != null) {
			existingGameBox.setUsername(usernameField);
			existingGameBox.setTurnString(lastTurnStrField);
			existingGameBox.setTime(timeField);
			existingGameBox.setChatMessageIcon(chatMessageCount);			
			existingGameBox.mPendingDelete = false;
			Collections.sort(gameStack.children());
			gameStack.reflow();
		} else {
			GameBox gameBox = new GameBox(0, 0, usernameField, lastTurnStrField, timeField, gameIdField, chatMessageCount) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					
					// super runs first so the box still shows its pressed state even when the
					// touch ends as a scroll.
					super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
					
					// The event is moved into camera coordinates, the same space as downY. It is
					// converted back before returning false, so later handlers receive it
					// unchanged.
					WordCraft.mZoomCamera.convertSceneToCameraSceneTouchEvent(pSceneTouchEvent);
					if(pSceneTouchEvent.isActionUp() && allowClick) {
						onClicked();
					} else  {
						WordCraft.mZoomCamera.convertCameraSceneToSceneTouchEvent(pSceneTouchEvent);
						return false;
					}
					return true;
				}
			};
			
			registerTouchArea(gameBox);
			gameStack.add(gameBox, gameIdField + "");
			gameBoxes.add(gameBox);
			gameBoxGroup.add(gameBox);
			Collections.sort(gameStack.children());
			gameStack.reflow();
		}
		
	}
	
	private void clearFinishedGames() {
		// On reply the poll timer is triggered, so the finished section empties now instead of
		// after the next 15 seconds.
		WSNet ws = new WSNet() { @Override public void onDataRecieved(JSONObject js) { try { updatePollTimer.trigger(); } catch(Exception e) { WordCraft.errorMessage("Error communicating with server"); } } };
		ws.request(null, "game/clearFinished", true, true);
	}
	
	/**
	 * Empties the opponent, my-games and all-boxes lists only. The stacks, finishedGameBoxes and
	 * touch registrations are left as they are.
	 */
	public void clearGameBoxes() {
		opponentGameBoxes.clear();
		myGameBoxes.clear();
		gameBoxes.clear();
	}
	
	@Override
	public boolean showMenu(Menu menu) {
    WordCraft.mThis.getMenuInflater().inflate(R.menu.dashmenu, menu);
    return true;
  }
	
	private void doLogout() {
		// A blank sessionId is written with commit, which writes synchronously, before switching
		// to the login scene.
		SharedPreferences.Editor editor = WordCraft.mThis.sharedPreferences.edit();
		editor.putString("sessionId", "");
		editor.commit();
		WordCraft.mThis.setScene(WordCraft.loginScene);
	}
	
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		if(pButtonSprite == newGameButton) {
			WordCraft.mThis.setScene(WordCraft.newGameScene);
		}
	}

	@Override
	public boolean onMenuClick(MenuItem item) {
		switch (item.getItemId()) {
    case R.id.logout:
    	doLogout();
    	break;
    case R.id.addfriend:
      showAddFriendDialog();
      break;
    case R.id.clearfinished:
    	clearFinishedGames();
    	break;
    case R.id.prefs:
    	Intent settingsActivity = new Intent(WordCraft.mThis, com.selvarix.wordcraft.Preferences.class);
    	WordCraft.mThis.startActivity(settingsActivity);
      break;         
		}
		
		return true;
	}

	@Override
	public void onRemoved() {
		unregisterUpdateHandler(updatePollTimer);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// The scroll detector gets the raw scene event before any coordinate conversion.
		mScrollDetector.onTouchEvent(pSceneTouchEvent);
		WordCraft.mZoomCamera.convertSceneToCameraSceneTouchEvent(pSceneTouchEvent);
		if (pSceneTouchEvent.isActionDown()) {
			downY = pSceneTouchEvent.getY();
			allowClick = true;				
		} else if (pSceneTouchEvent.isActionMove()) {
			// Example: down at y 100 and a move to y 124 gives 24, which is over 23, so clicks
			// stay off until the next down and the release only ends the scroll.
			if(Math.abs(downY - pSceneTouchEvent.getY()) > 23) {
				allowClick = false;
			}
		} 

		// Converted back before returning, since the same event object continues to other
		// handlers.
		WordCraft.mZoomCamera.convertCameraSceneToSceneTouchEvent(pSceneTouchEvent);			
		// On release or cancel every box goes back to tile 0, clearing any pressed look left by a
		// scroll.
		if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
			for(GameBox g : gameBoxes) {
				g.setCurrentTileIndex(0);
			}
		}
		return true;
	}
	
	@Override
	public void onResume() {
		// Refreshes the list immediately on return instead of waiting out the timer delay.
		updatePollTimer.trigger();
	}

	private void setCameraBounds() {
		// Layout can run while another scene owns the shared camera, for example during
		// construction or when a poll reply arrives late. Bounds change only while the dashboard
		// is showing.
		if(WordCraft.mScene == WordCraft.dashScene) {
			float rightBound = WordCraft.CAMERA_WIDTH;
			// The bottom bound is the lower of the screen height and the finished stack's bottom
			// edge. Example: a stack ending at 1500 on an 800-high camera allows scrolling to
			// 1500.
			float bottomBound = Math.max(WordCraft.CAMERA_HEIGHT, finishedGameStack.getY() + finishedGameStack.getHeight());
			WordCraft.mZoomCamera.setBounds(0, 0, rightBound, bottomBound);
		}
	}
	
	@Override
	public void onSet() {
		// Order matters here. Set the bounds, reset zoom and position to the top, fetch once right
		// away, and only then register the timer for later polls.
		super.onSet();
		setCameraBounds();
		WordCraft.mZoomCamera.setBoundsEnabled(true);
		WordCraft.mZoomCamera.setZoomFactor(1);
		WordCraft.mZoomCamera.set(0, 0, WordCraft.CAMERA_WIDTH, WordCraft.CAMERA_HEIGHT);
		requestGames();
		registerUpdateHandler(updatePollTimer);
	}
	
	/**
	 * Posts the typed username and shows the server's status string as a status message.
	 */
	private void requestAddFriend(final String username) {
		final ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("username", username));
		
		WSNet ws = new WSNet() {@Override public void onDataRecieved(JSONObject js) {
			try { WordCraft.statusMessage(js.getString("status")); } catch(Exception e) { WordCraft.errorMessage("Error communicating with server"); }
		} };
		ws.request(postParams, "user/addFriend", true, true);
	}
	
	private void requestGames() {
		final ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// Sends the client version with every list request.
		postParams.add(new BasicNameValuePair("clientVer", WordCraft.APP_VERSION + ""));
		WSNet ws = new WSNet() { @Override public void onDataRecieved(JSONObject js) { try {
			// mark every box; addGameBox unmarks the ones still listed, the rest get removed below
			for(GameBox gameBox : gameBoxes) {
				gameBox.mPendingDelete = true;
			}
			
			JSONArray games = js.getJSONArray("myGames");
			for(int i = 0; i < games.length(); i++) {
				// Each array entry is read as a string and parsed again into its own JSONObject.
				JSONObject c = new JSONObject(games.getString(i));
				addGameBox(1, c.getString("opponentName"), c.getString("lastTurnStr"), c.getInt("turnTime"), c.getInt("id"), c.getInt("chatMessageCt"));
			}
			
			games = js.getJSONArray("opponentGames");
			for(int i = 0; i < games.length(); i++) {
				JSONObject c = new JSONObject(games.getString(i));
				addGameBox(0, c.getString("opponentName"), c.getString("lastTurnStr"), c.getInt("turnTime"), c.getInt("id"), c.getInt("chatMessageCt"));
			}
			
			games = js.getJSONArray("finishedGames");
			for(int i = 0; i < games.length(); i++) {
				JSONObject c = new JSONObject(games.getString(i));
				addGameBox(2, c.getString("opponentName"), c.getString("lastTurnStr"), c.getInt("turnTime"), c.getInt("id"), c.getInt("chatMessageCt"));
			}
			
			// The loops walk copies because removing from the list being iterated would throw
			// ConcurrentModificationException.
			ArrayList<GameBox> gameBoxesCopy = new ArrayList<GameBox>(myGameBoxes);
			for(GameBox gameBox : gameBoxesCopy) {
				if(gameBox.mPendingDelete) {
					myGameStack.remove(gameBox);
					gameBoxes.remove(gameBox);
					myGameBoxes.remove(gameBox);
					unregisterTouchArea(gameBox);
				}
			}
			
			gameBoxesCopy = new ArrayList<GameBox>(opponentGameBoxes);
			for(GameBox gameBox : gameBoxesCopy) {
				if(gameBox.mPendingDelete) {
					opponentGameStack.remove(gameBox);
					gameBoxes.remove(gameBox);
					opponentGameBoxes.remove(gameBox);
					unregisterTouchArea(gameBox);
				}
			}
			
			gameBoxesCopy = new ArrayList<GameBox>(finishedGameBoxes);
			for(GameBox gameBox : gameBoxesCopy) {
				if(gameBox.mPendingDelete) {
					finishedGameStack.remove(gameBox);
					gameBoxes.remove(gameBox);
					finishedGameBoxes.remove(gameBox);
					unregisterTouchArea(gameBox);
				}
			}
			
			JSONArray invites = js.getJSONArray("invites");
			for(int i = 0; i < invites.length(); i++) {
				JSONObject c = new JSONObject(invites.getString(i));
				final String invitedBy = c.getString("invitedBy");
				final int invitedId = c.getInt("id");
				
				// Only the first sighting of an invite id opens a dialog, and the id is recorded
				// before the dialog is queued.
				if(inviteArray.get(invitedId) == null) { //the invite is new
					inviteArray.put(invitedId, invitedBy);
					
					// The dialog is built and shown through runOnUiThread, because Android dialogs
					// must be created on the UI thread.
					WordCraft.mThis.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(WordCraft.mThis);
							builder.setTitle("Game Invite");
							builder.setMessage("Invite from user '" + invitedBy + "'. Do you want to play a game with them?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
									postParams.add(new BasicNameValuePair("inviteId", invitedId + ""));
									// Accepting triggers the poll timer when the server replies,
									// so the new game appears at once.
									WSNet ws = new WSNet() {@Override public void onDataRecieved(JSONObject js) {
										try { updatePollTimer.trigger(); } catch(Exception e) { WordCraft.errorMessage("Error communicating with server"); }
									} };
									ws.request(postParams, "game/acceptInvite", true, true);
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
									postParams.add(new BasicNameValuePair("inviteId", invitedId + ""));
									// Declining sends the request with a plain WSNet and does
									// nothing with the reply.
									new WSNet().request(postParams, "game/declineInvite", true, true);
								}
							});
							builder.show();
						}
					});
				}
			}
			
			// setNotification is called after every successful poll while this flag stays false.
			// The flag is never set within this class.
			if(C2DM_Registed == false) {
				WordCraft.mThis.setNotification();
			}		
			
		} catch(Exception e) { WordCraft.errorMessage("Error communicating with server"); } } };
		ws.request(postParams, "game/gameList", true, false);
	}
	
	private void showAddFriendDialog() {
		// The dialog is built on the UI thread. Its show listener focuses the text field and opens
		// the soft keyboard without the user tapping it.
		WordCraft.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(WordCraft.mThis);

				alert.setTitle("Add Friend");
				alert.setMessage("Enter your friend's username");

				final EditText input = new EditText(WordCraft.mThis);
				input.setTextSize(20);
				input.setGravity(Gravity.CENTER_HORIZONTAL);
				alert.setView(input);

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Sends the typed text as entered, even when it is empty.
						requestAddFriend(input.getText().toString());
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
				AlertDialog dialog = alert.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						input.requestFocus();
						InputMethodManager imm = (InputMethodManager) WordCraft.mThis.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				dialog.show();
			}
		});
	}
}
