/*
 * Shows a full-screen ad scene with a back button and a "go pro" button on its HUD. requestAd
 * builds an AdView on the Android UI thread, adds it to the admob layout and starts loading it.
 * When an ad arrives, onReceiveAd switches the engine to the ad scene on the update thread and
 * stores the scene it replaced in lastScene. The back button and the hardware back key both return
 * to lastScene, and onRemoved takes the ad view out of the layout again on the UI thread.
 */
package com.selvarix.wordcraft.scene;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.selvarix.wordcraft.R;
import com.selvarix.wordcraft.WordCraft;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;

public class AdScene extends WordCraftScene implements OnClickListener, AdListener {
	protected AdView adView;
	
	private final ButtonSprite backButton;
	private ButtonSprite goProButton;
	
	protected WordCraftScene lastScene;
	
	public AdScene() {
		// GL dithering is turned on each time the background draws, after the base preDraw has set
		// up state.
		final Sprite background = new Sprite(0, 0, WordCraft.mTextureHelper.getTexture("ui-background-dash"), WordCraft.mThis.getVertexBufferObjectManager()){
			@Override
			protected void preDraw(GLState pGLState, Camera pCamera) {
				super.preDraw(pGLState, pCamera);
				pGLState.enableDither();
			}
		};
		
		attachChild(background);
		
		// A touch that starts on a button stays bound to it even if the finger slides off, so the
		// ButtonSprite still receives its release.
		mHud.setTouchAreaBindingOnActionDownEnabled(true); 
		
		// Both buttons sit 120 px above the bottom edge, each centred and then shifted 110 px left
		// (back) or right (go pro). For example, with a 480-wide camera and a 100-wide texture,
		// back lands at x 240 - 50 - 110 = 80 and go pro at 300.
		backButton = new ButtonSprite(WordCraft.CAMERA_WIDTH / 2 - WordCraft.mTextureHelper.getTiledTexture("ui-backButton").getWidth() / 2.0f - 110, WordCraft.CAMERA_HEIGHT - 120,
				WordCraft.mTextureHelper.getTiledTexture("ui-backButton"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		mHud.registerTouchArea(backButton);
		mHud.attachChild(backButton);
		
		goProButton = new ButtonSprite(WordCraft.CAMERA_WIDTH / 2 - WordCraft.mTextureHelper.getTiledTexture("ui-goProButton").getWidth() / 2.0f + 110, WordCraft.CAMERA_HEIGHT - 120,
				WordCraft.mTextureHelper.getTiledTexture("ui-goProButton"), WordCraft.mThis.getVertexBufferObjectManager(), this);		
		mHud.registerTouchArea(goProButton);
		mHud.attachChild(goProButton);
	}

	@Override
	public void onRemoved() {
		// Android views may only be changed on the UI thread, so the removal is posted there
		// instead of running on the engine thread that removes the scene.
		WordCraft.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout layout = (RelativeLayout)WordCraft.mThis.findViewById(R.id.admob);
				layout.removeView(adView);								
			}
		});
	}
	
	@Override
	public void onSet() {
		super.onSet();
		// The shared zoom camera may still carry bounds or a position set by another scene, such
		// as the chat scroll, so it is reset each time this scene is shown.
		WordCraft.resetCamera();
	}
	
	public void requestAd() {
		WordCraft.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A fresh medium-rectangle AdView is made on every request, and this scene is its
				// listener, so onReceiveAd drives the scene switch.
				adView = new AdView(WordCraft.mThis, AdSize.IAB_MRECT, "YOUR_ADMOB_PUBLISHER_ID");
				
				adView.setAdListener(AdScene.this);
				
				adView.setGravity(Gravity.CENTER);
				
				RelativeLayout layout = (RelativeLayout)WordCraft.mThis.findViewById(R.id.admob);
				layout.addView(adView);
				AdRequest adRequest = new AdRequest();
				// Loading is asynchronous; nothing changes on screen until the listener reports an
				// ad.
				adView.loadAd(adRequest);
			}
		});		
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pButtonSprite == backButton) {
			doBack();
		} else if (pButtonSprite == goProButton) {
			// Opens the store listing through an ACTION_VIEW intent, and this scene stays current
			// underneath it.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selvarix.wordcraftPaid"));
            WordCraft.mThis.startActivity(i);
		}		
	}
	
	private void doBack() {
		WordCraft.mThis.setScene(lastScene);
	}	
	
	/*
	 * Interface Helper 
	 */
	@Override
	public void onBackButton() {
		doBack();
	}	
	
	@Override
	public void onDismissScreen(Ad arg0) {		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {		
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		// Listener callbacks arrive on the UI thread, so the scene change is posted to the
		// engine's update thread.
		WordCraft.mThis.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Capture the current scene before switching so doBack can restore it; if
				// lastScene is never set, back passes null to setScene. A refreshed ad while this
				// scene is shown changes neither.
				if (WordCraft.mScene != WordCraft.adScene) {
					lastScene = WordCraft.mScene;
					WordCraft.mThis.setScene(WordCraft.adScene);
				}
			}
		});		    
	}	
}
