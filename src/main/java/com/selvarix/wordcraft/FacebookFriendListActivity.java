/*
 * Shows a full-screen, tappable list of friends built from three parallel string arrays passed as
 * intent extras: "names", "urls" and "userIds". Picking a row stores that friend's id and name in
 * static fields and finishes with RESULT_OK. OnCancel clears the id and finishes with
 * RESULT_CANCELED, so the caller reads the static fields once it gets a result.
 */
package com.selvarix.wordcraft;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvarix.ui.FriendListAdapter;

public class FacebookFriendListActivity extends Activity {
    private String[] friendNames;
    private String[] pictureUrls;
    private String[] userIds;
    
    /**
     * These are static so the launching screen can read them after this activity is gone; a null
     * id means nothing was picked.
     */
    public static String selectedUserid = null;
    public static String selectedUsername;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.friendlist);
        
        friendNames = this.getIntent().getExtras().getStringArray("names");
        pictureUrls = this.getIntent().getExtras().getStringArray("urls");
        userIds = this.getIntent().getExtras().getStringArray("userIds");
        
        ListView list = (ListView)findViewById(R.id.facebookfriendlist);
        FriendListAdapter adp = new FriendListAdapter(this, friendNames, pictureUrls, userIds);
        list.setAdapter(adp);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes all three arrays, so the arrays must have the same
				// length and order.
				selectedUserid = userIds[position];
				selectedUsername = friendNames[position];
				
				setResult(RESULT_OK);
				finish();
			}
       	});    
    } 

    public void OnCancel(View v) {
    	selectedUserid = null;
    	setResult(RESULT_CANCELED);
		finish();
    }
}
