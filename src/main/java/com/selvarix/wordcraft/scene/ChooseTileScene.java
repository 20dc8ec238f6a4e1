/*
 * Overlays a letter picker for a blank tile. Each letter other than "-" gets a tile sprite on a
 * five-column grid over a panel. Releasing a touch on one gives the blank tile that letter and its
 * tile frame, closes this child scene and tells the board it changed.
 */
package com.selvarix.wordcraft.scene;

import com.selvarix.wordcraft.Tile;
import com.selvarix.wordcraft.WordCraft;

import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

public class ChooseTileScene extends CameraScene implements IOnAreaTouchListener {
	private final Tile mChooseTile;
	
	public ChooseTileScene(final Tile tile) {
		super(WordCraft.mZoomCamera);
		mChooseTile = tile;
		
		setBackgroundEnabled(false);

		setOnAreaTouchListener(this);
		setTouchAreaBindingOnActionDownEnabled(true);        
		
		final Sprite uiBackground = new Sprite(30, 70, WordCraft.mTextureHelper.getTexture("ui-chooseTile"), WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(uiBackground);
		
		int xPos = 0, yPos = 0;
		for (String letter : WordCraft.letters) {
			if (!letter.equalsIgnoreCase("-")) {
				// The grid steps 75 px from (38, 115) and wraps after five columns, so the sixth
				// letter lands at (38, 190).
				AnimatedSprite sprite = new AnimatedSprite(xPos * 75 + 38, yPos * 75 + 115, WordCraft.blankTilesTexture, WordCraft.mThis.getVertexBufferObjectManager()); 
				// The letter travels in the sprite's user data so onAreaTouched can read it back.
				sprite.setUserData(letter);
				// The frame is the lowercase letter's position in tileArray, the same lookup used
				// when a letter is chosen.
				int idx = WordCraft.tileArray.indexOf(letter.toLowerCase());
				sprite.setCurrentTileIndex(idx);
				sprite.setScale(.7f);
				
				registerTouchArea(sprite);
				attachChild(sprite);
				
				xPos++;
				if (xPos > 4) {
					xPos = 0;
					yPos++;
				}
			}
		}            
	}    

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean handled = false;

		// Only the release acts, and because of action-down binding it reaches the sprite where
		// the touch began.
		if (pSceneTouchEvent.isActionUp()) {
			// Only letter sprites are registered as touch areas, so the cast holds.
			AnimatedSprite pta = (AnimatedSprite)pTouchArea;
						
			String letter = pta.getUserData().toString();
			
			mChooseTile.mBlankLetter = letter;
			int idx = WordCraft.tileArray.indexOf(letter.toLowerCase());
			mChooseTile.setCurrentTileIndex(idx);
			
			WordCraft.mThis.hideChildScene();
			WordCraft.mGame.mBoard.onBoardChanged();
			handled = true;
		}

		return handled;
	} 	
}
