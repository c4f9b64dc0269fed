/*
 * Drives the toolbar calendar under Robolectric and checks that a picked day is stored and that
 * the page on show reloads its stories for that day. pick opens the dialog, asserts the range it
 * offers, taps the day's cell and waits for the dialog to close. Both tests first wait for the
 * newest day's row count, so the change seen after the pick comes from a reload.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.fragments.NewsFragment;
import com.bellaro.mediapunjab.utils.SharedPrefs;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Test;

import hirondelle.date4j.DateTime;

/**
 * Picking a date.
 */
public class CalendarTest extends AppTest {

    /** Opens the calendar from the toolbar and taps the day, checking the range it offers. */
    static void pick(MainActivity main, String day) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_calender);
        shadowOf(Looper.getMainLooper()).idle();
        CaldroidFragment calendar = (CaldroidFragment) main.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        assertTrue(calendar.getDialog().isShowing());
        // The range runs from NEWEST's day back three months: 2026-12-17 down to 2026-09-17.
        assertEquals("2026-12-17", ((DateTime) calendar.getCaldroidData().get(CaldroidFragment._MAX_DATE_TIME)).format("YYYY-MM-DD"));
        assertEquals("2026-09-17", ((DateTime) calendar.getCaldroidData().get(CaldroidFragment._MIN_DATE_TIME)).format("YYYY-MM-DD"));
        for (DateGridFragment month : calendar.getFragments()) {
            GridView grid = month.getGridView();
            int position = -1;
            for (DateTime date : month.getGridAdapter().getDatetimeList())
                if (date.format("YYYY-MM-DD").equals(day) && position < 0)
                    position = month.getGridAdapter().getDatetimeList().indexOf(date);
            if (grid != null && position >= 0) {
                grid.performItemClick(grid.getChildAt(position), position, position);
                // The first month whose grid exists and holds the day gets the click; break keeps
                // later months from getting one too.
                break;
            }
        }
        assertEquals(day, SharedPrefs.getString(SharedPrefs.SELECTED_DATE, main));
        waitFor(() -> !calendar.isAdded());
    }

    @Test
    public void aPickedDayIsStoredAndHomeShowsItsStories() throws Exception {
        MainActivity main = startMain();
        LinearLayout rows = view(main, R.id.lay_news);
        // Home shows three stories for NEWEST's day and two for 2026-12-16, one of them the wheat
        // story.
        waitFor(() -> rows.getChildCount() == 3);
        pick(main, "2026-12-16");
        waitFor(() -> rows.getChildCount() == 2 && texts(rows, "Wheat sowing ends on time").size() == 1);
    }

    @Test
    public void aPickedDayReloadsTheOpenCategory() throws Exception {
        MainActivity main = startMain();
        openDrawerRow(main, 1);
        waitFor(() -> page(main) instanceof NewsFragment && page(main).getView() != null);
        LinearLayout rows = page(main).getView().findViewById(R.id.lay_news);
        // The category at drawer row 1 has five stories for the newest day and two for 2026-12-16.
        waitFor(() -> rows.getChildCount() == 5);
        pick(main, "2026-12-16");
        waitFor(() -> rows.getChildCount() == 2 && texts(rows, "Jalandhar hosts book fair").size() == 1);
        assertTrue(page(main) instanceof NewsFragment);
    }
}
