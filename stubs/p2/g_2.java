package p2;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-indexing service's user actions, which can't be had here: a(action) writes
 * the action to the log under the tag "AppIndex".
 */
public class g_2 {
    public static g_2 b(Context context) {
        return new g_2();
    }

    public void a(a_2 action) {
        Log.i("AppIndex", "action " + action);
    }
}
