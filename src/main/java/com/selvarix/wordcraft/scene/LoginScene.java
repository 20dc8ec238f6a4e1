/*
 * Shows a login screen on the HUD with username and password fields, register, login and Facebook
 * buttons, and a loading spinner that starts hidden. A tap on any button disables all three and
 * shows the spinner, then sends one web service request; enableButtons undoes this when that
 * request finishes or when opening the Facebook session fails. Each of the three response handlers
 * reads a sessionId, and when it is nonempty replaces the shared static authInfo with it and
 * switches to the dashboard scene. Login and Facebook login also store the id in shared
 * preferences; register does not.
 */
package com.selvarix.wordcraft.scene;

import static com.selvarix.wordcraft.WordCraft.*;

import android.content.SharedPreferences;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.selvarix.util.InputText;
import com.selvarix.util.WSNet;
import com.selvarix.wordcraft.WordCraft;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginScene extends WordCraftScene  implements ButtonSprite.OnClickListener  {
	private final InputText username;
	private final InputText password;
	private final ButtonSprite registerButton;
	private final ButtonSprite loginButton;
	private final AnimatedSprite loadingIcon;
	private ButtonSprite facebookButton;


	public LoginScene() {
		// The anonymous subclass turns on GL dithering every time the background is drawn, after
		// the default preDraw setup has run.
		Sprite background = new Sprite(0, 0, WordCraft.mTextureHelper.getTexture("ui-background-login"),WordCraft.mThis.getVertexBufferObjectManager()) { 
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) { 
                    super.preDraw(pGLState, pCamera); 
                    pGLState.enableDither(); 
            } 
		};
		mHud.attachChild(background);
		// With binding on ACTION_DOWN, later move and up events of a touch go to the area where
		// the touch started, even if the finger leaves it.
		mHud.setTouchAreaBindingOnActionDownEnabled(true);

		username = new InputText(45, 300, "Username", "Enter username", WordCraft.mTextureHelper.getTiledTexture("ui-inputText"), WordCraft.mSmallFont, 17, 19, WordCraft.mThis.getVertexBufferObjectManager(), WordCraft.mThis);
		username.setText("");
		mHud.attachChild(username);
		// Each field must be both attached, to be drawn, and registered as a touch area, to
		// receive taps; the same holds for each button below.
		mHud.registerTouchArea(username);

		password = new InputText(45, 421, "Password", "Enter password", WordCraft.mTextureHelper.getTiledTexture("ui-inputText"), WordCraft.mSmallFont, 17, 19, WordCraft.mThis.getVertexBufferObjectManager(), WordCraft.mThis);
		// Only the password field is masked; both fields start with their text set to empty.
		password.setPassword(true);
		password.setText("");
		mHud.attachChild(password);
		mHud.registerTouchArea(password);

		// Centres the button on the left quarter line: with a 480-wide camera and a 160-wide
		// texture, x = 120 - 80 = 40.
		registerButton = new ButtonSprite(WordCraft.CAMERA_WIDTH / 4 - WordCraft.mTextureHelper.getTiledTexture("ui-registerButton").getWidth() / 2, 510, WordCraft.mTextureHelper.getTiledTexture("ui-registerButton"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		mHud.registerTouchArea(registerButton);
		mHud.attachChild(registerButton);
		// Centres on the right quarter line: with the same sizes, x = 480 - 120 - 80 = 280, level
		// with the register button at y 510.
		loginButton = new ButtonSprite(WordCraft.CAMERA_WIDTH - (WordCraft.CAMERA_WIDTH / 4) - WordCraft.mTextureHelper.getTiledTexture("ui-loginButton").getWidth() / 2, 510, WordCraft.mTextureHelper.getTiledTexture("ui-loginButton"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		mHud.registerTouchArea(loginButton);
		mHud.attachChild(loginButton);
		
		// Centred horizontally below the other two buttons.
		facebookButton = new ButtonSprite(WordCraft.CAMERA_WIDTH/2 - WordCraft.mTextureHelper.getTiledTexture("ui-facebookLogin").getWidth() / 2, 608, WordCraft.mTextureHelper.getTiledTexture("ui-facebookLogin"), WordCraft.mThis.getVertexBufferObjectManager(), this);
		mHud.registerTouchArea(facebookButton);
		mHud.attachChild(facebookButton);
		
		loadingIcon = new AnimatedSprite(WordCraft.CAMERA_WIDTH / 2 - 32, 678, WordCraft.mTextureHelper.getTiledTexture("ui-loader"),WordCraft.mThis.getVertexBufferObjectManager());
		// Animates at 100 ms per frame from the start, so the spinner is already moving whenever
		// it is made visible.
		loadingIcon.animate(100);
		loadingIcon.setVisible(false);
		mHud.attachChild(loadingIcon);
	}

	/**
	 * Posts the typed username and password with the client version to user/login; the spinner and
	 * disabled buttons set by onClick stay until onRequestFinished.
	 */
	private void doLogin() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("username", username.getText()));
		params.add(new BasicNameValuePair("password", password.getText()));
		// Appending an empty string turns the numeric version into the text value the pair needs.
		params.add(new BasicNameValuePair("clientVer", APP_VERSION+""));
		
        //WS Request
        new WSNet() {
                
                @Override
                public void onRequestFinished(boolean succesfull) {
                        // Runs whatever the outcome, so a failed or rejected login still returns
                        // the screen to a usable state.
                        enableButtons();
                }
                
                @Override
                public void onDataRecieved(JSONObject js) {
                        try {
                                // getString throws if the response has no sessionId key, which
                                // lands in the catch below and shows the server error message.
                                String sessionId = js.getString("sessionId");
                                // An empty id is ignored without any message, leaving the user on
                                // this screen.
                                if (!"".equals(sessionId)) {
                                		// Replaces the shared list instead of adding to it, so it
                                		// never holds more than one sessionId entry.
                                		authInfo = new ArrayList<NameValuePair>(); 
                                		authInfo.add(new BasicNameValuePair("sessionId", sessionId));
                                		
                                		//Save sessionID to local storage
                                		SharedPreferences.Editor ed = mThis.sharedPreferences.edit();
                                		ed.putString("sessionId", sessionId);
                                		// commit writes the preference to storage synchronously
                                		// before the scene changes.
                                		ed.commit();

                                		//Go to dashboard
                                		mThis.setScene(dashScene);
                                }
                        } catch (Exception e) {                               
                        	errorMessage("Error communicating with server");
                        }
                }
        }.request(params, "user/login", false);
	}
	
	/**
	 * Same flow as doLogin but posts to user/register without the client version, and keeps the
	 * new session id only in authInfo, not in shared preferences.
	 */
	private void doRegister() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("username", username.getText()));
		params.add(new BasicNameValuePair("password", password.getText()));
		
        //WS Request
        new WSNet() {
                
                @Override
                public void onRequestFinished(boolean succesfull) {
                        enableButtons();
                }
                
                @Override
                public void onDataRecieved(JSONObject js) {
                        try {
                                String sessionId = js.getString("sessionId");
                                if (!"".equals(sessionId)) {
                                		authInfo = new ArrayList<NameValuePair>(); 
                                		authInfo.add(new BasicNameValuePair("sessionId", sessionId));

                                		mThis.setScene(dashScene);
                                }
                        } catch (Exception e) {
                                errorMessage("Error communicating with server");
                        }
                }
        }.request(params, "user/register", false);
	}
	
	
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
        // All three buttons are disabled before dispatch, so a second tap cannot start another
        // request while one is pending; enableButtons is the only place they are turned back on.
        loginButton.setEnabled(false);
        registerButton.setEnabled(false);
        facebookButton.setEnabled(false);
        
        loadingIcon.setVisible(true);

        if (pButtonSprite == registerButton) {
                doRegister();
        } else if(pButtonSprite == loginButton) {
        		doLogin();
        } else if(pButtonSprite == facebookButton) {
        	doFacebookConnect();
        }
	}
	
	/**
	 * ensureFacebookOpenSession takes a success and a failure runnable. On success the Graph "me"
	 * request is built on the UI thread and run with executeBatchAsync, and its callback calls
	 * loginWithFacebook only when a user with a nonempty id comes back.
	 */
	private void doFacebookConnect()
	{
		mThis.ensureFacebookOpenSession(new Runnable() {
            public void run() {
            	mThis.runOnUiThread(new Runnable() {
                    public void run() {
                		Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
            		          // callback after Graph API response with user object
            		          @Override
            		          public void onCompleted(GraphUser user, Response response) { 
            		        	  if (user != null) {
	            		        	  String userId = user.getId(); 
	            		              if(!"".equals(userId)) {
	            		            	  loginWithFacebook(userId, user.getName());
	            		              }
            		        	  }
            		        }
            		    });		    
            		    Request.executeBatchAsync(request);
                    }
                });
            }
    }, new Runnable() {
            // On a failed session open the error is shown and the buttons come back, since no
            // server request was sent.
            public void run() {
            	errorMessage("Error logging in with facebook");
            	enableButtons();
            }
    });
	}
	
	/**
	 * Posts the Facebook user id, name, the active session's access token and the client version
	 * to user/fblogin, then handles the response exactly as doLogin does, including saving the
	 * session id to preferences.
	 */
	private void loginWithFacebook(String facebookId, String userName) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("fbUserId", facebookId));
		params.add(new BasicNameValuePair("fbUsername", userName));
		params.add(new BasicNameValuePair("token", Session.getActiveSession().getAccessToken()));
		params.add(new BasicNameValuePair("clientVer", APP_VERSION+""));
		
        //WS Request
        new WSNet() {
                
                @Override
                public void onRequestFinished(boolean succesfull) {
                        enableButtons();
                }
                
                @Override
                public void onDataRecieved(JSONObject js) {
                        try {
                                String sessionId = js.getString("sessionId");
                                if (!"".equals(sessionId)) {
                                		authInfo = new ArrayList<NameValuePair>(); 
                                		authInfo.add(new BasicNameValuePair("sessionId", sessionId));
                                		
                                		//Save sessionID to local storage
                                		SharedPreferences.Editor ed = mThis.sharedPreferences.edit();
                                		ed.putString("sessionId", sessionId);
                                		ed.commit();

                                		//Go to dashboard
                                		mThis.setScene(dashScene);
                                }
                        } catch (Exception e) {                               
                        	errorMessage("Error communicating with server");
                        }
                }
        }.request(params, "user/fblogin", false);
	}
	
	/**
	 * Undoes everything onClick set up: all three buttons are enabled again and the spinner is
	 * hidden.
	 */
	private void enableButtons() {
		loginButton.setEnabled(true);
		registerButton.setEnabled(true);
        loadingIcon.setVisible(false);
        facebookButton.setEnabled(true);
	}
}
