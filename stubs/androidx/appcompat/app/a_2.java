package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Stand-in for AppCompat's alert dialog: its builder a_3 hands on to the framework's AlertDialog.Builder. */
public class a_2 {

    public static class a_3 {
        private final AlertDialog.Builder builder;

        public a_3(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_3 k(int title) {
            builder.setTitle(title);
            return this;
        }

        public a_3 f(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a_3 i(int text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a_3 g(int text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public a_3 m(View view) {
            builder.setView(view);
            return this;
        }

        public AlertDialog a() {
            return builder.create();
        }
    }
}
