package androidx.appcompat.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;
import android.widget.ImageButton;

/**
 * Stand-in for AppCompat's share action provider: its menu item shows a share button that sends
 * the intent last given to l(Intent) through the system's chooser.
 */
public class v0_2 extends ActionProvider {
    private final Context context;
    private Intent shareIntent;

    public v0_2(Context context) {
        super(context);
        this.context = context;
    }

    public void l(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    @Override
    public View onCreateActionView() {
        ImageButton button = new ImageButton(context, null, android.R.attr.actionButtonStyle);
        button.setImageResource(android.R.drawable.ic_menu_share);
        button.setOnClickListener(v -> onPerformDefaultAction());
        return button;
    }

    @Override
    public boolean onPerformDefaultAction() {
        if (shareIntent != null) {
            context.startActivity(Intent.createChooser(shareIntent, null));
        }
        return true;
    }
}
