// Stand-in for Play Core's AppUpdateInfo (a service, not served here): no update is available.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    // UpdateAvailability.UPDATE_NOT_AVAILABLE
    private static final int UPDATE_NOT_AVAILABLE = 1;

    public int updateAvailability() {
        return UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return false;
    }
}
