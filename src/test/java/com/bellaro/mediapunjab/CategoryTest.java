/*
 * Drives the main screen into the category page opened by drawer row 1 and checks its first rows,
 * how a long description is cut for the preview, and paging at the scroll end. The test waits for
 * the fragment's view and five filled rows, reads three of them, then scrolls the page's scroll
 * view to its farthest point so two more stories are appended.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.fragments.NewsFragment;

import org.junit.Test;

/**
 * A category's news.
 */
public class CategoryTest extends AppTest {


    @Test
    public void aCategoryShowsTheDaysStoriesAndAppendsTheNextPageAtTheScrollEnd() throws Exception {
        MainActivity main = startMain();
        openDrawerRow(main, 1);
        waitFor(() -> page(main) instanceof NewsFragment && page(main).getView() != null);
        View root = page(main).getView();
        LinearLayout rows = root.findViewById(R.id.lay_news);
        // The wait needs both five rows and a non-empty title in the last of them, so the checks
        // below read bound rows rather than rows still being filled.
        waitFor(() -> rows.getChildCount() == 5 && !text(rows.getChildAt(4), R.id.txtv_news).isEmpty());

        View first = rows.getChildAt(0);
        assertEquals("Punjab assembly meets on budget", text(first, R.id.txtv_news));
        assertEquals("17-Dec-2026", text(first, R.id.txtv_date));
        String description = "The Punjab assembly met on Thursday to discuss the budget. The district administration said more";
        // The preview keeps the first 85 characters of the longer description and adds "...",
        // while the row at index 2 shows a shorter description unchanged.
        assertEquals(description.substring(0, 85) + "...", text(first, R.id.ptv_newsDesc));
        // a description shorter than the preview is shown whole
        assertEquals("Street lights will be fitted on rural roads.", text(rows.getChildAt(2), R.id.ptv_newsDesc));

        ScrollView scroll = root.findViewById(R.id.scrollview);
        // Scrolling has an effect only once the content is taller than the viewport.
        waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // Content bottom minus viewport height is the largest scroll offset, so this lands exactly
        // at the end of the list.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // Seven rows means the next page added two stories after the first five.
        waitFor(() -> rows.getChildCount() == 7);
        assertEquals("Punjab police recruit 500", text(rows.getChildAt(6), R.id.txtv_news));
    }
}
