/*
 * Shows the player's rack tiles as dimmed, scaled-down sprites on a panel, where tapping a tile
 * toggles its selection and a selected tile is drawn fully opaque. OK joins the selected tiles'
 * ids into a pipe-separated string and sends it with the game id to "game/swap", disabling the
 * play button first. Cancel, or OK with nothing selected, just closes the scene. A reply with a
 * status shows it and refreshes the game state, and a failed request restores the play button
 * according to whose turn it is.
 */
package com.selvarix.wordcraft.scene;

import com.selvarix.util.WSNet;
import com.selvarix.wordcraft.Tile;
import com.selvarix.wordcraft.WordCraft;

import java.util.ArrayList;

import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SwapTilesScene extends CameraScene implements ButtonSprite.OnClickListener, IOnAreaTouchListener
{
	private final Sprite swapTilesBg;
	/**
	 * Slot x mirrors rack position x and stays null where that rack position is empty.
	 */
	private final SwapTileData[] swapTiles = new SwapTileData[7];
	
	ButtonSprite cancelButton;
	ButtonSprite okButton;
	
	public SwapTilesScene()
	{
		super(WordCraft.mZoomCamera);
		
		this.setTouchAreaBindingOnActionDownEnabled(true);
		this.setBackgroundEnabled(false);
		// Tile sprites report touches through onAreaTouched, while the two buttons go through
		// onClick.
		this.setOnAreaTouchListener(this);
		
		// Background
		this.swapTilesBg = new Sprite((WordCraft.CAMERA_WIDTH/2)-230f, 450f, WordCraft.mTextureHelper.getTexture("ui-swapTiles"), WordCraft.mThis.getVertexBufferObjectManager());
		this.attachChild(swapTilesBg);
		
		
		this.cancelButton = new ButtonSprite(170f, 112f, WordCraft.mTextureHelper.getTiledTexture("ui-cancelButton-small"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		this.registerTouchArea(cancelButton);
		swapTilesBg.attachChild(cancelButton);
		
		this.okButton = new ButtonSprite(320f, 112f, WordCraft.mTextureHelper.getTiledTexture("ui-okButton-small"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		this.registerTouchArea(okButton);
		swapTilesBg.attachChild(okButton);
		
		initTiles();
	}
	
	
	public void initTiles()
	{
		for (int x=0;x<WordCraft.tileManager.getMyRackTiles().length;x++)
		{
			Tile tile = WordCraft.tileManager.getMyRackTiles()[x];
			
			if (tile == null)
			{
				continue;
			}
			else
			{
				// Slots are 62 units apart, so rack position 0 lands at x=-12, position 1 at 50
				// and position 6 at 360.
				AnimatedSprite swapTile = new AnimatedSprite(x*62-12, 13, tile.getTiledTextureRegion(), WordCraft.mThis.getVertexBufferObjectManager());
				
				// The animation frame is the letter's index in tileArray, matched in lower case.
				int idx = WordCraft.tileArray.indexOf(tile.mLetter.toLowerCase());
				swapTile.setCurrentTileIndex(idx);
				swapTile.setScale(0.6f);
				// An alpha of 0.6 marks a tile as unselected, and onAreaTouched switches it
				// between 0.6 and 1.
				swapTile.setAlpha(0.6f);
				swapTilesBg.attachChild(swapTile);
				this.registerTouchArea(swapTile);
				
				SwapTileData swapTileData = new SwapTileData();
				swapTileData.refTile = tile;
				swapTileData.sprite = swapTile;
				swapTileData.selected = false;
				
				// The user data links the sprite back to its entry, so a touch can flip that
				// entry's selected flag.
				swapTile.setUserData(swapTileData);
				swapTiles[x] = swapTileData;
			}
		}
	}
	
	/**
	 * Ties one rack tile to its sprite and to whether it is marked for swapping.
	 */
	public class SwapTileData
	{
		public boolean selected;
		Tile refTile = null;
		AnimatedSprite sprite = null;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		boolean handled = true;
		// Only the release toggles selection, so a single tap flips it once. Other actions return
		// false and are not consumed, and the cast assumes the touched area is a tile sprite.
		if (pSceneTouchEvent.isActionUp())
		{
			AnimatedSprite touchedSprite = (AnimatedSprite)pTouchArea;
			SwapTileData swapTileData = (SwapTileData)touchedSprite.getUserData();
			swapTileData.selected = !swapTileData.selected;
			if (swapTileData.selected)
			{
				touchedSprite.setAlpha(1);
			}
			else
			{
				touchedSprite.setAlpha(0.6f);
			}
		}
		else
		{
			handled = false;
		}
		return handled;
	}
	
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		if (pButtonSprite == cancelButton)
		{
			WordCraft.mThis.hideChildScene();
		}
		else if (pButtonSprite == okButton)
		{
			// For example, with the tiles of ids 12 and 40 selected, this becomes "12|40".
			String swapTileStr = "";
			for (int x=0;x<swapTiles.length;x++)
			{
				SwapTileData swapTile = swapTiles[x];

				if (swapTile == null)
				{
					continue;
				}
				else if (swapTile.selected)
				{
					if (swapTileStr.length() > 0)
					{
						swapTileStr += "|";
					}

					swapTileStr += swapTile.refTile.getId();
				}
			}
			
			// With nothing selected, no request is made.
			if (swapTileStr.length() == 0)
			{
				WordCraft.mThis.hideChildScene();
				return;
			}
			else
			{
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("gameId", WordCraft.mGame.getGameId()+"") );
				params.add(new BasicNameValuePair("swapTileStr", swapTileStr) );

				// Dont allow multiple calls to server
				WordCraft.mGameScene.togglePlayButton(false);

				new WSNet()
				{
					@Override
					public final void onRequestFinished(boolean succesfull)
					{
						// After a failure the play button comes back only if it is still this
						// player's turn.
						if (!succesfull)
						{
							if (WordCraft.mGame.isMyTurn())
							{
								WordCraft.mGameScene.togglePlayButton(true);
							}
							else
							{
								WordCraft.mGameScene.togglePlayButton(false);
							}
						}
					}

					@Override
					public void onDataRecieved(JSONObject js)
					{
						try
						{
							// A reply without "status" throws here and ends in the error message
							// instead of a state update.
							String status = js.getString("status");

							WordCraft.statusMessage(status);

							// Update the game state
							WordCraft.mGame.onTurnPlayed();
							WordCraft.mGame.requestGameState(false);
						}
						catch (Exception e)
						{
							WordCraft.errorMessage("Error communicating with server");
						}
					}
				}.request(params, "game/swap", true);

				// The scene is hidden as soon as request is called; the callbacks above touch only
				// the game scene and the game.
				WordCraft.mThis.hideChildScene();
			}
		}
	}
}
