/*
 * Offers five ways to start a game: invite a Facebook friend, request a random opponent, pick from
 * the server's friend list, type a username, or go back. Each time the scene is set, onSet fetches
 * friend usernames from user/friendList into friends; a tap on the friend button before that fetch
 * has succeeded raises a loading dialog and sets showFriendsListOnLoad, so the fetch callback
 * opens the chooser. The Facebook path opens a session, runs an FQL query for friends, and starts
 * FacebookFriendListActivity. OnFacebookFriendSelected then reads the activity's static selection
 * and either sends a game invite through the server or a Facebook app request, depending on
 * whether that friend is in friendAppUsers. Most successful invites return to the dashboard scene.
 */
package com.selvarix.wordcraft.scene;

import static com.selvarix.wordcraft.WordCraft.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.selvarix.util.WSNet;
import com.selvarix.wordcraft.FacebookFriendListActivity;
import com.selvarix.wordcraft.R;
import com.selvarix.wordcraft.WordCraft;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewGameScene extends WordCraftScene   implements ButtonSprite.OnClickListener {
	/**
	 * Usernames from the latest successful user/friendList response; the list is cleared and
	 * refilled on each success and read by showInviteFriendDialog.
	 */
	private final List<String> friends = new ArrayList<String>();
	/**
	 * Facebook uids whose is_app_user was true in the most recent FQL query; the list decides
	 * which kind of invite a picked friend gets.
	 */
	private final List<String> friendAppUsers = new ArrayList<String>();
	/**
	 * Stays true after the first successful fetch, so later taps open the chooser at once with the
	 * list already held, even while a refresh runs.
	 */
	protected boolean friendsListLoaded = false;
	/**
	 * Set by a tap that has to wait for the fetch; it is cleared in onRequestFinished whether or
	 * not the fetch succeeded.
	 */
	protected boolean showFriendsListOnLoad = false;
	/**
	 * Set while the onSet fetch is in flight, so a tap after a failed fetch starts another.
	 */
	private boolean friendsListLoading = false;
	/**
	 * Set once the Facebook picker activity has been started. The next back restores the main
	 * layout instead of leaving this scene.
	 */
	private boolean facebookFriendsListShown = false;
		
	private final ButtonSprite inviteFacebookButton;
	private final ButtonSprite randomButton;
	private final ButtonSprite inviteFriendButton;
	private final ButtonSprite inviteUsernameButton;
	private final ButtonSprite backButton;
	
	public NewGameScene() {
		Sprite background = new Sprite(0, 0, mTextureHelper.getTexture("ui-background-dash"),mThis.getVertexBufferObjectManager()) { 
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) { 
                    super.preDraw(pGLState, pCamera); 
                    pGLState.enableDither(); 
            } 
		};
		// These sprites go on the scene itself, not on the HUD, so the scene's own touch-area
		// registration handles their taps.
		attachChild(background);
		setTouchAreaBindingOnActionDownEnabled(true);
		
		// Every menu button is centred horizontally with x = CAMERA_WIDTH/2 - width/2 and placed
		// 100 pixels below the previous one, from y 220 to 520.
		inviteFacebookButton = new ButtonSprite(CAMERA_WIDTH/2 - WordCraft.mTextureHelper.getTiledTexture("ui-inviteFacebookButton").getWidth()/2, 220, mTextureHelper.getTiledTexture("ui-inviteFacebookButton"),mThis.getVertexBufferObjectManager(), this);
		registerTouchArea(inviteFacebookButton);
		attachChild(inviteFacebookButton);
		
		randomButton = new ButtonSprite(CAMERA_WIDTH/2 - WordCraft.mTextureHelper.getTiledTexture("ui-randomGameButton").getWidth()/2, 320, WordCraft.mTextureHelper.getTiledTexture("ui-randomGameButton"),mThis.getVertexBufferObjectManager(), this);
		registerTouchArea(randomButton);
		attachChild(randomButton);
		
		inviteFriendButton = new ButtonSprite(CAMERA_WIDTH/2 - WordCraft.mTextureHelper.getTiledTexture("ui-inviteFriendButton").getWidth()/2, 420, mTextureHelper.getTiledTexture("ui-inviteFriendButton"),mThis.getVertexBufferObjectManager(), this);
		registerTouchArea(inviteFriendButton);
		attachChild(inviteFriendButton);
		
		inviteUsernameButton = new ButtonSprite(CAMERA_WIDTH/2 - WordCraft.mTextureHelper.getTiledTexture("ui-inviteUsernameButton").getWidth()/2, 520, mTextureHelper.getTiledTexture("ui-inviteUsernameButton"),mThis.getVertexBufferObjectManager(), this);
		registerTouchArea(inviteUsernameButton);
		attachChild(inviteUsernameButton);
		
		//Back Button
		backButton = new ButtonSprite(CAMERA_WIDTH - 215, CAMERA_HEIGHT - 110, WordCraft.mTextureHelper.getTiledTexture("ui-backButton"),mThis.getVertexBufferObjectManager(), this);
		registerTouchArea(backButton);
		attachChild(backButton);
	}
	
	/**
	 * Sends the given username to user/inviteFriend as it is, with no check for empty text. On a
	 * response it shows a status message and returns to the dashboard.
	 */
	private void inviteFriend(final String friend) {	
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("username", friend));
		
		//WS Request
		new WSNet(){
			@Override
			public void onDataRecieved(JSONObject js) {
				statusMessage("Invite sent to " + friend);
				mThis.setScene(dashScene);
			}
		}.request(params, "user/inviteFriend", true);
	}
	
	
	@Override
	public void onBackButton() {
		// The flag is reset here, so only the first back press after the picker restores the
		// layout and a later one returns to the dashboard.
		if(facebookFriendsListShown){
			facebookFriendsListShown = false;
    		// setContentView has to run on the Android UI thread; it puts the main layout back
    		// after the picker activity.
    		mThis.runOnUiThread(new Runnable() {
    	        public void run() {
    	    		mThis.setContentView(R.layout.main);
    	        }
    	    });
		}else{
    		mThis.setScene(dashScene);			
		}

	}
	
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only the friend-list branch can wait on asynchronous state; every other branch acts at
		// once.
		if(pButtonSprite == backButton){
    		mThis.setScene(dashScene);			
		}else if(pButtonSprite == inviteFacebookButton){
			onInviteFacebookClicked();
		}
		else if(pButtonSprite == randomButton){
			// Asks the server for a random game with no parameters. The dialog is built on the UI
			// thread because AlertDialog must be created there, and its OK button only closes it.
			new WSNet(){
				@Override
				public void onDataRecieved(JSONObject js) {
		    		mThis.runOnUiThread(new Runnable() {
		    	        public void run() {
		        			AlertDialog.Builder builder = new AlertDialog.Builder(mThis);
		        			builder.setTitle("Searching for game..");
		        			builder.setMessage("We're searching for a random opponent. When a game is found, it will be displayed on your game list.")
		        			       .setCancelable(false)
		        			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        			           public void onClick(DialogInterface dialog, int id) {}});
		        			
		        			builder.show();       	        	
		    	        }
		    	    });
	    		
				}
			}.request(null, "game/random", true);
			
    		// Switches to the dashboard right after sending the request, without waiting, so the
    		// dialog appears over the dashboard when the response arrives.
    		mThis.setScene(dashScene);			
		}else if(pButtonSprite == inviteFriendButton){
			// Not loaded yet: the tap waits for the fetch. If a fetch is already in flight, its
			// callback will open the chooser; otherwise, for example after a failed fetch, onSet
			// starts a new one. Once loaded, the chooser opens at once.
			if(friendsListLoaded == false) {
				showFriendsListOnLoad = true;
				mThis.showLoadingDialog("Loading friends list");
				if(friendsListLoading == false) {
					onSet();
				}
			}else{
				showInviteFriendDialog();
			}		
		}else if(pButtonSprite == inviteUsernameButton){
			showInviteUsernameDialog();
		}
	}

	//Facebook
	private void onInviteFacebookClicked() {
		mThis.ensureFacebookOpenSession(new Runnable() {
			
		    @Override
		    public void run() {
		    	// Runs only after the session is open, so the stored Facebook id is updated before
		    	// the friend query.
		    	mThis.updateFacebookId();
		
		    	mThis.runOnUiThread(new Runnable() {

					@Override
					public void run() {
				        // The progress dialog cannot be cancelled, so it stays until the query
				        // callback dismisses it.
				        final ProgressDialog pd = new ProgressDialog(mThis);
				        pd.setTitle("Invite Facebook Friend");
				        pd.setMessage("Loading friend list...");
				        pd.setCancelable(false);
				        pd.setIndeterminate(true);
				        pd.show(); 
				        
				        // Cleared before the query so uids from an earlier run do not count as app
				        // users if a friend's status has changed.
				        friendAppUsers.clear();  
				        
				        // Selects the current user's friends with name, picture and app-user flag,
				        // app users first.
				        String fqlQuery = "SELECT uid, name, pic_square, is_app_user FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) "
				        		+ "ORDER BY is_app_user DESC";
			
				        Bundle queryParam = new Bundle();
				        queryParam.putString("q", fqlQuery);

				        Request requestFQL = new Request(Session.getActiveSession(),
				            "/fql",                         
				            queryParam,                         
				            HttpMethod.GET,                                 
				            new Request.Callback(){                                 
				                public void onCompleted(Response response) {
				                    Log.i("r", "Result: " + response.toString());
				                    
				                    //Create friends list to display
				                    try {
				                    	ArrayList<String> friendNames = new ArrayList<String>();
				                    	ArrayList<String> pictureUrls = new ArrayList<String>();
				                    	ArrayList<String> userIds = new ArrayList<String>();
				                    	
				                    	JSONObject result = response.getGraphObject().getInnerJSONObject();
				                        JSONArray friends = result.getJSONArray("data");

				                    	//Get all friends app_users
				                        for (int i = 0; i < friends.length(); i++) {
				                        	JSONObject c = friends.getJSONObject(i);
				                        	friendNames.add(c.getString("name"));
				                        	pictureUrls.add(c.getString("pic_square"));
				                        	userIds.add(c.getString("uid"));
				                        	
				                        	
				                        	if (c.getBoolean("is_app_user")) {
					                        	friendAppUsers.add(c.getString("uid"));   
				                        	}
				                        }
				                        
				                        
					                    //Open facebook friend list
				                        Intent intent = new Intent(mThis,  FacebookFriendListActivity.class);
				                        intent.putExtra("names", friendNames.toArray(new String[friendNames.size()]));
				                        intent.putExtra("urls", pictureUrls.toArray(new String[pictureUrls.size()]));
				                        intent.putExtra("userIds", userIds.toArray(new String[userIds.size()]));
				                        // Started for a result with request code 3; the lists
				                        // travel as string arrays in the intent extras.
				                        mThis.startActivityForResult(intent, 3);
				                        
				                        // Set only after the activity has started, so a parsing
				                        // failure leaves back behaving normally.
				                        facebookFriendsListShown = true;
				                        
				                    } catch  (Exception e){
				                        // Any exception while reading the response ends here: the
				                        // picker is not started, an error is shown, and the dialog
				                        // is dismissed once before the early return.
				                        e.printStackTrace();
				                        errorMessage("Error retrieving friends list");
				                        pd.dismiss();
				                        return;
				                    }
				                    
				                    // Success path dismissal; the catch returns before this line,
				                    // so the dialog is never dismissed twice.
				                    pd.dismiss();
				                }                                       
				            }); 

				            Request.executeBatchAsync(requestFQL);
					}
		        });   	        
		    }
		}, new Runnable() {
            // No progress dialog exists yet when the session fails to open, so only the error is
            // shown.
            public void run() {
            	errorMessage("Error retrieving friends list");
            }
    	});
	}
	
	/**
	 * Builds on the UI thread a dialog with one centred text field; OK passes its text to
	 * inviteFriend and Cancel does nothing.
	 */
	private void showInviteUsernameDialog() {
		mThis.runOnUiThread(new Runnable() {
            public void run() {
        		AlertDialog.Builder alert = new AlertDialog.Builder(mThis);

        		alert.setTitle("Invite Friend");
        		alert.setMessage("Enter username to invite");
        		
        		// Set an EditText view to get user input 
        		final EditText editText = new EditText(mThis); 
        		editText.setTextSize(20);
        		editText.setGravity(Gravity.CENTER_HORIZONTAL);
        		
        		alert.setView(editText);

        		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			inviteFriend(editText.getText().toString());
        		  }
        		});

        		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {}
        		});
        		
        		//Force keyboard open
        		AlertDialog alertDialog = alert.create();
        		// Focus and the soft keyboard are requested in onShow because the field only has a
        		// window to take focus once the dialog is showing.
        		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        		    @Override
        		    public void onShow(DialogInterface arg0) {
				    	editText.requestFocus();
	        		    InputMethodManager imm = (InputMethodManager)mThis.getSystemService(
	        		    	      Context.INPUT_METHOD_SERVICE);
	        		    	imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        		    }
        		});

        		alertDialog.show();
            }
		});
	}

	
	//Refresh friend list
    @Override
    public void onSet() {
 		// Runs each time the scene is set, so the friend list is refreshed on every visit, and the
 		// camera is reset first.
 		super.onSet();

		WordCraft.resetCamera();
  
    	//Get friends list from user
	    friendsListLoading = true;
	    new WSNet(){
			@Override
			public void onDataRecieved(JSONObject js) {
				try {
					//Create friends list to display
					JSONArray friendNames = js.getJSONArray("friends");
					
					// Clears and refills the list, so it holds only the latest response: a
					// response of ["a","b"] leaves friends as [a, b] and friendsListLoaded true.
					friends.clear();
					for (int i = 0; i < friendNames.length(); i++) {
			        		String username = friendNames.getString(i);
			        		friends.add(username);
					}
					friendsListLoaded = true;
		            // The chooser opens here only if a tap was waiting; a plain refresh never
		            // shows it.
		            if(showFriendsListOnLoad == true){
						showInviteFriendDialog();
					}
		        } catch (Exception e) {
		            errorMessage("Error communicating with server");
		        }		
			}
			
			@Override
			public void onRequestFinished(boolean succesfull) {
		        // The loading dialog is hidden only if a tap was waiting for it, and it is hidden
		        // even when the fetch failed. Resetting the flag stops later refreshes from
		        // popping up the picker. This runs on the worker thread, so it is queued behind
		        // onDataRecieved on the update thread, which must still see the flag.
		        mThis.runOnUpdateThread(new Runnable() {
		            public void run() {
		                friendsListLoading = false;
		                if(showFriendsListOnLoad == true) {
		                    mThis.hideLoadingDialog();
		                    showFriendsListOnLoad = false;
		                }
		            }
		        });
			}
		}.request(null, "user/friendList", true, false);
    }
    
    private void showInviteFriendDialog() {
		// The items are snapshotted and the click reads from them, so a refresh while the dialog is
		// open can't shift indices.
		final String[] items = friends.toArray(new String[0]);        		
		mThis.runOnUiThread(new Runnable() {
            public void run() {
        		AlertDialog.Builder builder = new AlertDialog.Builder(mThis);
        		builder.setTitle("Choose Friend to Invite");

        		// A checked item of -1 means nothing is preselected. Tapping an item sends the
        		// invite at once and closes the dialog, with no confirm button.
        		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
        		    public void onClick(DialogInterface dialog, int item) {
        		    	String friend = items[item];
        		    	inviteFriend(friend);
        		        
        		    	dialog.dismiss();
        		    }
        		});
        		builder.show();
            }
		});            		
	}
	
    /**
     * Reads the user id that FacebookFriendListActivity left in its static field; when it is null,
     * nothing happens. An id found in friendAppUsers gets a game invite through the server; any
     * other id gets a Facebook app request.
     */
    public void OnFacebookFriendSelected() {
    	String userId = FacebookFriendListActivity.selectedUserid;
    	if(userId != null){   	
			//Check if friend already uses the app
			if(friendAppUsers.contains(userId) == true){
				SendFacebookFriendGameInvite();
			}else{
				SendFacebookFriendAppInvite();
			}
		}
	}

    //Send Invite to non app user
	private void SendFacebookFriendAppInvite() {
		// Opens a Facebook requests dialog addressed to the selected uid. A cancel closes it
		// silently and any other error shows a message. A result with a request id shows the
		// status, records the pending invite on the server with an empty callback, and returns to
		// the dashboard; a result without one does nothing.
		Bundle params = new Bundle();
		params.putString("message", "Come play a game of WordCraft with me!");
		params.putString("to", FacebookFriendListActivity.selectedUserid);  

		WebDialog requestsDialog = (
		    new WebDialog.RequestsDialogBuilder(mThis,
		        Session.getActiveSession(),
		        params))
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

		            @Override
		            public void onComplete(Bundle values,
		                FacebookException error) {
		            	
		            	if(error != null) {
		            		if(!(error instanceof FacebookOperationCanceledException)) {
		            			errorMessage("Error sending invite");
		            		}
		            	}else{
					        final String requestId = values.getString("request");
					        if (requestId != null) {
								statusMessage("Invite sent to " + FacebookFriendListActivity.selectedUsername);
			
								//WS Request save pending app invite
								ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(); 
								params.add(new BasicNameValuePair("facebookUserid", FacebookFriendListActivity.selectedUserid));
								
								new WSNet(){
									@Override
									public void onDataRecieved(JSONObject js) {}
								}.request(params, "user/sendPendingFacebookInvite", true);
								
								mThis.setScene(dashScene);
					        }
		            	}
		                
		            }

		        })
		        .build();
		requestsDialog.show();     
	}
    
    //Send game invite to a friend who already uses the app
	private void SendFacebookFriendGameInvite() {
        // Shows a non-cancellable progress dialog and asks the server to invite the selected
        // Facebook user. The dialog is dismissed in onRequestFinished whatever the outcome, while
        // the status message and the return to the dashboard happen only when data comes back.
        final ProgressDialog pd = new ProgressDialog(mThis);
        pd.setTitle("Invite Facebook Friend");
        pd.setMessage("Sending invite..");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("facebookUserid", FacebookFriendListActivity.selectedUserid));
		
		new WSNet(){
			@Override
			public void onDataRecieved(JSONObject js) {
				statusMessage("Invite sent to " + FacebookFriendListActivity.selectedUsername);
				mThis.setScene(dashScene);
			}
			
			@Override
			public void onRequestFinished(boolean succesfull) {
				pd.dismiss();
			}
		}.request(params, "user/inviteFacebookFriend", true);
	}
}
