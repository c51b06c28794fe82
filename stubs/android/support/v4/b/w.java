// Stand-in for the support library's FragmentTransaction (short name w): wraps android.app.FragmentTransaction.
package android.support.v4.b;

import android.app.FragmentTransaction;

public class w {

    private final FragmentTransaction transaction;

    w(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the fragment into the container view with this id. */
    public w a(int containerId, l fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    /** Adds the fragment without a container, under a tag. */
    public w a(l fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** Commits. */
    public int b() {
        return transaction.commit();
    }

    /** Commits. */
    public int c() {
        return transaction.commit();
    }

    /** Commits and runs the transaction at once. */
    public void d() {
        transaction.commitNow();
    }
}
