/*
 * Robolectric tests for the saved-news page reached through drawer row 21, which lists stories
 * from the local SQLite store. One test writes a story into the database before MainActivity
 * starts. It checks the listed row, its tap into NewsDetails, and the confirmed delete that hides
 * the row and shows the empty message. The other test checks the page as it first appears with
 * nothing saved.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.fragments.OfflineNewsFragment;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.SqliteDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Saved news.
 */
public class SavedNewsTest extends AppTest {

    /**
     * Returns the OfflineNewsFragment's root view once it exists, so callers can look up its list
     * and empty-state views.
     */
    static View savedNews(MainActivity main) throws Exception {
        openDrawerRow(main, 21);
        waitFor(() -> page(main) instanceof OfflineNewsFragment && page(main).getView() != null);
        return page(main).getView();
    }


    @Test
    public void savedStoriesAreListedAndDeleteAsksBeforeRemovingThem() throws Exception {
        // The story is put straight into the database before the activity starts, so the page
        // finds it on its first load.
        NewsModel story = new NewsModel();
        story.setPost_id("203");
        story.setTitle("Rural roads to get street lights");
        story.setDescription("Street lights will be fitted on rural roads.");
        story.setDate("2026-12-17 09:48:00");
        story.setImage("http://www.newsportal.example/images/media_logo.png");
        story.setUrlToShare("http://www.newsportal.example/news.php?id=203");
        SqliteDatabase.saveToLocalDB(story, app);

        MainActivity main = startMain();
        View root = savedNews(main);
        LinearLayout rows = root.findViewById(R.id.lay_news);
        // Waits for exactly one row whose title text is filled in, since rows are built before
        // their text is bound.
        waitFor(() -> rows.getChildCount() == 1 && !text(rows, R.id.txtv_news).isEmpty());
        View row = rows.getChildAt(0);
        assertEquals("Rural roads to get street lights", text(row, R.id.txtv_news));
        // On this page the save button reads Delete, because every listed story is already saved.
        assertEquals("Delete", text(row, R.id.txtv_saveBtn));
        row.performClick();
        assertEquals(NewsDetails.class.getName(), nextStarted(main).getComponent().getClassName());

        // Delete first opens a confirmation AlertDialog; only its positive button removes the
        // story.
        row.findViewById(R.id.lay_saveToLocal).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the database and views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SqliteDatabase.is_AlreadyExist("203", main));
        // The deleted row is hidden, not removed, and with nothing left the page switches to its
        // empty message.
        assertEquals(View.GONE, row.getVisibility());
        assertEquals("No news saved by you.", text(root, R.id.txtv_default_text));
        assertEquals(View.VISIBLE, root.findViewById(R.id.lay_offlineMode).getVisibility());
    }

    @Test
    public void withNothingSavedItSaysSo() throws Exception {
        // With an empty database the list scroll view and the offline-mode button stay hidden.
        View root = savedNews(startMain());
        assertEquals("No news saved by you.", text(root, R.id.txtv_default_text));
        assertEquals(View.GONE, root.findViewById(R.id.scrollview).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_offlineMode).getVisibility());
    }
}
