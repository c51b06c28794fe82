/*
 * Shows lock types in a dialog list, marks the stored type with a check, and reports a tapped type
 * to a listener. newInstance passes the type values in the arguments, and onCreate reads them,
 * falling back to four default types. The adapter uses each type value as its item id, and the
 * click listener turns that id back into the type. Only the no-lock choice is written to
 * LockSettings here; other types are just reported.
 */
package com.melsalix.lockhelper;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.melsalix.lockhelper.utils.LockSettings;

/**
 * Lists lock types. A pick is reported to the target fragment, or else to the activity if it implements
 * the listener.
 */
public class LockChooserFragment extends DialogFragment {
    /**
     * @param types a list of lock type values
     * @return a new instance of the fragment.
     */
    public static LockChooserFragment newInstance(int... types) {
        Bundle args = new Bundle();
        args.putIntArray("types", types);

        LockChooserFragment fragment = new LockChooserFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Type values in display order, used by the adapter as both items and ids.
     */
    int[] lockTypes;
    LockTypeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockTypes = getArguments().getIntArray("types");
        // A newInstance call with no types stores an empty array, not null, so this fallback
        // applies only when the key is missing or null was passed.
        if (lockTypes == null)
            // no lock, pattern, pin and crash lock screen
            lockTypes = new int[]{0, 1, 2, 3};
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows so the check mark follows a lock type changed while the dialog was
        // hidden; the adapter exists by now because onCreateView runs before onResume.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_lock_chooser, container, false);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        adapter = new LockTypeAdapter(inflater, getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id comes from getItemId, which returns the type value, so this is the type
                // and not the row; with types {0, 2}, tapping row 1 gives type 2.
                int type = (int) id;

                // choosing "no lock" is stored right away
                if (type == 0)
                    LockSettings.getInstance(getActivity()).setLockType(0);

                // The dialog is passed along and is not dismissed here.
                notifyLockTypeChosen(LockChooserFragment.this, type);
            }
        });

        getDialog().setTitle(R.string.setup_lock_screen);

        return view;
    }

    private void notifyLockTypeChosen(DialogFragment fragment, int type) {
        // The target fragment takes priority and is cast without a check. If neither applies, the choice is
        // dropped silently.
        if (getTargetFragment() != null)
            ((OnLockTypeSelectedListener) getTargetFragment()).onLockTypeSelected(fragment, type);
        else if (getActivity() instanceof OnLockTypeSelectedListener)
            ((OnLockTypeSelectedListener) getActivity()).onLockTypeSelected(fragment, type);
    }

    public interface OnLockTypeSelectedListener {
        void onLockTypeSelected(DialogFragment fragment, int type);
    }

    class LockTypeAdapter extends BaseAdapter {

        LayoutInflater inflater;
        LockSettings lockSettings;
        Drawable checkMark;

        LockTypeAdapter(LayoutInflater inflater, Context context) {
            this.lockSettings = LockSettings.getInstance(context);
            // Loaded once per adapter with the activity's theme and reused for the checked row.
            this.checkMark = getResources().getDrawable(R.drawable.ic_vector_check, getActivity().getTheme());
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return lockTypes.length;
        }

        @Override
        public Object getItem(int i) {
            return lockTypes[i];
        }

        @Override
        public long getItemId(int i) {
            return lockTypes[i];
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // todo recycle
            view = inflater.inflate(R.layout.lock_chooser_item, viewGroup, false);

            CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.text);

            // Types outside 0 to 5 keep whatever text the item layout defines.
            switch (lockTypes[i]) {
                case 0:
                    textView.setText(R.string.no_lock_screen);
                    break;
                case 1:
                    textView.setText(R.string.pattern_lock);
                    break;
                case 2:
                    textView.setText(R.string.pin_lock);
                    break;
                case 3:
                    textView.setText("Crash Lock Screen");
                    break;
                case 4:
                    textView.setText("Password");
                    break;
                case 5:
                    textView.setText("Pin Lock");
                    break;
            }

            // The drawable and the checked state are set on every row, so only the type stored in
            // LockSettings shows the check mark.
            if (lockSettings.getLockType() != lockTypes[i]) {
                textView.setCheckMarkDrawable(null);
                textView.setChecked(false);
            } else {
                textView.setCheckMarkDrawable(checkMark);
                textView.setChecked(true);
            }

            return view;
        }
    }
}
