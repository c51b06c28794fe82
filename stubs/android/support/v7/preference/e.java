// Stand-in for the support library's PreferenceFragmentCompat (short name e): an l that shows a
// framework android.preference.PreferenceFragment as its child, backed by the default
// SharedPreferences.
package android.support.v7.preference;

import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.b.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class e extends l {

    /** The framework preference screen shown inside e. */
    public static class Screen extends PreferenceFragment {
        public Screen() {
        }
    }

    private static final String SCREEN_TAG = "preference_screen";

    private Screen screen;
    private int containerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager children = getChildFragmentManager();
        // After a recreation the framework has already restored the child.
        screen = (Screen) children.findFragmentByTag(SCREEN_TAG);
        if (screen == null) {
            containerId = View.generateViewId();
            screen = new Screen();
            children.beginTransaction().add(containerId, screen, SCREEN_TAG).commitNow();
        } else {
            containerId = screen.getId();
        }
        a(savedInstanceState, null);
    }

    /** Create hook: load the preferences here. */
    public void a(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(containerId);
        return frame;
    }

    /** Loads the preference xml into the screen. */
    public void a(int xmlRes, String rootKey) {
        screen.addPreferencesFromResource(xmlRes);
    }

    /** The preference with this key, or null. */
    public Preference a(CharSequence key) {
        android.preference.Preference found = screen.findPreference(key);
        if (found == null) {
            return null;
        }
        if (found instanceof SwitchPreference) {
            return new SwitchPreferenceCompat((SwitchPreference) found);
        }
        return new Preference(found);
    }
}
