// Stand-in for androidx.fragment's Fragment (not served here): the platform Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
