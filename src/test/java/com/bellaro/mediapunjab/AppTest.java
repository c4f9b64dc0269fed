package com.bellaro.mediapunjab;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.utils.SharedPrefs;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

import newsservice.NewsService;

/**
 * Starts the news service stand-in once per run, on the port the JVM's http.proxyPort names, and
 * offers the waits and view searches the screen tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The newest story's time in the service's data: its currentDate. */
    protected static final String NEWEST = "2026-12-17 11:00:00";
    protected static NewsService service;
    protected Application app;

    @Before
    public void startService() throws Exception {
        if (service == null)
            service = NewsService.start(new File(System.getProperty("newsservice.data")), Integer.getInteger("http.proxyPort"));
        app = RuntimeEnvironment.getApplication();
        // Robolectric turns its clock back for each test, which leaves the delayed messages of
        // Picasso's dispatcher, made under the last test's clock, waiting: each test gets its own.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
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

    /** MainActivity as the introduction leaves it: the service's day stored, Home requested. */
    protected static MainActivity startMain() {
        return mainController().get();
    }

    protected static ActivityController<MainActivity> mainController() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefs.putBool(SharedPrefs.NEED_INTRODUCTION, false, app);
        SharedPrefs.putString(SharedPrefs.SELECTED_DATE, NEWEST, app);
        SharedPrefs.putString(SharedPrefs.CURRENT_DATE, NEWEST, app);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the drawer row at position as a user would: the "Menu" text, then the row. */
    protected static void openDrawerRow(MainActivity main, int position) throws Exception {
        main.findViewById(R.id.txtv_homeText).performClick();
        RecyclerView rows = view(main, R.id.fragment_navigation_drawer);
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Runs body with the service answering from a copy of its data that edit has changed, kept
     * apart from the service's images, so that every image request fails.
     */
    protected static void withData(UnaryOperator<String> edit, Callable<Void> body) throws Exception {
        File defaults = new File(System.getProperty("newsservice.data"));
        File changed = new File(Files.createTempDirectory("news").toFile(), "data.json");
        Files.write(changed.toPath(), edit.apply(new String(Files.readAllBytes(defaults.toPath()), StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8));
        service.stop();
        service = NewsService.start(changed, Integer.getInteger("http.proxyPort"));
        try {
            body.call();
        } finally {
            service.stop();
            service = NewsService.start(defaults, Integer.getInteger("http.proxyPort"));
        }
    }

    /** Runs body with the service unreachable: the proxy names a port nothing listens on. */
    protected static void withoutService(Callable<Void> body) throws Exception {
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            body.call();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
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

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, int id) {
        return (T) activity.getWindow().getDecorView().findViewById(id);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the activity to start another, as when an image has first to load. */
    protected static Intent awaitStarted(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(activity)) != null);
        return started[0];
    }

    /** The text of the TextView with that id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
