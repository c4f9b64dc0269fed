/*
 * Robolectric tests for searching from MainActivity's menu. search opens the search field, types a
 * word and sends Enter. A matching word starts SearchResults, which carries its first page as a
 * JSON array extra and loads later pages as the list nears its end. A word with no match shows a
 * toast and starts nothing.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.activity.SearchResults;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Search.
 */
public class SearchTest extends AppTest {

    /**
     * Only the key-down half of Enter is sent; that alone must start the search.
     */
    static void search(MainActivity main, String word) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        AutoCompleteTextView field = view(main, R.id.autotext_search);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText(word);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void enterOpensTheResultsWhichPageOnAndOpenTheStory() throws Exception {
        MainActivity main = startMain();
        search(main, "punjab");
        // The search result comes back asynchronously, so the test waits for the started intent
        // rather than reading it at once.
        Intent started = awaitStarted(main);
        assertEquals(SearchResults.class.getName(), started.getComponent().getClassName());

        // Robolectric does not launch the intent, so the results activity is built from it by
        // hand.
        SearchResults results = Robolectric.buildActivity(SearchResults.class, started).setup().get();
        // The first page, five stories, travels as a JSON string in the array extra.
        assertEquals(5, new JSONArray(started.getStringExtra("array")).length());
        RecyclerView list = view(results, R.id.recyclerView);
        // the five rows fill the screen, so the list's end is near at once and the next page follows
        list.scrollToPosition(4);
        // Nine items means the four-story second page was appended to the first five.
        waitFor(() -> list.getAdapter().getItemCount() == 9);

        list.scrollToPosition(0);
        // After scrolling back, position 0 needs a new layout before its view holder exists.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        waitFor(() -> ((TextView) row.findViewById(R.id.txtv_news)).getText().toString().equals("Punjab assembly meets on budget"));
        row.performClick();
        assertEquals(NewsDetails.class.getName(), nextStarted(results).getComponent().getClassName());
    }

    @Test
    public void aWordWithoutMatchSaysNoRecordFound() throws Exception {
        MainActivity main = startMain();
        search(main, "elephant");
        waitFor(() -> "No record found.".equals(ShadowToast.getTextOfLatestToast()));
        // A search with no match must start no activity at all.
        assertNull(nextStarted(main));
    }
}
