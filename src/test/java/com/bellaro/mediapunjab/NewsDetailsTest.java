/*
 * Opens the story details activity with a NewsModel in the "data" extra and checks its title, date
 * and description, whether the description is fetched from the service, the three share icons and
 * the image placeholder. story builds the same story each time with a chosen description, and
 * askedForDescription scans the recorded service requests for a newsDescription request for post
 * 101.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.model.NewsModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * A story's details, and sharing it.
 */
public class NewsDetailsTest extends AppTest {

    /**
     * The description the service holds for story 101; the fetching test expects the fetched text
     * to equal it.
     */
    static final String BODY = "A new irrigation canal opened near Ludhiana on Thursday. The district administration said"
            + " more details would be shared with residents at the weekly meeting on Friday.";

    /** Story 101 as a push message carries it: no description. */
    static NewsModel story(String description) {
        // Passing null as the description gives the push-message shape, while passing BODY gives
        // the complete story.
        NewsModel story = new NewsModel();
        story.setPost_id("101");
        story.setTitle("Canal project opens near Ludhiana");
        story.setDate("2026-12-17 09:30:00");
        story.setImage("http://www.newsportal.example/images/news1.png");
        story.setUrlToShare("http://www.newsportal.example/news.php?id=101");
        story.setDescription(description);
        return story;
    }

    static NewsDetails open(NewsModel story) {
        // setup runs create, start and resume with the intent, so the views exist when the
        // activity is returned.
        return Robolectric.buildActivity(NewsDetails.class, new Intent().putExtra("data", story)).setup().get();
    }

    static String text(NewsDetails details, int id) {
        return text(details.getWindow().getDecorView(), id);
    }

    boolean askedForDescription() {
        // Iterating while holding the list's monitor means no writer that also locks the list can
        // change it mid-scan.
        synchronized (service.requests) {
            for (Map<String, String> request : service.requests)
                if ("newsDescription".equals(request.get("action")) && "101".equals(request.get("post_id")))
                    return true;
        }
        return false;
    }

    @Test
    public void aStoryWithItsDescriptionShowsWithoutARequest() throws Exception {
        // Clearing the recorded requests first stops a description request left by an earlier test
        // from failing the negative check.
        service.requests.clear();
        NewsDetails details = open(story(BODY));
        waitFor(() -> !text(details, R.id.jtxtv_description).isEmpty());
        assertEquals(BODY, text(details, R.id.jtxtv_description));
        assertEquals("Canal project opens near Ludhiana", text(details, R.id.txtv_news));
        assertEquals("17-Dec-2026", text(details, R.id.txtv_date));
        // A story that already carries its description sends no newsDescription request for post
        // 101.
        assertTrue(!askedForDescription());
    }

    @Test
    public void aStoryWithoutDescriptionFetchesIt() throws Exception {
        // Without a description the activity asks the service for it, and the wait ends once the
        // fetched text is shown.
        NewsDetails details = open(story(null));
        waitFor(() -> !text(details, R.id.jtxtv_description).isEmpty());
        assertEquals(BODY, text(details, R.id.jtxtv_description));
        assertTrue(askedForDescription());
    }

    @Test
    public void theShareIconsShareTheStory() throws Exception {
        NewsDetails details = open(story(BODY));
        view(details, R.id.imgv_twitter).performClick();
        Intent tweet = nextStarted(details);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        // The shared text is the title, a newline and a space, the description, a newline and the
        // share url.
        assertEquals("Canal project opens near Ludhiana\n " + BODY + "\nhttp://www.newsportal.example/news.php?id=101",
                tweet.getStringExtra(Intent.EXTRA_TEXT));

        view(details, R.id.imgv_fb).performClick();
        Intent facebook = nextStarted(details);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertTrue(String.valueOf(facebook.getExtras()), facebook.getExtras().toString().contains("news.php?id=101"));

        view(details, R.id.imgv_whatsapp).performClick();
        // The chooser wraps the targeted intent in EXTRA_INTENT, which must name the chat app's
        // package, carry a stream extra, and have text starting with the title, a newline and a
        // tab.
        Intent chooser = awaitStarted(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent whatsapp = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertNotNull(whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith("Canal project opens near Ludhiana\n\t"));
    }

    @Test
    public void aStoryWithoutAnImageShowsThePlaceholderAlsoFullScreen() throws Exception {
        NewsModel story = story(BODY);
        // With the image set to an empty string, tapping the main image still opens the
        // full-screen dialog, and its progress view is gone.
        story.setImage("");
        NewsDetails details = open(story);
        waitFor(() -> !text(details, R.id.jtxtv_description).isEmpty());
        view(details, R.id.imgv_mainImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress).getVisibility());
    }
}
