// Stand-in for the YouTube player API's YouTubePlayerView (a service, not served here): plays
// nothing, and shows the id of the video that it is given.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void setFullscreen(boolean fullscreen) {
            }

            @Override
            public void loadVideo(String videoId, int timeMillis) {
                setText("YouTube video: " + videoId);
            }
        }, false);
    }
}
