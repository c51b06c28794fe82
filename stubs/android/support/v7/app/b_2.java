// Stand-in for the support library's AlertDialog (short name b_2); its builder a_2 hands on to
// android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b_2 {

    public static class a_2 {

        private final android.app.AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Title. */
        public a_2 a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** Message. */
        public a_2 b(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        /** Message. */
        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Content view. */
        public a_2 b(View view) {
            builder.setView(view);
            return this;
        }

        /** Positive button. */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** Negative button. */
        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog b() {
            return builder.create();
        }
    }
}
