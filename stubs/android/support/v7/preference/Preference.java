// Stand-in for the support library's Preference: wraps an android.preference.Preference.
package android.support.v7.preference;

public class Preference {

    /** Click listener. */
    public interface d {
        boolean a(Preference preference);
    }

    /** Change listener; false keeps the old value. */
    public interface c {
        boolean a(Preference preference, Object newValue);
    }

    private final android.preference.Preference preference;

    Preference(android.preference.Preference preference) {
        this.preference = preference;
    }

    public void a(final d listener) {
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference p) {
                return listener.a(Preference.this);
            }
        });
    }

    public void a(final c listener) {
        preference.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(android.preference.Preference p, Object newValue) {
                return listener.a(Preference.this, newValue);
            }
        });
    }

    /** The key. */
    public String B() {
        return preference.getKey();
    }
}
