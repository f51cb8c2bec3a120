// Stand-in for androidx.fragment's FragmentActivity (not served here): the platform Activity, whose
// own FragmentManager serves as the support one.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
