/*
 * Starts the app's launcher activity as the package manager resolves it and checks the first
 * launch: the introduction pager, the values stored in shared preferences once the service
 * answers, the two ticks that lead to MainActivity showing Home, and that a later launch forwards
 * straight to MainActivity.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.fragments.HomeFragment;
import com.bellaro.mediapunjab.utils.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The launcher as the host starts it. README's start command runs this class.
 */
public class LaunchTest extends AppTest {

    Activity launch() throws Exception {
        // The activity class is resolved by name from the launch intent, so the test follows
        // whichever activity the manifest declares as launcher and builds it with that same
        // intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    @Test
    public void firstLaunchShowsTheIntroductionThenHomeAndLaterLaunchesGoHome() throws Exception {
        Activity introduction = launch();
        ViewPager pager = introduction.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // CURRENT_DATE is stored only once the service's reply is in, so this wait comes before
        // the three preference checks that follow.
        waitFor(() -> SharedPrefs.contains(SharedPrefs.CURRENT_DATE, app));
        assertEquals("2026-12-17 11:00:00", SharedPrefs.getString(SharedPrefs.SELECTED_DATE, app));
        assertEquals("2026-12-17 11:00:00", SharedPrefs.getString(SharedPrefs.CURRENT_DATE, app));
        assertEquals("https://play.google.com/store/apps/details?id=com.bellaro.mediapunjab",
                SharedPrefs.getString(SharedPrefs.google_app_link, app));

        // The first tick moves the pager to its second page; the second tick, on that page,
        // finishes the introduction and starts MainActivity.
        introduction.findViewById(R.id.imgv_tick).performClick();
        assertEquals(1, pager.getCurrentItem());
        introduction.findViewById(R.id.imgv_tick).performClick();
        assertTrue(introduction.isFinishing());
        Intent next = nextStarted(introduction);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the captured intent, as the host would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment);
        assertEquals("Home", ((android.widget.TextView) main.findViewById(R.id.txtv_title)).getText().toString());

        // The preferences stored by the first run remain, so this launch finishes at once and
        // forwards to MainActivity.
        Activity later = launch();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(later).getComponent().getClassName());
    }
}
