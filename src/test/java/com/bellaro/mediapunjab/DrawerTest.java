/*
 * Checks the navigation drawer: opening it from the title, a row tap that opens its page, marks
 * the row and closes the drawer, the full list of labels with its two section headers, and
 * returning home by the icon and the back key. frame steps the drawer's slide inside the waiting
 * conditions, and row scrolls the list so that a row's holder exists before it is read.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.fragments.FragmentStaff;
import com.bellaro.mediapunjab.fragments.HomeFragment;
import com.bellaro.mediapunjab.fragments.NewsFragment;

import org.junit.Test;

/**
 * Drawer navigation.
 */
public class DrawerTest extends AppTest {

    /** Robolectric draws no frames: step the drawer's slide as a drawn frame would. */
    static boolean frame(DrawerLayout drawer) {
        // computeScroll advances the drawer's scroller one step, and returning true lets the call
        // sit in front of && so that each poll both advances and tests the drawer.
        drawer.computeScroll();
        return true;
    }

    /**
     * RecyclerView binds holders only for rows that are laid out, so the list is scrolled to the
     * position first and the holder is looked up after layout; reading it earlier gives null.
     */
    View row(RecyclerView rows, int position) throws Exception {
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aRowTapOpensItsPageMarksTheRowAndClosesTheDrawer() throws Exception {
        MainActivity main = startMain();
        DrawerLayout drawer = view(main, R.id.drawer_layout);
        // The same id is read both as the drawer's child view and as the RecyclerView, because the
        // drawer panel is itself the list.
        View drawerView = view(main, R.id.fragment_navigation_drawer);
        RecyclerView rows = view(main, R.id.fragment_navigation_drawer);
        // Tapping the title's home text opens the drawer; the wait then steps the slide until the
        // drawer reports open.
        main.findViewById(R.id.txtv_homeText).performClick();
        waitFor(() -> frame(drawer) && drawer.isDrawerOpen(drawerView));

        row(rows, 2).performClick();
        // isDrawerVisible is used rather than isDrawerOpen, so the wait lasts until the closing
        // slide has ended completely.
        waitFor(() -> frame(drawer) && page(main) instanceof NewsFragment && !drawer.isDrawerVisible(drawerView));
        assertEquals("India", ((TextView) view(main, R.id.txtv_title)).getText().toString());
        int selected = main.getResources().getColor(R.color.drawer_item_selected);
        // Row 2's background holds the selected colour and row 1's does not, so only the tapped
        // row is marked.
        assertEquals(selected, ((ColorDrawable) row(rows, 2).findViewById(R.id.lay_row_background).getBackground()).getColor());
        assertTrue(selected != ((ColorDrawable) row(rows, 1).findViewById(R.id.lay_row_background).getBackground()).getColor());
    }

    @Test
    public void theDrawerListsTheLabelsUnderStaffAndOthersHeaders() throws Exception {
        MainActivity main = startMain();
        RecyclerView rows = view(main, R.id.fragment_navigation_drawer);
        String[] labels = main.getResources().getStringArray(R.array.nav_drawer_labels);
        // One row for each of the 24 entries in the labels array.
        assertEquals(24, rows.getAdapter().getItemCount());
        for (int position = 0; position < 24; position++) {
            View row = row(rows, position);
            assertEquals(labels[position], ((TextView) row.findViewById(R.id.title)).getText().toString());
            TextView header = row.findViewById(R.id.view);
            // Only positions 12 and 16 carry a visible header, "Staff" and "Others"; on every
            // other row the header view must not be visible.
            String expected = position == 12 ? "Staff" : position == 16 ? "Others" : null;
            assertEquals(expected != null, header.getVisibility() == View.VISIBLE);
            if (expected != null)
                assertEquals(expected, header.getText().toString());
        }
    }

    @Test
    public void theHomeIconAndBackReturnHomeAndBackOnHomeLeaves() throws Exception {
        MainActivity main = startMain();
        // Row 3 opens a news page and row 13 opens the staff page, so home is reached once by the
        // icon and once by back.
        openDrawerRow(main, 3);
        waitFor(() -> page(main) instanceof NewsFragment);
        main.findViewById(R.id.imgv_home).performClick();
        waitFor(() -> page(main) instanceof HomeFragment);

        openDrawerRow(main, 13);
        waitFor(() -> page(main) instanceof FragmentStaff);
        // The first back from a non-home page returns to Home without finishing; the second back,
        // on Home, finishes the activity.
        main.onBackPressed();
        waitFor(() -> page(main) instanceof HomeFragment);
        assertEquals("Home", ((TextView) view(main, R.id.txtv_title)).getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
