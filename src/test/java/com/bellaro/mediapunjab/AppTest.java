package com.bellaro.mediapunjab;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.utils.SharedPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsservice.NewsService;

/**
 * Starts the news service stand-in once per run, on the port the JVM's http.proxyPort names, and
 * offers the waits and view searches the screen tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static NewsService service;
    protected Application app;

    @Before
    public void startService() throws Exception {
        if (service == null)
            service = NewsService.start(new File(System.getProperty("newsservice.data")), Integer.getInteger("http.proxyPort"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Runs the main looper, letting time pass, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** MainActivity as a later launch opens it: the introduction done, Home requested. */
    protected static MainActivity startMain() throws Exception {
        SharedPrefs.putBool(SharedPrefs.NEED_INTRODUCTION, false, RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The shown TextViews under root whose text contains part. */
    protected static List<TextView> texts(View root, String part) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(part))
            found.add((TextView) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) root).getChildAt(i), part));
        return found;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
