/*
 * Robolectric tests that hand push messages straight to GCMIntentService and check the
 * notification it posts. Each test builds a JSON message and passes it to deliver, which runs the
 * service's intent handling on the test thread. It then finds the result through the shadow
 * notification manager. tapped reads the screen a tap would open from the notification's content
 * PendingIntent, so the tests check the target activity and the model it carries without launching
 * it.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.activity.WriterCompositions_page2;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.model.WritersModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/**
 * A push message becomes a notification that opens its story.
 */
public class PushTest extends AppTest {

    /**
     * Shadow of the app's real notification manager, so tests can count posted notifications and
     * fetch them by id.
     */
    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Hands a GCM message intent to the app's service, as the push host delivers it. */
    static void deliver(String message) {
        // With no message_type extra, the base service's onHandleIntent routes a RECEIVE intent to
        // onMessage, which reads the JSON from the message extra.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
        // handleIntent calls onHandleIntent directly on the test thread, not on the
        // IntentService's worker thread.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /** The intent the notification's tap starts. */
    Intent tapped(Notification notification) {
        // The saved intents are those the PendingIntent was built from; the last one is the
        // activity the user lands on, so a one-intent PendingIntent yields that intent.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void aStoryMessagePostsAPictureNotificationThatOpensTheStory() throws Exception {
        deliver(new JSONObject().put("post_id", "101").put("title", "Canal project opens near Ludhiana")
                .put("image", "http://www.newsportal.example/images/news1.png").put("date", "2026-12-17 09:30:00")
                .put("fb_link", "http://www.newsportal.example/news.php?id=101").toString());
        // The notification can appear after handleIntent returns, for example once the picture has
        // loaded, so the test polls for exactly one posted notification.
        waitFor(() -> notifications().size() == 1);
        // getNotification looks up by notification id, so this expects the service to post under
        // id 1.
        Notification notification = notifications().getNotification(1);
        assertEquals("Media Punjab", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Canal project opens near Ludhiana", notification.extras.getString(Notification.EXTRA_TEXT));
        // A picture in the extras shows the image URL was fetched and used as a big-picture style.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent open = tapped(notification);
        assertEquals(NewsDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("101", ((NewsModel) open.getSerializableExtra("data")).getPost_id());
    }

    @Test
    public void aWritersMessageOpensTheWritersCompositions() throws Exception {
        // A type of writers switches the target to the writer's compositions page instead of a
        // story.
        deliver(new JSONObject().put("type", "writers").put("writer_id", "2").put("title", "Baldev Gill")
                .put("image", "http://www.newsportal.example/images/writer2.png").toString());
        waitFor(() -> notifications().size() == 1);
        Intent open = tapped(notifications().getNotification(1));
        assertEquals(WriterCompositions_page2.class.getName(), open.getComponent().getClassName());
        assertEquals("2", ((WritersModel) open.getSerializableExtra("data")).getWriter_id());
        assertEquals("http://www.newsportal.example/images/writer2.png", open.getStringExtra("image"));
    }

    @Test
    public void aMessageThatIsNotJsonPostsNothing() throws Exception {
        deliver("Canal project opens");
        // A bad message has no notification count to wait for, so two fake seconds of main-looper
        // time are run before checking that nothing was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, notifications().size());
    }
}
