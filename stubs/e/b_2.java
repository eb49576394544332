package e;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stand-in for AppCompat's drawer toggle: the toolbar's navigation button opens the start drawer,
 * or closes it when open, and its description follows the drawer's state.
 */
public class b_2 implements DrawerLayout.e_3 {
    private static final int START = 8388611;

    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;

    public b_2(Activity activity, DrawerLayout drawer, Toolbar toolbar,
               int openDescription, int closeDescription) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
        toolbar.setNavigationOnClickListener(v -> {
            if (drawer.C(START)) {
                drawer.d(START);
            } else {
                drawer.J(START);
            }
        });
    }

    public void i() {
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(drawer.C(START) ? closeDescription : openDescription);
    }

    @Override
    public void a(View drawerView, boolean opened) {
        i();
    }
}
