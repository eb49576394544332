package androidx.fragment.app;

import java.util.List;

/**
 * Stand-in for AndroidX's fragment transaction: p(...) sets its animations, n(...) replaces what a
 * container shows, f(name) puts it on the back stack and g() commits it.
 */
public class w_2 {
    private final n_2 manager;
    int enter, exit, popEnter, popExit;
    int containerId;
    Fragment fragment;
    boolean addToBackStack;
    List<Fragment> removed;

    w_2(n_2 manager) {
        this.manager = manager;
    }

    public w_2 p(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
        return this;
    }

    public w_2 n(int containerId, Fragment fragment) {
        this.containerId = containerId;
        this.fragment = fragment;
        return this;
    }

    public w_2 f(String name) {
        addToBackStack = true;
        return this;
    }

    public void g() {
        manager.commit(this);
    }
}
