package androidx.core.view;

import android.view.ActionProvider;
import android.view.MenuItem;

/** Stand-in for AndroidX's menu item helper: a(item, provider) sets the item's action provider. */
public final class j_2 {
    private j_2() {
    }

    public static MenuItem a(MenuItem item, ActionProvider provider) {
        return item.setActionProvider(provider);
    }
}
