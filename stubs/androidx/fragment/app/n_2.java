package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX's fragment manager. m() begins a transaction (w_2); s0() lists the added
 * fragments, m0() counts the back stack and W0() pops it. A fragment that comes in is attached,
 * created, given its view in its container and brought to the activity's state; one that goes out
 * loses its view and is stopped, and is detached unless the back stack keeps it. Popping undoes the
 * last transaction, so the fragments it replaced come back with new views. The transaction's
 * animations play on the views that come in and go out.
 */
public class n_2 {
    public static final int CREATED = 1;
    public static final int ACTIVITY_CREATED = 2;
    public static final int STARTED = 3;
    public static final int RESUMED = 4;

    private final e.d_2 activity;
    private final List<Fragment> added = new ArrayList<>();
    private final List<w_2> backStack = new ArrayList<>();
    private int state;

    public n_2(e.d_2 activity) {
        this.activity = activity;
    }

    public w_2 m() {
        return new w_2(this);
    }

    public List<Fragment> s0() {
        return new ArrayList<>(added);
    }

    public int m0() {
        return backStack.size();
    }

    public void W0() {
        if (backStack.isEmpty()) {
            return;
        }
        w_2 last = backStack.remove(backStack.size() - 1);
        remove(last.fragment, 0, last.popExit);
        for (Fragment fragment : last.removed) {
            add(fragment, last.containerId, last.popEnter);
        }
    }

    /** Brings every added fragment to the activity's new state. */
    public void dispatchState(int newState) {
        state = newState;
        for (Fragment fragment : s0()) {
            moveTo(fragment, newState, 0);
        }
    }

    void commit(w_2 transaction) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment fragment : added) {
            if (fragment.containerId == transaction.containerId && fragment != transaction.fragment) {
                out.add(fragment);
            }
        }
        for (Fragment fragment : out) {
            remove(fragment, transaction.addToBackStack ? CREATED : 0, transaction.exit);
        }
        add(transaction.fragment, transaction.containerId, transaction.enter);
        if (transaction.addToBackStack) {
            transaction.removed = out;
            backStack.add(transaction);
        }
    }

    void add(Fragment fragment, int containerId, int anim) {
        if (!added.contains(fragment)) {
            added.add(fragment);
            fragment.containerId = containerId;
            moveTo(fragment, state, anim);
        }
    }

    void remove(Fragment fragment, int newState, int anim) {
        if (added.remove(fragment)) {
            moveTo(fragment, newState, anim);
        }
    }

    private void moveTo(Fragment f, int target, int anim) {
        if (f.state < CREATED && target >= CREATED) {
            f.activity = activity;
            f.onAttach(activity);
            f.onCreate(null);
            f.state = CREATED;
        }
        if (f.state < ACTIVITY_CREATED && target >= ACTIVITY_CREATED) {
            ViewGroup container = f.containerId == 0 ? null : activity.findViewById(f.containerId);
            f.view = f.onCreateView(activity.getLayoutInflater(), container, null);
            if (f.view != null && container != null) {
                container.endViewTransition(f.view);
                container.addView(f.view);
                if (anim != 0) {
                    f.view.startAnimation(AnimationUtils.loadAnimation(activity, anim));
                }
                f.onViewCreated(f.view, null);
            }
            f.onActivityCreated(null);
            f.state = ACTIVITY_CREATED;
        }
        if (f.state < STARTED && target >= STARTED) {
            f.onStart();
            f.state = STARTED;
        }
        if (f.state < RESUMED && target >= RESUMED) {
            f.onResume();
            f.state = RESUMED;
        }
        if (f.state > STARTED && target < RESUMED) {
            f.state = STARTED;
        }
        if (f.state > ACTIVITY_CREATED && target < STARTED) {
            f.onStop();
            f.state = ACTIVITY_CREATED;
        }
        if (f.state > CREATED && target < ACTIVITY_CREATED) {
            f.onDestroyView();
            removeView(f.view, anim);
            f.view = null;
            f.state = CREATED;
        }
        if (f.state > 0 && target < CREATED) {
            f.onDetach();
            f.activity = null;
            f.state = 0;
        }
    }

    private void removeView(View view, int anim) {
        if (view == null || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) view.getParent();
        if (anim != 0) {
            // The view is drawn going out until its animation ends
            container.startViewTransition(view);
            Animation animation = AnimationUtils.loadAnimation(activity, anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    container.post(() -> container.endViewTransition(view));
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            view.startAnimation(animation);
        }
        container.removeView(view);
    }
}
