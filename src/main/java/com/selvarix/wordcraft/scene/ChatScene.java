/*
 * Shows the current game's chat history as a vertical stack of ChatBox entries that the player
 * scrolls by dragging, with a text field and send button above it. Entering the scene resets the
 * camera and fetches every message from the server. Sending posts the text and, when the server
 * replies, fetches the whole history again. Whenever the stack reflows, the camera's scroll bounds
 * grow to reach its last box, while a loading icon on the HUD is shown during each fetch.
 */
package com.selvarix.wordcraft.scene;

import android.util.Log;

import com.selvarix.ui.ChatBox;
import com.selvarix.ui.SmoothScrollDetector;
import com.selvarix.util.ContainerStack;
import com.selvarix.util.InputText;
import com.selvarix.util.WSNet;
import com.selvarix.wordcraft.WordCraft;

import java.util.ArrayList;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.input.touch.TouchEvent;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatScene extends WordCraftScene implements OnClickListener, IOnSceneTouchListener{
	private InputText messageBox;
	private AnimatedSprite loadingIcon;
	private ButtonSprite sendButton;
		
	private final ContainerStack<ChatBox> chatContainer;
	
	private SmoothScrollDetector mScrollDetector;
	
	public ChatScene() { 		
		setOnSceneTouchListener(this);
		// The detector moves the shared zoom camera and is fed every scene touch from
		// onSceneTouchEvent.
		mScrollDetector = new SmoothScrollDetector(WordCraft.mZoomCamera, this);
		
		chatContainer = new ContainerStack<ChatBox>(0, 90, 12){
			@Override
			public void onReflow() {
				// Reflow changes the stack's height, so the scroll limits must be recomputed from
				// it.
				setCameraBounds();
			}
		};
		attachChild(chatContainer);
		
		messageBox = new InputText(10, 5, "Message", "Enter message", WordCraft.mTextureHelper.getTiledTexture("ui-inputTextChat"), WordCraft.mChatFont, 
				17, 23, WordCraft.mThis.getVertexBufferObjectManager(), WordCraft.mThis);
		messageBox.setMaxDisplayLength(30);
		attachChild(messageBox);
		registerTouchArea(messageBox);
		
		sendButton = new ButtonSprite(363, 15, WordCraft.mTextureHelper.getTiledTexture("ui-button-send"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		registerTouchArea(sendButton);
		attachChild(sendButton);
		
		// The loader lives on the HUD so it stays fixed on screen while the camera scrolls the
		// chat, and it animates at 100 ms per frame.
		loadingIcon = new AnimatedSprite(WordCraft.CAMERA_WIDTH / 2 - 32, 365, WordCraft.mTextureHelper.getTiledTexture("ui-loader"), WordCraft.mThis.getVertexBufferObjectManager());
		loadingIcon.animate(100);
		loadingIcon.setVisible(false);
		
		mHud.attachChild(loadingIcon);		
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
	    this.mScrollDetector.onTouchEvent(pSceneTouchEvent);
		// Returning true consumes every scene touch once the scroll detector has seen it.
		return true;
	}
	
	/*
	 * Interface Helpers 
	 */
	@Override
	public void onBackButton() {
		WordCraft.mThis.setScene(WordCraft.mGameScene);
	}
	
	@Override
	public void onSet() {
		//Scene is attached, reset the camera and load the messages
		WordCraft.resetCamera();
		getChatMessages();
	}
	
	private void setCameraBounds() {
		// The camera is shared, and a reply can reflow the stack after the player has left, so
		// bounds change only while this scene is shown. The height is the larger of the screen and
		// the stack's bottom edge: a stack at y 90 with height 1000 scrolls to 1090, while a short
		// stack leaves the screen height and allows no scrolling.
		if (WordCraft.mScene == WordCraft.chatScene) {
			WordCraft.mZoomCamera.setBounds(0, 0, WordCraft.CAMERA_WIDTH, Math.max(WordCraft.CAMERA_HEIGHT, chatContainer.getY() + chatContainer.getHeight()));
		}
	}	
	
	/*
	 * Web call helpers
	 */	
	private void getChatMessages() {
		loadingIcon.setVisible(true);		
		// Old messages vanish at once so the loader is not shown over stale history.
		chatContainer.clear();
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("gameId", WordCraft.mGame.getGameId() + ""));
		
		new WSNet() {
			@Override
			public void onDataRecieved(final JSONObject js) {
				try {
					JSONArray messagesArray = js.getJSONArray("messages");
					// Cleared again here, so a reply that overlaps another fetch doesn't add the
					// history twice.
					chatContainer.clear();
					
					for (int i = 0; i < messagesArray.length(); i++) {
						// Each array element is read as a string and parsed again as its own JSON
						// object.
						JSONObject chatMessage = new JSONObject(messagesArray.getString(i));
						
						boolean isMyMessage = chatMessage.getBoolean("myMessage");
						
						// Every box is placed at x 10 and is 460 wide, and the stack sets its
						// vertical position.
						ChatBox cb = new ChatBox(10, 0, 460, 100, chatMessage.getString("name"), chatMessage.getString("message"), isMyMessage);
						chatContainer.add(cb);
					}
					
					//Turn off the notification
					WordCraft.mGameScene.chatButton.setVisible(false);
					
				} catch (Exception e) {
					// A parse failure is only logged, and boxes added before it stay in the stack.
					Log.e("Error", "" + e);
				}
			}

			@Override
			public final void onRequestFinished(final boolean succesfull) {
				// This runs whether or not the request succeeded, so the loader always hides.
				loadingIcon.setVisible(false);				
			}
		}.request(params, "game/getChatMessages", true);			
	}
	
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pButtonSprite == sendButton) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(); 
			params.add(new BasicNameValuePair("gameId", WordCraft.mGame.getGameId() + ""));
			params.add(new BasicNameValuePair("message", messageBox.getText()));
			
			// The button stays disabled while the request is in flight to block a second send, and
			// onRequestFinished re-enables it on success or failure.
			sendButton.setEnabled(false);
			
			new WSNet() {
				@Override
				public void onDataRecieved(final JSONObject js) {
					try {
						WordCraft.statusMessage("Message sent");
						messageBox.setText("");
						// The history is fetched again so the sent message appears in its place
						// among the others.
						getChatMessages();
					} catch (Exception e) {
						Log.e("Error", "" + e);
					}
				}

				@Override
				public final void onRequestFinished(final boolean succesfull) {
					sendButton.setEnabled(true);
				}
			}.request(params, "game/sendChatMessage", true);			
		}		
	}	
}
