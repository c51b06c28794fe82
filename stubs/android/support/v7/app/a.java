// Stand-in for the support library's ActionBar (short name a): wraps android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {

    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows home as up; does nothing when the theme has no action bar. */
    public void a(boolean showHomeAsUp) {
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
