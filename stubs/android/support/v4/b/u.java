// Stand-in for the support library's FragmentPagerAdapter (short name u): gives the pages of a
// ViewPager; each page's fragment is added once through the fragment manager and kept, and only
// the current one is shown.
package android.support.v4.b;

import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public abstract class u {

    private final q manager;
    private final List<l> pages = new ArrayList<l>();

    public u(q manager) {
        this.manager = manager;
    }

    /** The fragment of this page. */
    public abstract l a(int position);

    /** The number of pages. */
    public abstract int b();

    /** The title of this page. */
    public CharSequence c(int position) {
        return null;
    }

    /** Used by ViewPager: adds every page into the container, showing only the current one. */
    public void addPages(int containerId, int current) {
        FragmentTransaction transaction = manager.manager.beginTransaction();
        for (int i = 0; i < b(); i++) {
            l page = a(i);
            pages.add(page);
            transaction.add(containerId, page);
            if (i != current) {
                transaction.hide(page);
            }
        }
        transaction.commit();
    }

    /** Used by ViewPager: shows the current page and hides the others. */
    public void showPage(int current) {
        FragmentTransaction transaction = manager.manager.beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            if (i == current) {
                transaction.show(pages.get(i));
            } else {
                transaction.hide(pages.get(i));
            }
        }
        transaction.commit();
    }
}
