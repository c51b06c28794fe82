// Stand-in for the support library's DialogFragment (short name k): an l whose view, when it is
// added with a tag and no container, is shown in an android.app.Dialog.
package android.support.v4.b;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class k extends l {

    private Dialog dialog;
    private boolean inDialog;
    private boolean viewDestroyed;
    private boolean removed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made first, so b() exists in every hook from here on.
        dialog = new Dialog(getActivity());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Closed or cancelled by the user: the fragment goes too.
                if (!viewDestroyed) {
                    remove();
                }
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // No container took the view: it goes into the dialog.
        if (view != null && view.getParent() == null) {
            dialog.setContentView(view);
            inDialog = true;
            viewDestroyed = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (inDialog) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (inDialog) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        inDialog = false;
        dialog.dismiss();
    }

    /** The dialog showing this fragment's view. */
    public Dialog b() {
        return dialog;
    }

    /** Dismisses the dialog and removes the fragment. */
    public void a() {
        dialog.dismiss();
        remove();
    }

    private void remove() {
        FragmentManager manager = getFragmentManager();
        if (removed || manager == null) {
            return;
        }
        removed = true;
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
