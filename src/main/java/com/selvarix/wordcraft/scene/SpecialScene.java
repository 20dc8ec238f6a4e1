/*
 * Builds a modal overlay on the zoom camera that lists every special item from the game's special
 * manager in rows on a horizontally centred background, each row with its icon, title, description
 * with quantity, and a use button. The scene is the click listener for all of its buttons. Each
 * use button carries its item's id as user data. In onClick only the cancel button is acted on,
 * and it closes the child scene.
 */
package com.selvarix.wordcraft.scene;

import com.selvarix.wordcraft.SpecialItem;
import com.selvarix.wordcraft.WordCraft;

import java.util.List;

import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class SpecialScene extends CameraScene implements ButtonSprite.OnClickListener
{
	private final Sprite background;
	private final ButtonSprite cancelButton;
	
	public SpecialScene()
	{
		super(WordCraft.mZoomCamera);
		
		// Binding on action down keeps the following move and up events on the area that received
		// the initial touch.
		this.setTouchAreaBindingOnActionDownEnabled(true);
		// Without a background the parent scene stays visible behind the overlay.
		this.setBackgroundEnabled(false);
		
		// Background
		this.background = new Sprite((WordCraft.CAMERA_WIDTH/2)-(WordCraft.mTextureHelper.getTexture("ui-specialBackground").getWidth()/2f), 80f, WordCraft.mTextureHelper.getTexture("ui-specialBackground"), WordCraft.mThis.getVertexBufferObjectManager());
		this.attachChild(background);
		
		this.cancelButton = new ButtonSprite(295f, 440f, WordCraft.mTextureHelper.getTiledTexture("ui-cancelButton-small"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		
		// Must run after background is assigned, because every row and use button is attached to
		// it.
		initSpecials();
		
		this.registerTouchArea(cancelButton);
		
		background.attachChild(cancelButton);
		
	}
	
	private void initSpecials()
	{
		List<SpecialItem> specials = WordCraft.mGame.specialManager.getSpecials();
		
		int ct = 0;
		for (SpecialItem item : specials)
		{
			// Rows are 90 units apart starting at 50, so item 0 sits at y=50 and item 1 at y=140;
			// the use button below sits 18 units lower, at ct*90+68.
			Sprite bg = new Sprite(5f, ct*90+50, WordCraft.mTextureHelper.getTexture("ui-specialItemBg"), WordCraft.mThis.getVertexBufferObjectManager());
			background.attachChild(bg);
			
			// The 24 reserves room for at most that many title characters.
			Text titleText = new Text(70f, 5f, WordCraft.mChatFont, item.title, 24, WordCraft.mThis.getVertexBufferObjectManager());
			bg.attachChild(titleText);
			
			Text descText = new Text(70f, 35f, WordCraft.mGameBoxSmallFont, item.description+"(Qty "+item.qty+")", WordCraft.mThis.getVertexBufferObjectManager());
			bg.attachChild(descText);
			
			Sprite icon = new Sprite(10f, 20f , WordCraft.mTextureHelper.getTexture(item.icon), WordCraft.mThis.getVertexBufferObjectManager());
			bg.attachChild(icon);
			
			ButtonSprite useButton = new ButtonSprite(327f, ct*90+68 , WordCraft.mTextureHelper.getTiledTexture("ui-button-use"), WordCraft.mThis.getVertexBufferObjectManager(), this);
			// The item id rides on the button so a click can be traced back to its special.
			useButton.setUserData(item.id);
			this.registerTouchArea(useButton);
			
			background.attachChild(useButton);
			
			ct++;
		}
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		if (pButtonSprite == this.cancelButton)
		{
			WordCraft.mThis.hideChildScene();	
		}
	}
}
