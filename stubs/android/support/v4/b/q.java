// Stand-in for the support library's FragmentManager (short name q): wraps android.app.FragmentManager.
package android.support.v4.b;

import android.app.Fragment;
import android.app.FragmentManager;

public class q {

    final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public w a() {
        return new w(manager.beginTransaction());
    }

    /** The fragment in the container with this id, or null. */
    public l a(int id) {
        Fragment fragment = manager.findFragmentById(id);
        return fragment instanceof l ? (l) fragment : null;
    }
}
