// Stand-in for the support library's FragmentPagerAdapter over framework fragments: gives the
// pages of a ViewPager; each page's fragment is added once through the fragment manager under a
// tag and kept (after recreation the manager's restored fragment is reused), and only the current
// one is shown.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;
    private final List<Fragment> pages = new ArrayList<Fragment>();
    private FragmentTransaction transaction;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    /** The fragment of this page. */
    public abstract Fragment getItem(int position);

    /** The number of pages. */
    public abstract int getCount();

    /** The title of this page. */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** The fragment of this page: the one the manager holds under the page's tag, else getItem(position), added. */
    public Object instantiateItem(ViewGroup container, int position) {
        // Tags here start with "page:", unlike the support library, whose tags start with
        // "android:switcher:".
        String tag = "page:" + container.getId() + ":" + position;
        Fragment page = manager.findFragmentByTag(tag);
        if (page == null) {
            page = getItem(position);
            // Needs addPages to have begun the transaction, unlike the support library, which
            // begins one itself.
            transaction.add(container.getId(), page, tag);
        }
        return page;
    }

    /** Used by ViewPager: puts every page into the container, showing only the current one. */
    public void addPages(ViewGroup container, int current) {
        transaction = manager.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            Fragment page = (Fragment) instantiateItem(container, i);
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
        FragmentTransaction transaction = manager.beginTransaction();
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
