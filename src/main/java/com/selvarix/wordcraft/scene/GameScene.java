/*
 * Runs the main game screen: the constructor builds the HUD (status bars, score texts, action
 * buttons, tiles-left counter) and a repeating poll timer, then touch, button and menu events
 * drive zooming, scrolling and calls into WordCraft.mGame. Pinch and double-click zoom both pass
 * through setZoom, which clamps the zoom and recomputes the camera bounds. onSet starts the poll
 * timer and restores the view that onRemoved saved into cameraLocation, so those two calls bracket
 * each time the scene is shown. Buttons that share a screen position are swapped in and out by
 * toggleShuffleButton. Tips fade in after a delay, and at most one is shown at a time.
 */
package com.selvarix.wordcraft.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selvarix.ui.SmoothScrollDetector;
import com.selvarix.util.Point2D;
import com.selvarix.util.WSNet;
import com.selvarix.wordcraft.R;
import com.selvarix.wordcraft.Tip;
import com.selvarix.wordcraft.WordCraft;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ClickDetector;
import org.andengine.input.touch.detector.PinchZoomDetector;
import org.andengine.util.HorizontalAlign;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// This is the main game screen.  It displays and handles control of the player's
// rack and board.
public class GameScene extends WordCraftScene implements IOnSceneTouchListener, PinchZoomDetector.IPinchZoomDetectorListener,
		ButtonSprite.OnClickListener, ClickDetector.IClickDetectorListener {
	/**
	 * Camera center and zoom saved by onRemoved; isSet stays false until the first removal, so
	 * onSet only restores a view that was really saved.
	 */
	public static class CameraLocation {
		public Point2D 	offset 	= new Point2D();
		public float 	zoom 	= 0f;
		public boolean 	isSet 	= false;
	};
	
	public CameraLocation cameraLocation = new CameraLocation();
	
	/**
	 * Buttons sit at CAMERA_HEIGHT - 63, inside the 150-pixel bottom bar that starts at
	 * CAMERA_HEIGHT - 150.
	 */
	private static final int 	BUTTON_OFFSET = 63;
	private final SmoothScrollDetector 	mScrollDetector;
	private final PinchZoomDetector 	mPinchZoomDetector;
	private final ClickDetector 		mClickDetector;
	/**
	 * Preset zoom levels toggled by double click; resetCamera also uses zoomedFactor. Both lie
	 * inside the 0.36 to 1.1 range that setZoom clamps to.
	 */
	private final float 				zoomedFactor 	= 0.75f;
	private final float 				unzoomedFactor 	= 0.46f;
	public  ButtonSprite				chatButton;
	  
	public Text tilesLeftText;
	/**
	 * Camera zoom captured when a pinch starts; the detector's factors are relative to this value,
	 * not to the current zoom.
	 */
	private float mPinchZoomStartedCameraZoomFactor;
	/**
	 * A value of 0 means no first click is pending, because the time since 0 is never under 240
	 * ms.
	 */
	private long lastClickTime = 0;
	private Point2D lastClickPos = new Point2D();
	
	private final ButtonSprite playButton;
	private final ButtonSprite shuffleButton;
	private final ButtonSprite clearButton;
	private final ButtonSprite swapButton;
	private final ButtonSprite passButton;
	
	private final Sprite 		uiTopMyTurn;
	private final Sprite 		uiTopOpponentTurn;
	private final TimerHandler 	updatePollTimer;

	private final Text 		myNameText;
	private final Text		opponentNameText;
	
	private Sprite			uiTipsBg;
	private Text			uiTipsText;
	
	private TimerHandler 	hideTipTimer;
	private TimerHandler 	showTipTimer;
	
	public GameScene() {
		mScrollDetector 	= new SmoothScrollDetector(WordCraft.mZoomCamera, this);
		mPinchZoomDetector 	= new PinchZoomDetector(this);
		mClickDetector 		= new ClickDetector(this);

		setOnAreaTouchTraversalFrontToBack();
		setOnSceneTouchListener(this);

		// The bar's top edge is the same CAMERA_HEIGHT - 150 boundary that onSceneTouchEvent uses
		// to keep touches on the bar from scrolling the board.
		Sprite uiButtom = new Sprite(0, WordCraft.CAMERA_HEIGHT - 150,
				WordCraft.mTextureHelper.getTexture("ui-bottom"), WordCraft.mThis.getVertexBufferObjectManager());

		mHud.attachChild(uiButtom);

		// "My Turn" - Top status bar indicator
		uiTopMyTurn = new Sprite(0, 0, WordCraft.mTextureHelper.getTexture("ui-top-myTurn"),
				WordCraft.mThis.getVertexBufferObjectManager());
		// Scaling from the left edge with scaleX = CAMERA_WIDTH / texture width stretches the bar
		// across the full screen; a 240-wide texture on a 480-wide camera gets scale 2.
		uiTopMyTurn.setScaleCenterX(0.0f);
		uiTopMyTurn.setScaleX(WordCraft.CAMERA_WIDTH / WordCraft.mTextureHelper.getTexture("ui-top-myTurn").getWidth());
		mHud.attachChild(uiTopMyTurn);
		
		// Chat button, hidden by default.
		chatButton = new ButtonSprite(WordCraft.CAMERA_WIDTH - 72, 40, 
				WordCraft.mTextureHelper.getTiledTexture("ui-button-chat"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		
		mHud.registerTouchArea(chatButton);
		mHud.attachChild(chatButton);
		chatButton.setVisible(false);

		// "Opponent's Turn" - Top status bar indicator
		uiTopOpponentTurn = new Sprite(0, 0,
				WordCraft.mTextureHelper.getTexture("ui-top-opponentTurn"), WordCraft.mThis.getVertexBufferObjectManager());
		uiTopOpponentTurn.setScaleCenterX(0.0f);
		uiTopOpponentTurn.setScaleX(WordCraft.CAMERA_WIDTH / WordCraft.mTextureHelper.getTexture("ui-top-opponentTurn").getWidth());
		uiTopOpponentTurn.setVisible(false);
		mHud.attachChild(uiTopOpponentTurn);

		// My Name Score
		myNameText = new Text(7, 3, WordCraft.mSmallFont, "", 64, WordCraft.mThis.getVertexBufferObjectManager());
		mHud.attachChild(myNameText);
		
		// Opponent's Score
		opponentNameText = new Text(WordCraft.CAMERA_WIDTH - 200, 3, WordCraft.mSmallFont,
				"", 64, new TextOptions(HorizontalAlign.RIGHT), WordCraft.mThis.getVertexBufferObjectManager());
		mHud.attachChild(opponentNameText);

		// Play button
		playButton = new ButtonSprite(10, WordCraft.CAMERA_HEIGHT - BUTTON_OFFSET, WordCraft.mTextureHelper.getTiledTexture("ui-button-play"),
				WordCraft.mThis.getVertexBufferObjectManager(), this);
		
		/// Pass button
		passButton =  new ButtonSprite(10, WordCraft.CAMERA_HEIGHT - BUTTON_OFFSET, WordCraft.mTextureHelper.getTiledTexture("ui-button-pass"),
				WordCraft.mThis.getVertexBufferObjectManager(), this);
		mHud.registerTouchArea(passButton);
		mHud.attachChild(passButton);

		// Shuffle button
		shuffleButton = new ButtonSprite(122, WordCraft.CAMERA_HEIGHT - BUTTON_OFFSET,
				WordCraft.mTextureHelper.getTiledTexture("ui-button-shuffle"),
				WordCraft.mThis.getVertexBufferObjectManager(), this);
		
		mHud.registerTouchArea(shuffleButton);
		mHud.attachChild(shuffleButton);

		// Clear button
		clearButton = new ButtonSprite(122, WordCraft.CAMERA_HEIGHT - BUTTON_OFFSET,
				WordCraft.mTextureHelper.getTiledTexture("ui-button-clear"),
				WordCraft.mThis.getVertexBufferObjectManager(), this);

		// Swap tiles button
		swapButton = new ButtonSprite(234, WordCraft.CAMERA_HEIGHT - BUTTON_OFFSET,
				WordCraft.mTextureHelper.getTiledTexture("ui-button-swap"),
				WordCraft.mThis.getVertexBufferObjectManager(), this);
		
		mHud.registerTouchArea(swapButton);
		mHud.attachChild(swapButton);
		
		// Tiles left
		Sprite tilesLeftLabel = new Sprite(352, WordCraft.CAMERA_HEIGHT - 71, WordCraft.mTextureHelper.getTexture("ui-tilesLeft"), WordCraft.mThis.getVertexBufferObjectManager());
		mHud.attachChild(tilesLeftLabel);
		
		// Room for 4 characters only, starting at "0".
		tilesLeftText = new Text(396, WordCraft.CAMERA_HEIGHT - 47, WordCraft.mSmallFont, "0", 4,  WordCraft.mThis.getVertexBufferObjectManager());
		tilesLeftText.setColor(0.7f, 0.7f, 0.7f);
		mHud.attachChild(tilesLeftText);
		
		// Server refresh trigger
		updatePollTimer = new TimerHandler(20f, true, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				onPollServer();
			}
		});
		// The timer repeats every 20 seconds while the scene is shown; manualPollTrigger polls at
		// once.
		updatePollTimer.mSingleFire = false;		
	}

	/**
	 * Scales the zoom from the pinch start, so onPinchZoomStarted must run first. For example, a
	 * start of 0.75 with factor 2 gives 1.5, which setZoom clamps to 1.1.
	 */
	private void calculateZoom(float pZoomFactor) {
    	float zoom = mPinchZoomStartedCameraZoomFactor * pZoomFactor;
    	setZoom(zoom);
	}
	
	/**
	 * Clamps to 0.36 to 1.1 and then widens the vertical bounds by 40 and 150 screen pixels
	 * converted to scene units, so the board can scroll clear of the top and bottom bars. At zoom
	 * 0.5 the bounds run from y = -80 to 1626.
	 */
	private void setZoom(float zoom) {
    	if ( zoom < 0.36f )
    		zoom = 0.36f;
    	else if ( zoom > 1.1f )
    		zoom = 1.1f;
    	
    	WordCraft.mZoomCamera.setBounds(0, -40 / zoom, 1326, 1326 + 150 / zoom);
    	WordCraft.mZoomCamera.setZoomFactor(zoom);		
	}

	@Override
	public void onBackButton() {
		WordCraft.mThis.setScene(WordCraft.dashScene);
		return;
	}
	
	@Override
	public void onClick(final ButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// Checks the shared WordCraft.mGameScene instance rather than this.
		if (WordCraft.mGameScene.hasChildScene())
			return; // Don't process any buttons while a child scene is shown

		// Game actions run on the engine update thread. The pass confirmation then hops to the
		// Android UI thread, because an AlertDialog has to be built and shown there.
		WordCraft.mThis.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
		
				// Buttons are matched by identity against the fields.
				if (pButtonSprite == clearButton) 
					WordCraft.mGame.clearTilesButton();
				else if (pButtonSprite == shuffleButton) 
					WordCraft.mGame.shuffleTiles();
				else if (pButtonSprite == playButton) 
					WordCraft.mGame.playTiles();
				else if ( pButtonSprite == swapButton ) 
					WordCraft.mThis.showSwapTiles();
				else if ( pButtonSprite == chatButton ) 
					WordCraft.mThis.setScene(WordCraft.chatScene);
				else if ( pButtonSprite == passButton ) 
					WordCraft.mThis.runOnUiThread(new Runnable() {

						@Override
						public void run() {
						    AlertDialog.Builder builder = new AlertDialog.Builder(WordCraft.mThis);
						    builder.setTitle("Pass");
						    builder.setMessage("Are you sure you want to pass this turn?")
					    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int which) {
							    	WordCraft.mGame.passTurn();
							    }
							})
					   		.setNegativeButton("No", new DialogInterface.OnClickListener() {
					   			public void onClick(DialogInterface dialog, int which) {
					   				// Do nothing
					   			}
					   		}).show();
					}
				});
			}
		});
	}
	
	@Override
	public boolean onMenuClick(final MenuItem item) {
		// Unknown item ids do nothing, but the method still returns true.
		switch (item.getItemId()) {
			case R.id.resign:
				promptResign();
				break;
			case R.id.back:
				WordCraft.mThis.setScene(WordCraft.dashScene);
				break;
			case R.id.gameaddfriend:
				requestAddFriend();
				break;
			case R.id.chat:
				WordCraft.mThis.setScene(WordCraft.chatScene);	
				break;
			case R.id.specials:
				WordCraft.mThis.showSpecials();
				break;
		}
		
		return true;
	}

	@Override
	public void onPinchZoom(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent,
			final float pZoomFactor) {
		calculateZoom(pZoomFactor);
	}

	@Override
	public void onPinchZoomFinished(final PinchZoomDetector pPinchZoomDetector,
			final TouchEvent pTouchEvent, final float pZoomFactor) {
		calculateZoom(pZoomFactor);
	}

	@Override
	public void onPinchZoomStarted(final PinchZoomDetector pPinchZoomDetector,
			final TouchEvent pSceneTouchEvent) {
		mPinchZoomStartedCameraZoomFactor = WordCraft.mZoomCamera.getZoomFactor();
	}

	protected void onPollServer() {
		// Server state is only requested while waiting for the opponent, so polling leaves the
		// player's own turn untouched.
		if (!WordCraft.mGame.isMyTurn())
			WordCraft.mGame.requestGameState(false);
	}

	@Override
	public void onRemoved() {
	    // Stops polling while the scene is off screen and saves the current center and zoom, which
	    // onSet restores.
	    unregisterUpdateHandler(updatePollTimer);
	    cameraLocation.offset.set(WordCraft.mZoomCamera.getCenterX(), WordCraft.mZoomCamera.getCenterY());
	    cameraLocation.zoom = WordCraft.mZoomCamera.getZoomFactor();
	    cameraLocation.isSet = true;
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// The pinch detector sees every event first. While a pinch is active, scrolling is
		// disabled and the click detector gets nothing, so a pinch never registers as a click or
		// double click.
		mPinchZoomDetector.onTouchEvent(pSceneTouchEvent);

		if (mPinchZoomDetector.isZooming()) {
			mScrollDetector.setEnabled(false);
		} else {
			mClickDetector.onTouchEvent(pSceneTouchEvent);
			
			// Scrolling is re-enabled at the next touch down after a pinch turned it off.
			if (pSceneTouchEvent.isActionDown()) 
				mScrollDetector.setEnabled(true);
			
			// The event is converted to camera coordinates so its y can be compared with the
			// screen-space bottom bar. Both branches convert it back, so the event leaves this
			// method in scene coordinates either way.
			WordCraft.mZoomCamera.convertSceneToCameraSceneTouchEvent(pSceneTouchEvent);
			
			if (pSceneTouchEvent.getY() < WordCraft.CAMERA_HEIGHT - 150) {
				WordCraft.mZoomCamera.convertCameraSceneToSceneTouchEvent(pSceneTouchEvent);
				mScrollDetector.onTouchEvent(pSceneTouchEvent);
			}
			else 
				WordCraft.mZoomCamera.convertCameraSceneToSceneTouchEvent(pSceneTouchEvent);
		}
		
		// Always consumes the event.
		return true;	
	}
	
	@Override
	public void onSet() {
		// Applies the default camera first. If a view was saved, it is then restored through
		// setZoom so the bounds match the saved zoom.
		registerUpdateHandler(updatePollTimer);
		resetCamera();
	
		if ( cameraLocation.isSet ) {
			setZoom(cameraLocation.zoom);
			WordCraft.mZoomCamera.setCenter(cameraLocation.offset.x, cameraLocation.offset.y);
		}
	}
	
	@Override
	public void onResume() {
		// Polls right away on resume instead of waiting up to 20 seconds for the timer.
		manualPollTrigger();	
	}

	/**
	 * Default view at zoom 0.75, with bounds y from -40/0.75 ≈ -53.3 to 1326 + 200 = 1526,
	 * centered at (655, 720).
	 */
	public void resetCamera() {
		WordCraft.mZoomCamera.setZoomFactor(zoomedFactor);
		WordCraft.mZoomCamera.setBounds(0, -40 / zoomedFactor, 1326, 1326 + 150 / zoomedFactor);
		WordCraft.mZoomCamera.setBoundsEnabled(true);
		WordCraft.mZoomCamera.setCenter(655, 720);
	}

	public void manualPollTrigger() {
		updatePollTimer.trigger();
	}
	
	private void promptResign() {
		// The dialog is built on the UI thread. Choosing Yes sends the game id to game/resign, and
		// the response switches back to the dashboard and shows a status message.
		WordCraft.mThis.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    AlertDialog.Builder builder = new AlertDialog.Builder(WordCraft.mThis);
			    builder.setTitle("Resign");
			    builder.setMessage("Are you sure you want to resign?")
		    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
						// Appending "" turns the game id into a string for the form parameter.
						params.add(new BasicNameValuePair("gameId", WordCraft.mGame.getGameId()+ ""));
						new WSNet() {
							public void onDataRecieved(JSONObject js) {
								try {
									WordCraft.mThis.setScene(WordCraft.dashScene);
									WordCraft.statusMessage("You resigned");
								} catch (Exception e) {
									WordCraft.errorMessage("Error communicating with server");
								}
							}
						}.request(params, "game/resign", true, true);
				    }
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				}).show();
			}
		});
	}
	
	private void requestAddFriend() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the opponent's name to user/addFriend and shows the response's "status" string. If
		// that key is missing, getString throws and the catch shows the error message.
		params.add(new BasicNameValuePair("username", WordCraft.mGame.opponentName));
		new WSNet() {
			public void onDataRecieved(JSONObject js) {
				try {
					WordCraft.statusMessage(js.getString("status"));
				} catch (Exception e) {
					WordCraft.errorMessage("Error communicating with server");
				}
			}
		}.request(params, "user/addFriend", true, true);
	}

	@Override
	public boolean showMenu(Menu menu) {
        MenuInflater inflater = WordCraft.mThis.getMenuInflater();
        // The items inflated here are handled in onMenuClick.
        inflater.inflate(R.menu.gamemenu, menu);   
		return true;
	}

	/**
	 * A value of true means it is the player's turn: play, pass and swap are enabled, and the top
	 * bar shows the my-turn sprite. Shuffle, clear and chat are left as they are.
	 */
	public void togglePlayButton(final boolean enable) {
		playButton.setEnabled(enable);
		passButton.setEnabled(enable);
		swapButton.setEnabled(enable);
		
		if ( enable ) {
			uiTopMyTurn.setVisible(true);
			uiTopOpponentTurn.setVisible(false);
		}
		else {
			uiTopMyTurn.setVisible(false);
			uiTopOpponentTurn.setVisible(true);
		}
	}

	/**
	 * Swaps the pairs that share coordinates: visible shows shuffle with pass, and otherwise clear
	 * with play. The hasParent guards make a repeated call a no-op, so nothing is attached or
	 * registered twice. Shuffle and pass are attached at construction, so an early call with true
	 * does nothing.
	 */
	public void toggleShuffleButton(boolean visible) {
		if (visible) {
			if (!shuffleButton.hasParent()) {
				mHud.attachChild(shuffleButton);
				mHud.detachChild(clearButton);
				mHud.registerTouchArea(shuffleButton);
				mHud.unregisterTouchArea(clearButton);
				mHud.attachChild(passButton);
				mHud.detachChild(playButton);
				mHud.registerTouchArea(passButton);
				mHud.unregisterTouchArea(playButton);
			}
		}
		else {
			if (!clearButton.hasParent()) {
				mHud.attachChild(clearButton);
				mHud.detachChild(shuffleButton);
				mHud.registerTouchArea(clearButton);
				mHud.unregisterTouchArea(shuffleButton);
				mHud.attachChild(playButton);
				mHud.detachChild(passButton);
				mHud.registerTouchArea(playButton);
				mHud.unregisterTouchArea(passButton);
			}
		}
	}
	
	public void updateScores()
	{
		myNameText.setText(WordCraft.mGame.myName + ": " + WordCraft.mGame.myScore);
		opponentNameText.setText(WordCraft.mGame.opponentName + ": " + WordCraft.mGame.opponentScore);
		// The x position is computed after setText, because the width depends on the new text.
		// This right-aligns the score with a 7-pixel margin, matching myNameText's left margin of
		// 7.
		opponentNameText.setPosition(WordCraft.CAMERA_WIDTH - opponentNameText.getWidth() - 7, 3);
	}

	@Override
	public void onClick(ClickDetector pClickDetector, int pPointerID, float pSceneX, float pSceneY) {
		// Two clicks close in time and place count as a double click
		if (System.currentTimeMillis() - lastClickTime < 240 && Math.abs(pSceneX - lastClickPos.x) < 100.0f && Math.abs(pSceneY - lastClickPos.y) < 100.0f) {
			// Clearing the time stops a third quick click from pairing with the second and zooming
			// again.
			lastClickTime = 0;
			onDoubleClick();
		}
		else {
			lastClickTime = System.currentTimeMillis();
			lastClickPos.x = pSceneX;
			lastClickPos.y = pSceneY;
		}
	}

	private void onDoubleClick() {
		// Using 0.6 as the threshold between the presets toggles 0.75 to 0.46 and back. Any
		// pinched zoom above 0.6 zooms out, and anything at or below 0.6 zooms in.
		if (WordCraft.mZoomCamera.getZoomFactor() > 0.6f)
			setZoom(unzoomedFactor);
		else
			setZoom(zoomedFactor);
	}
	
	public void showTip(final Tip tip) {
		// showTipTimer stays non-null from here until hideTip's delayed callback clears it, so a
		// second tip is ignored while one is pending or on screen.
		if (uiTipsBg != null || showTipTimer != null)
			return;
		
		// Waits 2 seconds before saving the tip id and building the tip.
		showTipTimer = new TimerHandler(2f, false, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				// Remember which tip was shown last.
				SharedPreferences.Editor editor = WordCraft.mThis.sharedPreferences.edit();
				editor.putInt("lastTipShown", tip.id);
				editor.commit();				

				// Centered horizontally at y = 100. Alpha blending is enabled so the alpha fade
				// from 0 to 1 over one second is visible.
				uiTipsBg = new Sprite(WordCraft.CAMERA_WIDTH / 2 - WordCraft.mTextureHelper.getTexture("ui-tipBackground").getWidth() / 2.0f, 100, 
						WordCraft.mTextureHelper.getTexture("ui-tipBackground"), WordCraft.mThis.getVertexBufferObjectManager());
				uiTipsBg.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				uiTipsBg.setAlpha(0.0f);
				uiTipsBg.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
				mHud.attachChild(uiTipsBg);
				
				// Positioned relative to the background. It wraps at the background width minus
				// 20, which with x = 10 leaves a 10-pixel margin on each side.
				uiTipsText = new Text(10, 20, WordCraft.mSmallFont, "Tip: " + tip.tipText, new  TextOptions(AutoWrap.WORDS, WordCraft.mTextureHelper.getTexture("ui-tipBackground").getWidth() - 20, HorizontalAlign.CENTER),
						WordCraft.mThis.getVertexBufferObjectManager());
				uiTipsText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				uiTipsText.setAlpha(0.0f);
				uiTipsText.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
				uiTipsBg.attachChild(uiTipsText);
				
				// Starts the fade-out after tip.hideDelay seconds.
				TimerHandler hideTimer = new TimerHandler(tip.hideDelay, false, new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						hideTip();
					}
				});
				registerUpdateHandler(hideTimer);
			}
		});
		registerUpdateHandler(showTipTimer);
	}

	/**
	 * Assumes the tip has been built, because uiTipsBg is used directly.
	 */
	public void hideTip() {
		uiTipsBg.registerEntityModifier(new AlphaModifier(1.5f, 1f, 0f));
		uiTipsText.registerEntityModifier(new AlphaModifier(1.5f, 1f, 0f));
		// Waits for the 1.5-second fades to end, then detaches the background, taking the child
		// text with it. Clearing both fields lets showTip accept a new tip.
		hideTipTimer = new TimerHandler(1.5f, false, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				uiTipsBg.detachSelf();
				uiTipsBg.dispose();
				uiTipsBg = null;
				showTipTimer = null;
			}
		});
		registerUpdateHandler(hideTipTimer);		
	}
}
