/*
 * Shows a fake crash-report screen for a locked app, and the screen also works as a password
 * prompt. Text in the message box is checked on every edit and unlocks as soon as it matches.
 * Pressing send with a non-matching message shows a thank-you toast and closes the screen. In
 * setup mode, two dialogs first choose and confirm a password, then a tooltip explains the
 * disguise. tempPassword records that setup finished, so a recreated fragment skips the dialogs.
 * The typed text and tempPassword survive recreation through the saved state read in onCreate.
 */
package com.melsalix.lockhelper.pin;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalix.lockhelper.R;
import com.melsalix.lockhelper.utils.BaseFragment;

import it.sephiroth.android.library.tooltip.Tooltip;

public class CrashFragment extends BaseFragment {

    /**
     * This single input serves both as the crash message and as the password field.
     */
    EditText messageInput;
    String appTitle;
    String packageName;
    /**
     * Holds the typed text restored from saved state, which bindViews puts back into messageInput;
     * it is null on first creation.
     */
    String initialPassword;
    /**
     * Set once the confirm dialog is accepted; a non-null value tells onCreateView to show only
     * the tooltip in setup mode.
     */
    String tempPassword;

    /**
     * Copies the given arguments into a fresh Bundle so that later changes to the caller's bundle
     * do not reach this fragment.
     */
    public static CrashFragment newInstance(Bundle bundle) {
        CrashFragment frag = new CrashFragment();
        Bundle args = new Bundle();
        args.putAll(bundle);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing keys fall back to an empty package name and the title "Application". Both values
        // feed the toolbar and the crash message.
        packageName = bundle != null && bundle.containsKey("packageName") ? bundle.getString("packageName") : "";
        appTitle = bundle != null && bundle.containsKey("appTitle") ? bundle.getString("appTitle") : "Application";
        // Both keys are written by onSaveInstanceState, so on first creation these stay null.
        initialPassword = savedInstanceState != null ? savedInstanceState.getString("password") : null;
        tempPassword = savedInstanceState != null ? savedInstanceState.getString("temppass") : null;
    }

    @Override
    public int getPageType() {
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crash_screen, container, false);
        bindViews(view);
        if (setupMode) {
            if (tempPassword == null) {
                showSetPasswordDialog(null);
            }
            else {
                showTooltip(messageInput);
            }
        }
        return view;
    }

    /**
     * Bind views and define their behaviour accordingly
     */
    private void bindViews (View view) {
        ((Toolbar) view.findViewById(R.id.toolBar)).setTitle(appTitle);
        ((TextView) view.findViewById(R.id.textView0)).setText(String.format("%1$s (%2$s) has stopped unexpectedly.", appTitle, packageName));
        TextView msgTxt = (TextView) view.findViewById(R.id.textView3);

        messageInput = (EditText) view.findViewById(R.id.editText1);
        // Pressing send runs submitReport; returning false leaves the editor's default handling of
        // the action in place.
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitReport();
                }
                return false;
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Checking after every edit means the password unlocks the moment it is fully
                // typed, with no send needed; for example, a password "abc" unlocks on the third
                // letter.
                validateMessage();
            }
        });

        msgTxt.setText(buildDeviceInfo());
        // This runs after the watcher is attached, so restored text that equals the password
        // unlocks straight away.
        if (initialPassword != null) messageInput.setText(initialPassword);
    }

    /**
     * Unlocks when the entered text is the password
     * @return true if unlocked
     */
    private boolean validateMessage () {
        // The whole field text goes to checkPassword, and the same text is passed to unlock on a
        // match.
        if (checkPassword(messageInput.getText().toString())) {
            unlock(messageInput.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * Shows the crash report notice and closes when the entered text is not the password
     */
    private void submitReport() {
        // A matching message unlocks instead of closing; only a non-matching one shows the notice
        // and calls finish.
        if (!validateMessage()) {
            Toast.makeText(getContext(), "Thank you your crash report will be submitted shortly", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds the device info in a printable form.
     * @return a printable string containing system info
     */
    private String buildDeviceInfo () {
        // Lists each Build field after a dash-wrapped label, one per line, for display under the
        // input.
        StringBuilder builder = new StringBuilder();
        builder.append("Along with your message above, following data will also be submitted for debugging purposes\n");
        builder.append("-board-").append(Build.BOARD).append("\n");
        builder.append("-brand-").append(Build.BRAND).append("\n");
        builder.append("-device-").append(Build.DEVICE).append("\n");
        builder.append("-display-").append(Build.DISPLAY).append("\n");
        builder.append("-fingerprint-").append(Build.FINGERPRINT).append("\n");
        builder.append("-host-").append(Build.HOST).append("\n");
        builder.append("-id-").append(Build.ID).append("\n");
        builder.append("-manufacturer-").append(Build.MANUFACTURER).append("\n");
        builder.append("-model-").append(Build.MODEL).append("\n");
        builder.append("-product-").append(Build.PRODUCT).append("\n");
        builder.append("-tags-").append(Build.TAGS).append("\n");
        builder.append("-type-").append(Build.TYPE).append("\n");
        builder.append("-user-").append(Build.USER).append("\n");
        return builder.toString();
    }

    /**
     * A non-null reason is shown as an error on the new input, which happens when the previous
     * entry was empty. Each retry inflates a fresh dialog.
     */
    private void showSetPasswordDialog(String reason) {
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.edittext, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.editText1);
        if (reason != null) {
            input.setError(reason);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("Setup password")
                .setMessage("Set password for unlocking the locked apps")
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = input.getText().toString();
                        // Any non-empty text is accepted, so even a single character passes,
                        // unlike the three-character minimum in PasswordFragment.
                        if (password == null || password.length() == 0) {
                            showSetPasswordDialog("Password cannot be empty");
                        } else {
                            showConfirmPasswordDialog(password);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the fragment without savePassword being called.
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Shows the chosen password in clear text for checking; answering no returns to a fresh set
     * dialog rather than closing.
     */
    private void showConfirmPasswordDialog(final String password) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Confirm password")
                .setMessage(String.format("Set password to\n\n%1$s", password))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savePassword(password);
                        Toast.makeText(getActivity(), "Password set", Toast.LENGTH_SHORT).show();
                        showTooltip(messageInput);
                        // Recorded after saving, so a recreated fragment shows only the tooltip.
                        tempPassword = password;
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSetPasswordDialog(null);
                    }
                })
                .create()
                .show();
    }

    private void showTooltip(View anchor) {
        // Anchored above the given view and shown after an 800 ms delay; it closes on a touch
        // anywhere.
        Tooltip.make(getActivity(), new Tooltip.Builder(101).
                anchor(anchor, Tooltip.Gravity.TOP).
                closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, -1L).
                showDelay(800L).activateDelay(300L).
                text("The crash screen looks like as if the app has crashed. Enter the password to unlock the app").
                withStyleId(R.style.TooltipStyle).
                withArrow(true).
                maxWidth(getResources(), R.dimen.tooltip_maxwidth).
                withOverlay(false).
                floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).
                build()).
                show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside setup the input takes focus; in setup focus is cleared. In both cases the soft
        // input mode is set to always visible.
        if (!setupMode) {
            messageInput.requestFocus();
        } else {
            messageInput.clearFocus();
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean handleBack() {
        // Returns false, so this fragment never consumes back presses.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Arguments are copied into the state alongside the typed text and tempPassword, under the
        // keys onCreate reads.
        outState.putAll(getArguments());
        outState.putString("password", messageInput.getText().toString());
        outState.putString("temppass", tempPassword);
    }
}
