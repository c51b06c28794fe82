// Stand-in for the support library's FragmentPagerAdapter (short name u): gives the pages of a
// ViewPager; each page's fragment is added once through the fragment manager under a tag and kept
// (after recreation the manager's restored fragment is reused), and only the current one is shown.
package android.support.v4.b;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class u {

    private final q manager;
    private final List<l> pages = new ArrayList<l>();
    private FragmentTransaction transaction;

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

    /** The fragment of this page: the one the manager holds under the page's tag, else a(position), added. */
    public Object a(ViewGroup container, int position) {
        String tag = "page:" + container.getId() + ":" + position;
        Fragment page = manager.manager.findFragmentByTag(tag);
        if (page == null) {
            page = a(position);
            transaction.add(container.getId(), page, tag);
        }
        return page;
    }

    /** Used by ViewPager: puts every page into the container, showing only the current one. */
    public void addPages(ViewGroup container, int current) {
        transaction = manager.manager.beginTransaction();
        for (int i = 0; i < b(); i++) {
            l page = (l) a(container, i);
            pages.add(page);
            if (i == current) {
                transaction.show(page);
            } else {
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
