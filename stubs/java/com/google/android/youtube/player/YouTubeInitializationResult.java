// Stand-in for the YouTube player API's YouTubeInitializationResult (a service, not served here):
// the stand-in player never fails to start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
