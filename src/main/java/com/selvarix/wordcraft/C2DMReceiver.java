/*
 * Handles push-messaging broadcasts of two kinds: registration results and incoming messages. A
 * successful registration id is posted to "user/c2dmregister". When the server replies, the id is
 * saved under "c2dm_registration" in shared preferences and the dashboard's C2DM_Registed flag is
 * set. If saving throws, the flag is cleared, the stored id is blanked and an error message is
 * shown. An incoming message becomes a status-bar notification only when the game is not running
 * in the foreground activity. Light, vibration and sound are each added only if the matching
 * preference is on.
 */
package com.selvarix.wordcraft;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selvarix.util.WSNet;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class C2DMReceiver extends BroadcastReceiver {
	private void handleRegistration(final Context context, Intent intent) {
		// The id is read first, but it is used only if the intent carries neither "error" nor
		// "unregistered", because those branches are checked before it.
		final String registration = intent.getStringExtra("registration_id"); 
		if (intent.getStringExtra("error") != null) {
			Log.e("C2DM", intent.getStringExtra("error"));
		} else if (intent.getStringExtra("unregistered") != null) {
			// unregistration done, nothing to send
			
		} else if (registration != null) {
			
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("regid", registration));
			
			// The callback runs only after the server answers; it captures the final registration
			// value so the same id that was sent is the one saved.
			WSNet hs = new WSNet() {  
				@Override  
				public void onDataRecieved(JSONObject js){
					try {
						SharedPreferences.Editor ed = WordCraft.mThis.sharedPreferences.edit();
						ed.putString("c2dm_registration", registration);
						ed.commit();
						
						WordCraft.dashScene.C2DM_Registed = true;
					} catch (Exception e) {
						WordCraft.errorMessage("Error communicating with server");
						WordCraft.dashScene.C2DM_Registed = false;
						
						SharedPreferences.Editor ed = WordCraft.mThis.sharedPreferences.edit();
						ed.putString("c2dm_registration", "");
						ed.commit();
					}
				}
			};  
			
			hs.request(pairs, "user/c2dmregister", true, false); 
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) { 
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}
	
	private void handleMessage(Context context, Intent intent) {
		// A null activity or a stopped game both lead to a notification; messages arriving during
		// play are dropped here and produce nothing.
		if (WordCraft.mThis == null || !WordCraft.mThis.isGameRunning()) {
			String message = intent.getExtras().getString("message");
			String type = intent.getExtras().getString("type");
			
			showGameNotification(context, message, type);
		}
	}
	
	private void showGameNotification(Context context, String message, String type) {
		Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
		Intent notificationIntent = new Intent(context, WordCraft.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		// The title depends on type: "play" uses the message as-is, and "invite" treats the
		// message as the sender's name and appends the invite wording.
		if (type.equalsIgnoreCase("play"))
			notification.setLatestEventInfo(context, "WordCraft - Your turn", message, contentIntent);
		else if (type.equalsIgnoreCase("invite"))
			notification.setLatestEventInfo(context, "WordCraft - Invite", message + " has sent you a game invite", contentIntent);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Each of the three preferences defaults to false, so a user who never changed settings
		// gets a silent notification with no light or vibration.
		if (sharedPreferences.getBoolean("notification_light", false)) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
		}
		if (sharedPreferences.getBoolean("notification_vibrate", false)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (sharedPreferences.getBoolean("notification_sound", false)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// Auto-cancel removes the notification as soon as the user taps it and opens the game.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
		// Send the Notification to the Notification Manager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 means each new notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(1, notification);
	}
}
