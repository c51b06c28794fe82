// Stand-in for the support library's ViewPager: a FrameLayout holding the adapter's page
// fragments, showing one page at a time (no swiping).
package android.support.v4.view;

import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    /** Told when the current page changes. */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private FragmentPagerAdapter adapter;
    private int current;
    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds every page's fragment into this view (which needs an id) and shows the first. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        // An id is assigned here; the library's FragmentPagerAdapter instead throws when its
        // ViewPager has none.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        adapter.addPages(this, current);
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    /** Goes to this page; smoothScroll is not animated here. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Out-of-range items are ignored in this stub, unlike ViewPager, which clamps them to the
        // first or last page.
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) {
            return;
        }
        current = item;
        adapter.showPage(item);
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }
}
