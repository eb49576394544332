package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.internal.s_2;

/** Stand-in for Material's floating action button: t() shows it and l() hides it. */
public class FloatingActionButton extends s_2 {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void t() {
        b(VISIBLE, true);
    }

    public void l() {
        b(GONE, true);
    }
}
