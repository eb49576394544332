package com.google.android.material.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that remembers the visibility last set through {@link #setVisibility(int)},
 * apart from visibility changes made through {@link #internalSetVisibility(int, boolean)} that
 * are not from the user.
 */
@SuppressLint("AppCompatCustomView")
public class VisibilityAwareImageButton extends ImageButton {

  private int userSetVisibility = getVisibility();

  public VisibilityAwareImageButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VisibilityAwareImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public final void internalSetVisibility(int visibility, boolean fromUser) {
    super.setVisibility(visibility);
    if (fromUser) {
      userSetVisibility = visibility;
    }
  }

  public final int getUserSetVisibility() {
    return userSetVisibility;
  }

  @Override
  public void setVisibility(int visibility) {
    internalSetVisibility(visibility, /* fromUser= */ true);
  }
}
