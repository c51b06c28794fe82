/*
 * Pattern lock screen built on MaterialLockView. Outside setup mode, the string form of a finished
 * pattern is checked. A match unlocks; otherwise the grid shows the wrong state for one second and
 * then clears. In setup mode, the first pattern of at least three cells is held in savedPattern,
 * and input pauses for a second before the grid resets. A second matching pattern is saved and
 * unlocked after another second. A mismatch shows the wrong state and keeps the first pattern, and
 * back after the first pattern discards it.
 */
package com.melsalix.lockhelper.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsalix.lockhelper.R;
import com.melsalix.lockhelper.utils.BaseFragment;
import com.melsalix.lockhelper.utils.MaterialLockView;

import java.util.List;

public class PatternFragment extends BaseFragment {

    TextView helpView;
    /**
     * Used only in setup: it holds the first pattern awaiting confirmation and is null before that
     * pattern is drawn.
     */
    String savedPattern;

    public static PatternFragment newInstance(Bundle bundle) {
        PatternFragment frag = new PatternFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_lock, container, false);
        helpView = (TextView) view.findViewById(R.id.help);
        View helpBtn = view.findViewById(R.id.helpBtn);

        if (setupMode) {
            // setup mode asks for a new pattern and offers no help
            helpView.setText(R.string.set_unlock_pattern);
            helpBtn.setVisibility(View.GONE);
        } else {
            helpBtn.setVisibility(View.VISIBLE);
            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelp();
                }
            });
            helpView.setText(R.string.draw_pattern_to_unlock);
        }

        final MaterialLockView patternView = (MaterialLockView) view.findViewById(R.id.pattern);
        patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            // The start, clear and cell-added overrides only call through to the listener's base
            // behaviour.
            @Override
            public void onPatternStart() {
                super.onPatternStart();
            }

            @Override
            public void onPatternCleared() {
                super.onPatternCleared();
            }

            @Override
            public void onPatternCellAdded(List<MaterialLockView.Cell> pattern, String simplePattern) {
                super.onPatternCellAdded(pattern, simplePattern);
            }

            @Override
            public void onPatternDetected(final List<MaterialLockView.Cell> pattern, final String simplePattern) {
                super.onPatternDetected(pattern, simplePattern);
                if (setupMode) {
                    if (savedPattern == null) {
                        // first time pattern was set up
                        if (pattern.size() < 3) {
                            patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        }
                        else {
                            patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                            patternView.disableInput();
                            // Only the string form is kept; the confirmation is compared by
                            // equality of that string.
                            savedPattern = simplePattern;
                            helpView.setText(R.string.confirm_unlock_pattern);
                            // Input stays disabled for 1000 ms so the accepted pattern remains
                            // visible before the grid resets for confirmation.
                            patternView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    patternView.clearPattern();
                                    patternView.enableInput();
                                }
                            }, 1000);
                        }
                    }
                    else if (savedPattern.equals(simplePattern)) {
                        // pattern confirmation is good
                        patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        savedPattern = simplePattern;
                        patternView.disableInput();
                        helpView.setText(R.string.unlock_pattern_set);
                        patternView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Saving and unlocking wait one second so the set message can
                                // show; both use the confirmed pattern string.
                                savePassword(simplePattern);
                                unlock(simplePattern);
                            }
                        }, 1000);
                    }
                    else {
                        // A mismatch keeps savedPattern, so the next attempt is compared with the
                        // same first pattern.
                        showWrongPattern(patternView);
                    }
                } else {
                    // Checks the string form; a match unlocks at once, without the one-second
                    // delay used in setup.
                    if (checkPassword(simplePattern)) {
                        patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        unlock(simplePattern);
                    } else {
                        showWrongPattern(patternView);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Disables input while the wrong state shows, then clears the grid and re-enables input after
     * 1000 ms.
     */
    private void showWrongPattern(final MaterialLockView patternView) {
        patternView.disableInput();
        patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
        patternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, 1000);
    }

    @Override
    public boolean handleBack() {
        // in setup mode, going back after the first pattern starts the setup over
        if (setupMode && savedPattern != null) {
            // Resetting the help text and savedPattern returns to the first setup step; the grid
            // itself is not cleared here.
            helpView.setText(R.string.set_unlock_pattern);
            savedPattern = null;
            return true;
        }
        return false;
    }
}
