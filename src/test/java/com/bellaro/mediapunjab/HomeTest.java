/*
 * Covers the home feed: its news rows, the auto-scrolling slider, the taps that open a story and
 * its image, and the offline panel shown when the service is unreachable. The slider loop drives
 * the main looper's clock and the pager's scroller by hand, one 16 ms frame at a time, and records
 * each slide the pager comes to rest on.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.fragments.OfflineNewsFragment;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home feed.
 */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheDaysSliderAndRowsWhichOpenTheStoryAndItsImage() throws Exception {
        MainActivity main = startMain();
        LinearLayout rows = view(main, R.id.lay_news);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals(1, texts(rows, "Canal project opens near Ludhiana").size());
        AutoScrollViewPager slider = view(main, R.id.homePageViewPager);
        assertEquals(3, slider.getAdapter().getCount());

        // Frames drawn as a device draws them: the slider rests on each slide in turn.
        List<Integer> rested = new ArrayList<>();
        // The loop ends after four rests or 2000 frames, about 32 seconds of clock time, so a
        // slider that never moves fails the assertion instead of hanging the test.
        for (int frame = 0, still = 0; frame < 2000 && rested.size() < 4; frame++) {
            int x = slider.getScrollX();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            slider.computeScroll();
            // A frame counts as still only when the scroll did not move and sits exactly on the
            // current item's page offset; any movement resets the counter to zero.
            still = slider.getScrollX() == x && x == slider.getCurrentItem() * slider.getWidth() ? still + 1 : 0;
            // After 60 still frames, about one second, the current item is recorded, unless it
            // equals the last recorded slide, so one long rest is not counted twice.
            if (still == 60 && (rested.isEmpty() || rested.get(rested.size() - 1) != slider.getCurrentItem()))
                rested.add(slider.getCurrentItem());
        }
        // Slides 0, 1, 2 and then 0 again show that the slider wraps back to the first slide after
        // the last.
        assertEquals(Arrays.asList(0, 1, 2, 0), rested);
        // The slide on screen is the child whose left edge equals the pager's scroll offset;
        // clicking it opens that slide's story.
        for (int i = 0; i < slider.getChildCount(); i++)
            if (slider.getChildAt(i).getLeft() == slider.getScrollX())
                slider.getChildAt(i).performClick();
        assertEquals("111", ((NewsModel) nextStarted(main).getSerializableExtra("data")).getPost_id());

        rows.getChildAt(0).performClick();
        Intent details = nextStarted(main);
        assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("101", ((NewsModel) details.getSerializableExtra("data")).getPost_id());

        // Tapping the row's image opens a dialog with the image, not the details activity.
        rows.getChildAt(0).findViewById(R.id.news_images).performClick();
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        assertTrue(image.findViewById(R.id.imgv_image).isShown());
    }

    @Test
    public void withoutTheServiceHomeShowsTheOfflinePanelWhoseButtonOpensSavedNews() throws Exception {
        withoutService(() -> {
            MainActivity main = startMain();
            View offline = view(main, R.id.lay_offlineMode);
            waitFor(() -> offline.getVisibility() == View.VISIBLE);
            // While the offline panel shows, the load-more scroll view is hidden.
            assertEquals(View.GONE, main.findViewById(R.id.loadMoreScrollView).getVisibility());
            main.findViewById(R.id.btn_offlineMode).performClick();
            waitFor(() -> page(main) instanceof OfflineNewsFragment);
            return null;
        });
    }
}
