/*
 * Robolectric tests for saving a news story from a category list into the local SQLite store, and
 * for deleting it again with a second tap. categoryRows opens drawer row 1 and waits for its five
 * rows; imageLoaded and background read a row's state. saved looks a story up in the database by
 * post id. The tests change how images load: one swaps in a Picasso downloader that fails once per
 * chosen URL, and another puts a plain file where the image folder would go. Each then checks
 * whether the saved story keeps its web image URL or a local file: URI.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.fragments.NewsFragment;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.SqliteDatabase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Saving a story for offline reading.
 */
public class SaveTest extends AppTest {

    /**
     * Waits first for the NewsFragment view, then for its five story rows, so callers can index
     * rows 0 to 4.
     */
    static LinearLayout categoryRows(MainActivity main) throws Exception {
        openDrawerRow(main, 1);
        waitFor(() -> page(main) instanceof NewsFragment && page(main).getView() != null);
        LinearLayout rows = page(main).getView().findViewById(R.id.lay_news);
        waitFor(() -> rows.getChildCount() == 5);
        return rows;
    }

    /** Picasso has put the loaded picture in place of the placeholder. */
    static boolean imageLoaded(View row) {
        // A row still showing its placeholder has some other drawable class, so the class name
        // tells whether Picasso's loaded image is in place.
        return ((ImageView) row.findViewById(R.id.imgv_mainImage)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    static int background(View row) {
        // getCreatedFromResId gives the drawable resource the save button's background was
        // inflated from. Its saved or unsaved state is compared as a drawable id.
        return shadowOf(row.findViewById(R.id.txtv_saveBtn).getBackground()).getCreatedFromResId();
    }

    /**
     * A linear scan of every saved story; it returns null when none has this post id.
     */
    static NewsModel saved(String postId) {
        for (NewsModel story : SqliteDatabase.getAllNews(org.robolectric.RuntimeEnvironment.getApplication()))
            if (story.getPost_id().equals(postId))
                return story;
        return null;
    }

    @Test
    public void saveKeepsTheStoryWithALocalImageAndASecondTapDeletesIt() throws Exception {
        MainActivity main = startMain();
        View row = categoryRows(main).getChildAt(0);
        View save = row.findViewById(R.id.lay_saveToLocal);
        // Saving before the row's image has loaded gives only a wait toast (see the next test), so
        // the test waits for the image first.
        waitFor(() -> imageLoaded(row));
        save.performClick();
        // The filled background is set at once on click, while the database row is written later,
        // hence the wait below.
        assertEquals(R.drawable.blue_filled, background(row));
        waitFor(() -> saved("201") != null);
        NewsModel story = saved("201");
        assertEquals("Punjab assembly meets on budget", story.getTitle());
        // A saved image path starting with file: and pointing at an existing file means the
        // picture was written to storage and the story refers to that copy.
        assertTrue(story.getImage().startsWith("file:"));
        assertTrue(new File(Uri.parse(story.getImage()).getPath()).isFile());

        // The second tap deletes synchronously; every check that follows runs without waiting.
        save.performClick();
        assertFalse(SqliteDatabase.is_AlreadyExist("201", main));
        assertEquals(R.drawable.blue_stroke, background(row));
        assertEquals("Save", ((TextView) row.findViewById(R.id.txtv_saveBtn)).getText().toString());
    }

    @Test
    public void withoutItsImageSaveOnlyAsksToWaitButALogoStorySavesAtOnce() throws Exception {
        withData(data -> data, () -> {
            MainActivity main = startMain();
            // Home's failed images are retried by Home itself, which needs it still open
            LinearLayout home = view(main, R.id.lay_news);
            waitFor(() -> home.getChildCount() == 3);
            // Two fake seconds let the first image loads finish or fail before the category opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            LinearLayout rows = categoryRows(main);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Row 1 (post 202) has no loaded image, so tapping Save only shows a toast and writes
            // nothing.
            rows.getChildAt(1).findViewById(R.id.lay_saveToLocal).performClick();
            assertEquals("Please wait while loading image.", ShadowToast.getTextOfLatestToast());
            assertFalse(SqliteDatabase.is_AlreadyExist("202", main));

            rows.getChildAt(2).findViewById(R.id.lay_saveToLocal).performClick();
            // Row 2 (post 203) uses the media logo image, which is saved at once under its web URL
            // rather than a local file.
            assertEquals("http://www.newsportal.example/images/media_logo.png", saved("203").getImage());
            return null;
        });
    }

    @Test
    public void aRowWhoseImageLoadsOnlyOnTheRetryCanBeSaved() throws Exception {
        // failOnce holds URLs whose next load fails; served holds URLs handed on to the real
        // downloader.
        Set<String> failOnce = ConcurrentHashMap.newKeySet(), served = ConcurrentHashMap.newKeySet();
        // Picasso allows a singleton to be set only before its first use, so this must run before
        // MainActivity starts.
        Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new UrlConnectionDownloader(app) {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                // remove is true only for the first load of an added URL, so each armed URL fails
                // exactly once with a 503.
                if (failOnce.remove(uri.toString()))
                    throw new ResponseException("unavailable", networkPolicy, 503);
                served.add(uri.toString());
                return super.load(uri, networkPolicy);
            }
        }).build());
        MainActivity main = startMain();
        String image = "http://www.newsportal.example/images/news1.png";
        // Home has had its own copy before the category's first load fails
        waitFor(() -> served.contains(image));
        // Armed only after Home has its own copy, so the failure hits the category row's first
        // load and not Home's.
        failOnce.add(image);
        View row = categoryRows(main).getChildAt(0);
        // An empty failOnce shows the failing load happened, and a loaded image then shows the
        // retry succeeded.
        waitFor(() -> failOnce.isEmpty() && imageLoaded(row));
        row.findViewById(R.id.lay_saveToLocal).performClick();
        waitFor(() -> saved("201") != null);
    }

    @Test
    public void anImageThatCannotBeWrittenLeavesTheStoryWithItsWebImage() throws Exception {
        // An empty regular file at the path of the media_punjab folder stops a directory being
        // created there, so writing the image fails.
        File folder = new File(Environment.getExternalStorageDirectory(), "media_punjab");
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[0]);
        MainActivity main = startMain();
        View row = categoryRows(main).getChildAt(0);
        waitFor(() -> imageLoaded(row));
        row.findViewById(R.id.lay_saveToLocal).performClick();
        waitFor(() -> saved("201") != null);
        // After the failed write the story is still saved, keeping its web image URL.
        assertEquals("http://www.newsportal.example/images/news1.png", saved("201").getImage());
    }
}
