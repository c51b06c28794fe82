/*
 * Four-digit PIN keypad with dot indicators. Each button click edits enteredPin: button10 deletes
 * the last digit and the other buttons append their index. The dots are then redrawn to match, and
 * reaching four digits calls onPinComplete. Outside setup mode, that method checks the PIN and
 * either unlocks or shakes and clears the entry. In setup mode the first complete PIN becomes
 * newPin, and a second entry must match it before it is saved and unlocked. enteredPin and newPin
 * survive recreation through the instance state, and back during confirmation restarts setup.
 */
package com.melsalix.lockhelper.pin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalix.lockhelper.R;
import com.melsalix.lockhelper.utils.BaseFragment;

public class PinFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the digits typed so far, at most four; it starts empty so clicks can append to it.
     */
    String enteredPin = "";
    /**
     * Holds the first PIN entered during setup until it is confirmed; it is null at the first
     * step.
     */
    String newPin;
    ImageView[] dots;
    View pinContainer;
    TextView helpView;

    public static PinFragment newInstance(Bundle bundle) {
        PinFragment frag = new PinFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            enteredPin = savedInstanceState.getString("enteredpin", "");
            newPin = savedInstanceState.getString("newpin");
        }
    }

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pinlogin, container, false);
        pinContainer = view.findViewById(R.id.ll1);
        helpView = (TextView) view.findViewById(R.id.help);

        if (setupMode) {
            helpView.setText(R.string.setup_pin_code);
        }
        else {
            helpView.setText(R.string.enter_pin_code);
        }

        // Creates one dot per dot id, all drawn empty before updateDots fills as many as there are
        // restored digits.
        dots = new ImageView[dotImageIds.length];
        for (int i = 0; i < dotImageIds.length; ++i) {
            dots[i] = (ImageView) view.findViewById(dotImageIds[i]);
            dots[i].setImageDrawable(getEmptyDot());
        }

        // All eleven buttons, including the delete button, share this fragment as their click
        // listener.
        for (int id: buttonIds) {
            view.findViewById(id).setOnClickListener(this);
        }

        updateDots();

        // A restored newPin means setup was at the confirm step.
        if (newPin != null) {
            helpView.setText(R.string.confirm_pin_code);
        }

        return view;
    }

    private Drawable getEmptyDot() {
        // This two-argument getDrawable, which takes a theme, needs API 21 or later.
        return getResources().getDrawable(R.drawable.ic_vector_circle_thin, getActivity().getTheme());
    }

    private Drawable getFilledDot() {
        return getResources().getDrawable(R.drawable.ic_vector_circle, getActivity().getTheme());
    }

    /**
     * Returns a number from the view id
     * @param v the clicked digit button
     * @return -1 if id was not a valid digit
     */
    private int getDigitForView(View v) {
        int id = v.getId();
        int digit = -1;
        // Only the first ten ids map to digits, so the delete button's id yields -1. For example,
        // button7 sits at index 7 and returns 7.
        for (int i = 0; i < 10; ++i) {
            if (id == buttonIds[i]) {
                digit = i;
                break;
            }
        }
        return digit;
    }

    @Override
    public void onClick(View v) {
        StringBuilder builder = new StringBuilder(enteredPin);
        if (v.getId() == R.id.button10) {
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
        }
        else {
            // Appending and then cutting back to four means a fifth press is ignored; with "1234"
            // entered, pressing 5 still leaves "1234".
            builder.append(getDigitForView(v));
            if (builder.length() > 4) {
                builder.setLength(4);
            }
        }

        enteredPin = builder.toString();
        updateDots();
        // This runs on every press that leaves four digits, so a further press on a full entry
        // calls onPinComplete again.
        if (enteredPin.length() == 4) {
            onPinComplete();
        }
    }

    private void updateDots () {
        // Fills the first count dots and empties the rest; for example, "12" fills dots 0 and 1
        // and empties dots 2 and 3.
        if (enteredPin != null) {
            int count = enteredPin.length();
            for (int i = 0; i < dots.length; ++i) {
                if (i < count) {
                    dots[i].setImageDrawable(getFilledDot());
                }
                else {
                    dots[i].setImageDrawable(getEmptyDot());
                }
            }
        }
    }

    private void onPinComplete() {
        if (setupMode) {
            // if this pin was entered to set a new pin
            if (newPin == null) {
                // store new pin
                newPin = enteredPin;
                enteredPin = "";

                // clear the dots after a short delay
                pinContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDots();
                    }
                }, 800);
                // update help text
                helpView.setText(R.string.confirm_pin_code);
            }
            // pin is being confirmed
            else {
                if (newPin.equals(enteredPin)) {
                    // pins match, save the new pin
                    savePassword(enteredPin);
                    // unlock after a short delay
                    final String savedPin = enteredPin;
                    pinContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unlocks with the saved PIN, even if the entry changed meanwhile.
                            unlock(savedPin);
                        }
                    }, 500);
                    // update help text to give feedback to user
                    helpView.setText(R.string.pin_code_set);
                } else {
                    // pin match failed, shake container and clear the entry
                    // new pin is kept
                    shakeContainer();
                    enteredPin = "";
                }
            }
        } else {
            if (checkPassword(enteredPin)) {
                // The unlock is posted to the view's queue and reads enteredPin when it runs, not
                // the value at this moment.
                pinContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        unlock(enteredPin);
                    }
                });
            } else {
                shakeContainer();
                enteredPin = "";
            }
        }
        // Redraws in every branch, so a cleared entry empties all dots right away.
        updateDots();
    }

    private void shakeContainer() {
        // Loads the shake animation each time and plays it on the whole dot row.
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        pinContainer.startAnimation(shake);
    }

    @Override
    public boolean handleBack() {
        // if new pin was entered and back was pressed, let the user start over
        if (setupMode && newPin != null) {
            // reset everything and back to square one
            enteredPin = "";
            newPin = null;
            helpView.setText(R.string.setup_pin_code);

            // update view
            updateDots();

            // handled back
            return true;
        }

        // back was not handled
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read in onCreate; a null newPin restores as null, which keeps setup
        // at its first step.
        outState.putString("enteredpin", enteredPin);
        outState.putString("newpin", newPin);
    }

    /**
     * Index order gives the digit value: getDigitForView returns the position among the first ten
     * ids, and button10 at the end is the delete key.
     */
    static final int[] buttonIds = {
            R.id.button0,
            R.id.button1,
            R.id.button2,
            R.id.button3,
            R.id.button4,
            R.id.button5,
            R.id.button6,
            R.id.button7,
            R.id.button8,
            R.id.button9,
            R.id.button10
    };

    /**
     * Four dots, matching the four-digit limit applied in onClick.
     */
    static final int[] dotImageIds = {
            R.id.imageView1,
            R.id.imageView2,
            R.id.imageView3,
            R.id.imageView4
    };
}
