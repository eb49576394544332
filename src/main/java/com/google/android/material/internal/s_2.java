package com.google.android.material.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that remembers the visibility last set through {@link #setVisibility(int)},
 * apart from visibility changes made through {@link #b(int, boolean)} that are not from the user.
 */
@SuppressLint("AppCompatCustomView")
public class s_2 extends ImageButton {

  private int j = getVisibility();

  public s_2(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public s_2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public final void b(int visibility, boolean fromUser) {
    super.setVisibility(visibility);
    if (fromUser) {
      j = visibility;
    }
  }

  public final int getUserSetVisibility() {
    return j;
  }

  @Override
  public void setVisibility(int visibility) {
    b(visibility, /* fromUser= */ true);
  }
}
