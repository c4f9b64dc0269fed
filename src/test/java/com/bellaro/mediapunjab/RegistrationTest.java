package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.utils.SharedPrefs;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Registration with GCM and the update prompt.
 */
public class RegistrationTest extends AppTest {

    /**
     * The fake service records requests from another thread, so the list is scanned under its own
     * lock. The method is true once any currentDate request carried this device_token.
     */
    boolean currentDateSentWith(String deviceToken) {
        synchronized (service.requests) {
            for (Map<String, String> request : service.requests)
                if ("currentDate".equals(request.get("action")) && deviceToken.equals(request.get("device_token")))
                    return true;
        }
        return false;
    }

    @Test
    public void theRegistrationIdIsStoredAndSentAndTheServiceDateAndLinkKept() throws Exception {
        // Skipping the introduction lets MainActivity go straight to its startup work,
        // registration included.
        SharedPrefs.putBool(SharedPrefs.NEED_INTRODUCTION, false, app);
        Robolectric.buildActivity(MainActivity.class).setup();
        String id = GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID");
        // The id must be both stored in preferences and sent with a currentDate request before the
        // service's answer is checked.
        waitFor(() -> id.equals(SharedPrefs.getString(SharedPrefs.device_id, app)) && currentDateSentWith(id));
        waitFor(() -> SharedPrefs.contains(SharedPrefs.CURRENT_DATE, app) && SharedPrefs.contains(SharedPrefs.google_app_link, app));
        assertEquals(NEWEST, SharedPrefs.getString(SharedPrefs.CURRENT_DATE, app));
        assertEquals("https://play.google.com/store/apps/details?id=com.bellaro.mediapunjab", SharedPrefs.getString(SharedPrefs.google_app_link, app));
    }

    @Test
    public void withoutNetworkRegistrationIsTriedAFewTimesAndThenLeft() throws Exception {
        // Each task handed to AsyncTask is counted and then run on the real thread pool. The count
        // measures how many attempts the app makes.
        AtomicInteger tasks = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SharedPrefs.putBool(SharedPrefs.NEED_INTRODUCTION, false, app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // 120 steps of one fake second each, about two minutes of main-looper time. The short real
        // sleeps let pool threads finish and post back.
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        int afterTwoMinutes = tasks.get();
        // Fewer than 20 tasks in two minutes shows the attempts are limited, not repeated every
        // second.
        assertTrue("tasks: " + afterTwoMinutes, afterTwoMinutes < 20);
        // A further fake minute, with time for any last task to run, must add no task at all: the
        // app has stopped trying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(afterTwoMinutes, tasks.get());
        // No registration ever succeeded, so no device id may be stored.
        assertTrue(!SharedPrefs.contains(SharedPrefs.device_id, app));
    }

    /** Starts MainActivity, waits for the update prompt and taps Ok: the page it opens. */
    static Uri okOnThePrompt() throws Exception {
        // startMain and nextStarted come from AppTest.
        MainActivity main = startMain();
        // The prompt shows only after the service's data arrives, so the test waits until the
        // latest dialog is an AlertDialog and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("new update available"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        return store.getData();
    }

    @Test
    public void anUpdateIsPromptedAndOkOpensTheStoreAppOrElseTheStoreWebPage() throws Exception {
        // withData serves the data with update_app switched from 0 to 1 for this block only, which
        // makes the app show the update prompt.
        withData(data -> data.replace("\"update_app\": \"0\"", "\"update_app\": \"1\""), () -> {
            Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.bellaro.mediapunjab");
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "Browser";
            // At first only the web URL resolves, to a made-up browser activity.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
            // checkActivities(true) makes startActivity throw for an intent that no activity
            // resolves. The market intent therefore fails here, and the app falls back to the web
            // page.
            shadowOf(app).checkActivities(true);

            assertEquals(web, okOnThePrompt());

            Uri market = Uri.parse("market://details?id=com.bellaro.mediapunjab");
            // Once the market URI also resolves, Ok opens it directly instead of the web page.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), browser);
            assertEquals(market, okOnThePrompt());
            return null;
        });
    }
}
