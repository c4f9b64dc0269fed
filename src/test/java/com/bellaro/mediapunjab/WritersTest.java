/*
 * Robolectric tests for a writer's compositions page and its share icons.
 * compositionsOfTheFirstWriter opens drawer row 14, waits for the two writers and taps the first.
 * It checks the writer id and image in the started intent, then builds WriterCompositions_page2
 * from that intent. Later tests read the page's text rows, scroll to its end to load one more
 * composition, and follow the Facebook and WhatsApp share intents. The last test starts the page
 * for a writer with no compositions.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.activity.WriterCompositions_page2;
import com.bellaro.mediapunjab.fragments.WritersCompositions;
import com.bellaro.mediapunjab.model.WritersModel;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Writers' compositions, and sharing from their rows.
 */
public class WritersTest extends AppTest {


    /**
     * Returns a fully set-up compositions page for writer 1, Amrita Sandhu.
     */
    static WriterCompositions_page2 compositionsOfTheFirstWriter() throws Exception {
        MainActivity main = startMain();
        openDrawerRow(main, 14);
        waitFor(() -> page(main) instanceof WritersCompositions && page(main).getView() != null);
        RecyclerView writers = page(main).getView().findViewById(R.id.recyclerView);
        // Waiting for the holder at position 1 ensures both writer rows are laid out before the
        // count is checked.
        waitFor(() -> writers.getAdapter() != null && writers.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, writers.getAdapter().getItemCount());
        View first = writers.findViewHolderForAdapterPosition(0).itemView;
        // Rows exist before their names are bound, so the test waits for the first name.
        waitFor(() -> text(first, R.id.CustomerName).equals("Amrita Sandhu"));
        first.performClick();
        Intent started = nextStarted(main);
        assertEquals("1", ((WritersModel) started.getSerializableExtra("data")).getWriter_id());
        assertEquals("http://www.newsportal.example/images/writer1.png", started.getStringExtra("image"));
        // Robolectric only records the started intent, so the next page is built from it here.
        return Robolectric.buildActivity(WriterCompositions_page2.class, started).setup().get();
    }

    @Test
    public void aWritersCompositionsShowAsTextAndPageOnAtTheScrollEnd() throws Exception {
        WriterCompositions_page2 compositions = compositionsOfTheFirstWriter();
        LinearLayout rows = view(compositions, R.id.lay_news);
        // The last of the five rows must have its title bound, not just exist.
        waitFor(() -> rows.getChildCount() == 5 && !text(rows.getChildAt(4), R.id.ptv_title).isEmpty());
        assertEquals("Winter Morning", text(rows.getChildAt(0), R.id.ptv_title));
        assertTrue(text(rows.getChildAt(0), R.id.ptv_description).startsWith("The fog lies low over the fields."));
        // The description is trimmed because it may carry whitespace around the text.
        assertEquals("Water drawn at dawn & dusk.", text(rows.getChildAt(1), R.id.ptv_description).trim());

        ScrollView scroll = view(compositions, R.id.scrollview);
        // Scrolling can reach an end only once the content is taller than the scroll view.
        waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // Scrolling to the content's bottom minus the view height reaches the very end, which
        // loads the next composition as a sixth row.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        waitFor(() -> rows.getChildCount() == 6);
        assertEquals("Harvest Moon", text(rows.getChildAt(5), R.id.ptv_title));
    }

    @Test
    public void aCompositionsShareIconsShareIt() throws Exception {
        WriterCompositions_page2 compositions = compositionsOfTheFirstWriter();
        LinearLayout rows = view(compositions, R.id.lay_news);
        waitFor(() -> rows.getChildCount() == 5);
        // Row 1 is composition 2; its Facebook icon starts the Facebook activity with a link to
        // that composition.
        rows.getChildAt(1).findViewById(R.id.imgv_fb).performClick();
        Intent facebook = nextStarted(compositions);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertTrue(facebook.getExtras().toString().contains("writers.php?composition=2"));

        rows.getChildAt(1).findViewById(R.id.imgv_whatsapp).performClick();
        // The WhatsApp share arrives wrapped in another intent, with the real share intent in
        // EXTRA_INTENT; it is started asynchronously, hence awaitStarted.
        Intent whatsapp = awaitStarted(compositions).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertNotNull(whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared text is the title, a newline, a tab and the description, and it ends with the
        // composition's link.
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith("Village Well\n\tWater drawn at dawn & dusk."));
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).endsWith("writers.php?composition=2"));
    }

    @Test
    public void aWriterWithoutCompositionsShowsNoRowsAndNoDialog() throws Exception {
        // A writer id with no compositions, passed in a hand-built intent like the one the writers
        // list sends.
        WritersModel writer = new WritersModel();
        writer.setWriter_id("9");
        writer.setTitle("Gurpreet Kaur");
        Intent start = new Intent().putExtra("data", writer).putExtra("image", "http://www.newsportal.example/images/writer1.png");
        WriterCompositions_page2 compositions = Robolectric.buildActivity(WriterCompositions_page2.class, start).setup().get();
        // The test waits until no shown dialog is still showing, so the page has finished loading.
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing())
                    return false;
            return true;
        });
        // With no compositions the page adds no rows.
        assertEquals(0, ((LinearLayout) view(compositions, R.id.lay_news)).getChildCount());
    }
}
