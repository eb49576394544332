package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stand-in for AndroidX's dialog fragment: H0(manager, tag) adds it; its dialog comes from
 * A0(Bundle), shows while the fragment is started and, once dismissed, removes the fragment.
 * y0() returns the dialog.
 */
public class d_2 extends Fragment {
    private Dialog dialog;

    public Dialog A0(Bundle savedInstanceState) {
        return new Dialog(getContext());
    }

    public final Dialog y0() {
        return dialog;
    }

    public void H0(n_2 manager, String tag) {
        manager.add(this, 0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog == null) {
            dialog = A0(null);
            n_2 manager = getActivity().v();
            dialog.setOnDismissListener(d -> {
                dialog = null;
                manager.remove(this, 0, 0);
            });
        }
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }
}
