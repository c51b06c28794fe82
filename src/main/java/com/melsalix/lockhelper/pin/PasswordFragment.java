/*
 * Text-password lock screen with a two-step setup flow. Outside setup mode, every edit is trimmed
 * and checked, and a match unlocks. Pressing Go with a non-matching entry shakes the field and
 * clears it when the animation ends. In setup mode the same field is reused. showSetupMode
 * collects a password of at least three characters into tempPassword. showConfirmMode then
 * requires the same text again before saving and unlocking. Back during confirmation returns to
 * the first step.
 */
package com.melsalix.lockhelper.pin;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalix.lockhelper.R;
import com.melsalix.lockhelper.utils.BaseFragment;

public class PasswordFragment extends BaseFragment {

    EditText passwordInput;
    Button helpButton;
    TextView titleView;
    /**
     * Holds the typed text restored from saved state, which is put back into the field at the end
     * of onCreateView.
     */
    String savedPassword;
    /**
     * Holds the candidate password from the first setup step; a non-null value means the confirm
     * step is active.
     */
    String tempPassword;

    public static PasswordFragment newInstance(Bundle bundle) {
        PasswordFragment frag = new PasswordFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedPassword = savedInstanceState != null ? savedInstanceState.getString("password") : null;
        tempPassword = savedInstanceState != null ? savedInstanceState.getString("temppass") : null;
    }

    @Override
    public int getPageType() {
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_lock, container, false);
        passwordInput = (EditText) view.findViewById(R.id.editText1);
        titleView = (TextView) view.findViewById(R.id.textView1);
        helpButton = (Button) view.findViewById(R.id.button1);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        // The help button is hidden during setup, and a restored tempPassword resumes at the
        // confirm step.
        if (setupMode) {
            helpButton.setVisibility(View.GONE);
            if (tempPassword != null) {
                showConfirmMode();
            }
            else {
                showSetupMode();
            }
        } else {
            titleView.setText("Enter password");
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_GO);
            // Each edit is checked, so a correct password unlocks without pressing Go.
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    checkAndUnlock();
                }
            });
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        // Go re-checks the entry and shakes only if it still does not match.
                        rejectInput();
                    }
                    return false;
                }
            });
        }

        // In unlock mode the watcher is already attached, so restored text that matches unlocks
        // here. In setup mode the restored text goes back in after the mode method cleared the
        // field.
        if (savedPassword != null) passwordInput.setText(savedPassword);

        return view;
    }

    private void showSetupMode() {
        titleView.setText("Setup password");
        passwordInput.setText("");
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Visible-password input lets the user see the new password while choosing it.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String p = passwordInput.getText().toString();
                    // Length counts untrimmed characters, so "ab" is rejected while "ab " passes.
                    if (p == null || p.length() < 3) {
                        passwordInput.setError("Password should be at least 3 letters");
                    } else {
                        tempPassword = p;
                        showConfirmMode();
                    }
                }
                return false;
            }
        });
    }

    private void showConfirmMode() {
        titleView.setText("Confirm password");
        passwordInput.setText("");
        // Replaces the setup-step listener, so the Next action now compares the entry against
        // tempPassword.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String p = passwordInput.getText().toString();
                    if (p == null || !p.equals(tempPassword)) {
                        // The error repeats tempPassword in clear text so the user can retype it
                        // exactly.
                        passwordInput.setError("The two passwords do not match. Enter the password " + tempPassword + " to continue");
                    } else {
                        // The password is saved before unlocking, and tempPassword is left set.
                        savePassword(p);
                        unlock(p);
                        Toast.makeText(getContext(), "Password set", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
    }

    private boolean checkAndUnlock() {
        // Trimmed before checking, so surrounding spaces do not block an unlock; unlock receives
        // the trimmed text.
        String password = passwordInput.getText().toString().trim();
        if (checkPassword(password)) {
            unlock(password);
            return true;
        }
        return false;
    }

    private void rejectInput() {
        if (!checkAndUnlock()) {
            // The field is cleared only when the shake ends, so the wrong entry stays visible
            // while it shakes.
            shake(passwordInput, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    passwordInput.setText("");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        passwordInput.requestFocus();
        // Requesting focus and setting an always-visible soft input mode brings the keyboard up on
        // each resume.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean handleBack() {
        // in setup mode at the confirmation step, going back lets the user enter the password again
        if (setupMode && tempPassword != null) {
            tempPassword = null;
            // showSetupMode clears the field and reinstalls the listener that enforces the length
            // check.
            showSetupMode();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Arguments are stored along with the text and tempPassword, but onCreate reads back only
        // the latter two.
        outState.putAll(getArguments());
        outState.putString("password", passwordInput.getText().toString());
        outState.putString("temppass", tempPassword);
    }
}
