// Stand-in for the support library's SwitchPreferenceCompat: wraps android.preference.SwitchPreference.
package android.support.v7.preference;

import android.preference.SwitchPreference;

public class SwitchPreferenceCompat extends Preference {

    private final SwitchPreference preference;

    SwitchPreferenceCompat(SwitchPreference preference) {
        super(preference);
        this.preference = preference;
    }

    /** Checked. */
    public void a(boolean checked) {
        preference.setChecked(checked);
    }

    /** Summary when on. */
    public void b(int resId) {
        preference.setSummaryOn(resId);
    }

    /** Summary when off. */
    public void c(int resId) {
        preference.setSummaryOff(resId);
    }

    /** Summary when on. */
    public void d(CharSequence summary) {
        preference.setSummaryOn(summary);
    }

    /** Summary when off. */
    public void e(CharSequence summary) {
        preference.setSummaryOff(summary);
    }

    /** Enabled. */
    public void e(boolean enabled) {
        preference.setEnabled(enabled);
    }
}
