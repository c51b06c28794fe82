// Stand-in for the support library's AppCompatActivity (short name c): a plain android.app.Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.b.q;

public class c extends Activity {

    /** The fragment manager. */
    public q e() {
        return new q(getFragmentManager());
    }

    /** The action bar. */
    public a f() {
        return new a(getActionBar());
    }
}
