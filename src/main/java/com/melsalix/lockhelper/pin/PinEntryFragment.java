/*
 * A numeric PIN pad that either sets up a new PIN in two steps, entry then confirmation, or checks
 * an entered PIN against the stored one. Digit and delete buttons edit the enteredPin string, and
 * updatePinDisplay copies it into the EditText. In check mode a text watcher on that field calls
 * onPinEntered after each change, so a matching PIN unlocks without a submit press. In setup mode
 * the action button leads to submitPin: its first call stores newPin and its second compares
 * against it, and handleBack undoes the first step. enteredPin and newPin are kept in the
 * saved-instance bundle.
 */
package com.melsalix.lockhelper.pin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsalix.lockhelper.R;
import com.melsalix.lockhelper.utils.BaseFragment;

public class PinEntryFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Indexes 0 to 9 hold the digit buttons, so a button's index is its digit; index 10 is the
	 * delete key.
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
		R.id.button10,
	};
	TextView helpText;
	Button actionButton;
	EditText pinInput;

	/**
	 * Starts empty, so the first digit press appends to "" rather than to null.
	 */
	String enteredPin = "";

	/**
	 * Null until the first setup entry is submitted; non-null means the fragment is waiting for
	 * confirmation.
	 */
	String newPin;

	public static PinEntryFragment newInstance(Bundle b) {
		PinEntryFragment frag = new PinEntryFragment();
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields survive configuration changes on the retained instance; the bundle restore below
		// covers a newly created instance.
		setRetainInstance(true);
		if (savedInstanceState != null) {
			enteredPin = savedInstanceState.getString("enteredpin", "");
			newPin = savedInstanceState.getString("newpin");
		} else {
			Log.i("Morgan", "saved state is null");
		}
	}

	@Override
	public int getPageType() {
		return 5;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pinlogin_unlimited, container, false);
		helpText = (TextView) view.findViewById(R.id.help);
		actionButton = (Button) view.findViewById(R.id.button11);
		// In setup mode the action button goes to onClick, whose button11 branch calls submitPin;
		// otherwise it opens help.
		if (setupMode) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(android.R.string.ok);
			actionButton.setOnClickListener(this);
			helpText.setText(R.string.setup_pin_code);
		} else {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText("HELP");
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHelp();
				}
			});
			helpText.setText(R.string.enter_pin_code);
		}

		pinInput = (EditText) view.findViewById(R.id.pinView);
		// Each setText from updatePinDisplay also fires this watcher, so every digit or delete
		// press runs a password check.
		if (!setupMode) pinInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onPinEntered();
			}
		});

		for (int id : buttonIds) {
			view.findViewById(id).setOnClickListener(this);
		}

		updatePinDisplay();

		// A restored newPin means the first setup step is already done, so the prompt must ask for
		// confirmation.
		if (newPin != null) {
			helpText.setText(R.string.confirm_pin_code);
		}

		return view;
	}

	/**
	 * Scans only the ten digit ids, so the delete key or any other view yields -1.
	 */
	private int getButtonIndex(View v) {
		int id = v.getId();
		for (int i = 0; i < 10; i++) {
			if (id == buttonIds[i]) return i;
		}
		return -1;
	}

	private void onPinEntered() {
		if (checkPassword(enteredPin)) {
			// Posted so unlock runs after the text-change callback has returned. It reads
			// enteredPin when it runs, not when posted.
			pinInput.post(new Runnable() {
				@Override
				public void run() {
					unlock(enteredPin);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		// Edits a copy and writes it back at the end; the button11 branch returns early and leaves
		// enteredPin and the display unchanged.
		StringBuilder pinText = new StringBuilder(enteredPin);
		if (v.getId() == R.id.button10) {
			if (pinText.length() > 0) pinText.setLength(pinText.length() - 1);
		} else if (v.getId() == R.id.button11) {
			if (setupMode) {
				// For example, "123" is rejected with an error on the field, while "1234" goes on
				// to submitPin.
				if (enteredPin.length() < 4) {
					pinInput.setError("Pin code must be at least 4 numbers long");
					return;
				}
				submitPin();
			} else {
				showHelp();
			}
			return;
		} else {
			getButtonIndex(v);
			// Pressing button7 appends 7, so "12" becomes "127".
			pinText.append(getButtonIndex(v));
		}
		enteredPin = pinText.toString();

		updatePinDisplay();
	}

	private void updatePinDisplay() {
		Log.i("Morgan", "entered pin updated");
		// Passing null to setError also clears any length error whenever the display refreshes.
		if (enteredPin != null) {
			pinInput.setText(enteredPin);
			pinInput.setError(null);
		}
	}

	private void submitPin() {
		if (setupMode) {
			if (newPin == null) {
				newPin = enteredPin;
				enteredPin = "";
				updatePinDisplay();
				helpText.setText(R.string.confirm_pin_code);
			} else {
				// Only a match is saved. A mismatch shakes the field and clears the entry but
				// keeps newPin, so the user retries the confirmation.
				if (newPin.equals(enteredPin)) {
					savePassword(enteredPin);
					// Held in a final local, so the delayed unlock uses this PIN even if
					// enteredPin changes during the 500 ms wait.
					final String savedPin = enteredPin;
					pinInput.postDelayed(new Runnable() {
						@Override
						public void run() {
							unlock(savedPin);
						}
					}, 500);
					helpText.setText(R.string.pin_code_set);
				} else {
					shakePinInput();
					enteredPin = "";
				}
			}
		} else {
			if (checkPassword(enteredPin)) {
				pinInput.post(new Runnable() {
					@Override
					public void run() {
						unlock(enteredPin);
					}
				});
			} else {
				shakePinInput();
				enteredPin = "";
			}
		}

		// Runs after every branch, so the cleared entry is shown after a mismatch.
		updatePinDisplay();
	}

	private void shakePinInput() {
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		pinInput.startAnimation(animation);
	}

	@Override
	public boolean handleBack() {
		if (setupMode) {
			// Back during confirmation returns to the first setup step and reports the press as
			// handled; otherwise false leaves it to the caller.
			if (newPin != null)  {
				enteredPin = "";
				newPin = null;
				helpText.setText(R.string.setup_pin_code);
				updatePinDisplay();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Same keys that onCreate reads back.
		outState.putString("enteredpin", enteredPin);
		outState.putString("newpin", newPin);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		//keep the soft keyboard hidden, the pin pad is on screen
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
