/*
 * Shows server error strings to the user and sends an "Invalid Session" error to the login scene.
 * It passes data to onDataRecieved on the engine's update thread instead of the request thread.
 */
package com.selvarix.util;

import com.selvarix.wordcraft.WordCraft;

import org.json.JSONObject;

public class WSNet extends Net
{
	@Override
	public void onRequestFinished(boolean succesfull)
	{
	}

	protected void onErrorRecieved(String errorStr)
	{
		if(errorStr.equalsIgnoreCase("Invalid Session"))
		{
			WordCraft.errorMessage("Your session has expired. Please re-enter your login information");
			WordCraft.mThis.setScene(WordCraft.loginScene);
		}
		else
		{
			WordCraft.errorMessage(errorStr);
		}
	}

	@Override
	protected void onData(final JSONObject js)
	{
		WordCraft.mThis.runOnUpdateThread(new Runnable()
		{

			@Override
			public void run()
			{
				onDataRecieved(js);
			}
		});
	}

}
