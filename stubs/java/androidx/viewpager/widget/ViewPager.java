// Stand-in for androidx.viewpager's ViewPager (not served here): a FrameLayout that shows one page
// of its adapter at a time, with no swiping.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    private final List<OnAdapterChangeListener> adapterChangeListeners = new ArrayList<>();
    private PagerAdapter adapter;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub ignores the limit, whereas the androidx ViewPager keeps that many pages alive on
     * each side of the current one.
     */
    public void setOffscreenPageLimit(int limit) {
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterChangeListeners.add(listener);
    }

    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter oldAdapter = this.adapter;
        this.adapter = adapter;
        for (OnAdapterChangeListener listener : adapterChangeListeners) {
            listener.onAdapterChanged(this, oldAdapter, adapter);
        }
        setCurrentItem(0);
    }

    public void setCurrentItem(int item) {
        adapter.instantiateItem(this, item);
    }
}
