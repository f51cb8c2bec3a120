/*
 * Plays one video full screen. onCreate starts the player view, and once the player is ready it
 * loads the id from the youtubeid extra. A failed start only shows a toast.
 */
package com.evvelio.synthdumptrialver;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubeplayer extends YouTubeBaseActivity
implements YouTubePlayer.OnInitializedListener {
	 
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.youtube_main);
    
    YouTubePlayerView youTubeView = findViewById(R.id.youtube_view);
    youTubeView.initialize("", YouTubeplayer.this);    
}

@Override
public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    Toast.makeText(getApplicationContext(), "onInitializationFailure()", Toast.LENGTH_LONG).show(); 
}

@Override
public void onInitializationSuccess(YouTubePlayer.Provider provider,
        YouTubePlayer player, boolean wasRestored) {
    // When the player restored its own state, for example after rotation, nothing is reloaded.
    // Otherwise playback starts at 0 ms.
    if (!wasRestored) {
    	player.setFullscreen(true);
    	Intent intent = getIntent();    	   			  	   
		String videoId = intent.getStringExtra("youtubeid");
		player.loadVideo(videoId, 0);
    }
}
}
