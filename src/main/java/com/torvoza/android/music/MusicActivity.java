/*
 * Hosts the music section as four tabs, Songs, Artist, Albums and Genres, each showing its own
 * activity. onCreate builds the content intent for each tab with the session taken from this
 * activity's intent, so all four tabs share one session.
 */
package com.torvoza.android.music;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TabHost;

import com.fenvilix.torvoza.api.TorvozaAPI;
import com.torvoza.android.BaseIntent;
import com.torvoza.android.R;

public class MusicActivity extends TabActivity {
    
	public MusicActivity() {
		super();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        final TabHost tabHost = getTabHost(); 
 
        // Tabs appear in the order they are added, and each tag string identifies its tab in the
        // TabHost.
        tabHost.addTab(
                tabHost.newTabSpec("Songs")
                    .setIndicator(getText(R.string.songs), getResources().getDrawable(R.drawable.songs))
                    .setContent(new SongsActivity.Intent(this, getIntent().getSession())));
 
        tabHost.addTab(
                tabHost.newTabSpec("Artist")
                    .setIndicator(getText(R.string.artist), getResources().getDrawable(R.drawable.artists))
                    .setContent(new ArtistsActivity.Intent(this, getIntent().getSession())));
        
        tabHost.addTab(
                tabHost.newTabSpec("Albums")
                    .setIndicator(getText(R.string.album), getResources().getDrawable(R.drawable.album))
                    .setContent(new AlbumsActivity.Intent(this, getIntent().getSession())));
        
        tabHost.addTab(
                tabHost.newTabSpec("Genres")
                    .setIndicator(getText(R.string.genre), getResources().getDrawable(R.drawable.genres))
                    .setContent(new GenresActivity.Intent(this, getIntent().getSession())));
    }

    
    @Override
    public BaseIntent getIntent() {    
        // Wraps a plain delivered intent once in MusicActivity.Intent; onCreate depends on this to
        // read the session.
        if ((super.getIntent() instanceof BaseIntent) == false) {
            setIntent(new Intent(super.getIntent()));
        }
    	return (BaseIntent)super.getIntent();
    }    
    
    public static class Intent extends BaseIntent {

    	public Intent(final Context packageContext, final TorvozaAPI session) {
    		super(packageContext, MusicActivity.class, session);
    	}
   
    	private Intent(android.content.Intent intent) {
    		super(intent);
    	}
    }
}
