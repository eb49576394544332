package com.google.android.material.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for Material's NavigationView: it inflates the menu that the layout names (app:menu),
 * shows a row per item, with a check on the checked item of a checkable group, and hands a tapped
 * item to its listener's g(item), checking it when the listener takes it.
 */
public class NavigationView extends LinearLayout {

    /** Told when a row is tapped; returns whether the item is taken as selected. */
    public interface c_2 {
        boolean g(MenuItem item);
    }

    private final Menu menu;
    private c_2 listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "menu", 0), menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView row = (TextView) LayoutInflater.from(context).inflate(item.isCheckable()
                    ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, this, false);
            row.setId(item.getItemId());
            row.setText(item.getTitle());
            row.setOnClickListener(v -> {
                if (listener != null && listener.g(item) && item.isCheckable()) {
                    item.setChecked(true);
                }
                showChecked();
            });
            addView(row);
        }
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(c_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (menu != null && visibility == VISIBLE) {
            showChecked();
        }
    }

    private void showChecked() {
        for (int i = 0; i < menu.size(); i++) {
            View row = findViewById(menu.getItem(i).getItemId());
            if (row instanceof Checkable) {
                ((Checkable) row).setChecked(menu.getItem(i).isChecked());
            }
        }
    }
}
