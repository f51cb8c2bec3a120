// Stand-in for the YouTube player API's YouTubeBaseActivity (a service, not served here).
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
