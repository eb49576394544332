package e;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.n_2;

/**
 * Stand-in for AppCompat's activity base: an Activity that owns a fragment manager (v()), takes
 * a toolbar as its action bar (M) and brings its fragments along its own lifecycle.
 */
public class d_2 extends Activity {
    private final n_2 fragmentManager = new n_2(this);

    public n_2 v() {
        return fragmentManager;
    }

    public void M(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager.dispatchState(n_2.ACTIVITY_CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentManager.dispatchState(n_2.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragmentManager.dispatchState(n_2.RESUMED);
    }

    @Override
    protected void onPause() {
        fragmentManager.dispatchState(n_2.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragmentManager.dispatchState(n_2.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.dispatchState(0);
        super.onDestroy();
    }
}
