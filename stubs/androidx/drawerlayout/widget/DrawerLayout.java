package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX's DrawerLayout: a child laid out with a side gravity is a drawer, shown
 * over the content only while open. a(listener) registers a drawer listener, C(gravity) says
 * whether that drawer is open, d(gravity) closes it and J(gravity) opens it.
 */
public class DrawerLayout extends FrameLayout {

    /** Told when a drawer opens or closes. */
    public interface e_3 {
        void a(View drawerView, boolean opened);
    }

    private final List<e_3> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (((LayoutParams) getChildAt(i).getLayoutParams()).gravity != LayoutParams.UNSPECIFIED_GRAVITY) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public void a(e_3 listener) {
        listeners.add(listener);
    }

    public boolean C(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void d(int gravity) {
        setOpen(gravity, false);
    }

    public void J(int gravity) {
        setOpen(gravity, true);
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            if (((LayoutParams) getChildAt(i).getLayoutParams()).gravity == gravity) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void setOpen(int gravity, boolean open) {
        View drawer = findDrawer(gravity);
        if (drawer == null || C(gravity) == open) {
            return;
        }
        drawer.setVisibility(open ? VISIBLE : GONE);
        for (e_3 listener : listeners) {
            listener.a(drawer, open);
        }
    }
}
