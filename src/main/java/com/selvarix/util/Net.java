/*
 * Sends a POST to the configured server on a new thread and passes the JSON reply to callbacks
 * that subclasses can override. A reply with an "error" key calls onError and then
 * onErrorRecieved. Any other reply goes through onData to onDataRecieved. A null reply or an
 * exception flags an error and may show a connection message. onRequestFinished then runs with
 * true when no error was flagged.
 */
package com.selvarix.util;

import com.selvarix.wordcraft.WordCraft;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class Net
{
	/**
	 * Set by onError and never cleared, so it carries over to later requests on the same object.
	 */
	private boolean hasError = false;
	
	public void onDataRecieved(JSONObject js)
	{
	}
	
	protected void onErrorRecieved(String errorStr)
	{
	}
	
	public abstract void onRequestFinished(boolean succesfull);


	public void request(final ArrayList<NameValuePair> params, final String page, final boolean authenticated)
	{
		request(params, page, authenticated, true);
	}

	public void request(final ArrayList<NameValuePair> params, final String page, final boolean authenticated, final boolean showConnectErrors)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				JSONObject js;
				try
				{
					ArrayList<NameValuePair> authParams = null;
					// The auth pairs are added to the POST only when authenticated is true.
					if(authenticated)
						authParams = WordCraft.authInfo;
					// The base URL comes from the serverUrl preference, with a built-in default,
					// and page is appended to it as given.
					js = WordCraft.mJson.getSingle(WordCraft.mThis.sharedPreferences.getString("serverUrl", "https://api.puzzle-server.example/") + page, params, authParams);
					
					if (js != null)
					{
						if (js.has("error"))
						{
							String errorStr = js.getString("error");
							onError();
							onErrorRecieved(errorStr);
						}
						else
							onData(js);
					}
					else
					{
						if(showConnectErrors)
							WordCraft.errorMessage("Error connecting to server");
						onError();
					}
					
				}
				catch (Exception e)
				{
					if(showConnectErrors)
						WordCraft.errorMessage("Error connecting to server");
					onError();
				}
				onRequestFinished(!hasError);
			}
		};
		new Thread(runnable).start();

	}

	protected void onData(JSONObject js)
	{
		onDataRecieved(js);
	}

	protected void onError()
	{
		hasError = true;
	}
}
