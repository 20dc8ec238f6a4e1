package com.selvarix.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteJSON
{
	/**
	 * 
	 * Used to fetch the information from a remote webserver and return a JSON object
	 * 
	 * @param URL The url to query
	 * @param params Name Value pair values to POST to the server 
	 * @param authInfo Name Value pair authentication values to POST to the server
	 * @return JSON Object containing the data, or null if it could not be parsed
	 */
	public JSONObject getSingle(String URL, 
			ArrayList<NameValuePair> params, 
			ArrayList<NameValuePair> authInfo)
	{
        // result stays "" when the request fails, so the parse below throws and the method returns
        // null.
        InputStream is = null;
        String result = "";
        JSONObject tmpJS = null;
        
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            httppost.addHeader("X-Requested-With", "XMLHttpRequest");
            // Only asks for gzip; the Content-Encoding check below decides whether the body is
            // actually decompressed.
            httppost.addHeader("Accept-Encoding", "gzip");
            
            // Params come first and auth values are appended after them, all sent as one form
            // body.
            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            
            if(params!= null)
            {
                postParams.addAll(params);
            }
            
            if(authInfo != null )
            {
                postParams.addAll(authInfo);
            }
            
            // With nothing to send the POST goes out with no body.
            if(postParams.size() > 0)
            {
                httppost.setEntity(new UrlEncodedFormEntity(postParams));
            }

            // Execute 
            HttpResponse response = httpclient.execute(httppost);
            is = response.getEntity().getContent();
            
            
            //Resolve result content encoding
            
            BufferedReader reader; //declare reader outside of if
            Header header = response.getFirstHeader("Content-Encoding");
            if (header != null && header.getValue().equalsIgnoreCase("gzip"))
            {
             // compression is being used
            	
                GZIPInputStream gzis = new GZIPInputStream(is);
                // Decoding as ISO-8859-1 maps each byte to one char, so UTF-8 text in the reply
                // comes through as separate chars per byte.
                Reader decoder = new InputStreamReader(gzis,"iso-8859-1");
                reader = new BufferedReader(decoder);
            }
            else
            {
                reader = new BufferedReader(
                        new InputStreamReader(is, "iso-8859-1"), 8);
            }


            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) 
            {
                    // readLine drops line endings, so a newline is put back after each line; JSON
                    // parsing ignores it.
                    sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();

            Log.i("Network", "RECIEVED: " + result);
        }
        catch (Exception e)
        {
            Log.i("Network", "Error converting result " + e.toString());
        }
        

        //parse json data
        try
        {
            // Only a JSON object at the top level parses; an array reply returns null.
            tmpJS = new JSONObject(result);
        }
        catch (JSONException e)
        {
            Log.i("Network", "Error parsing data " + e.toString());
            return null;
        }

        return tmpJS;
    }

}
