package com.elnerel.bmhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Hymn Book", activity.getTitle().toString());
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        TextView welcome = activity.findViewById(R.id.homeWelcomeText);
        assertTrue(welcome.isShown());
        assertEquals(R.anim.scale, 0 + R.anim.scale);
        assertEquals("Bible", ((Button) activity.findViewById(R.id.bibleButton)).getText().toString());
    }
}
