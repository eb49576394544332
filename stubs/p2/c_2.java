package p2;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-indexing service's index, which can't be had here: b(...) writes each page
 * it is given to the log under the tag "AppIndex".
 */
public class c_2 {
    public static c_2 a(Context context) {
        return new c_2();
    }

    public void b(e_2... indexables) {
        for (e_2 indexable : indexables) {
            Log.i("AppIndex", "indexed " + indexable);
        }
    }
}
