/*
 * Checks that drawer rows 12, 13 and 20 each open the same web-page fragment with its own url and
 * title, that the page is rebuilt from saved state when the activity is made anew, and that the
 * invite row shares the app link the service stored. The recreation test registers a fragment
 * lifecycle callback on the new activity before it starts, so every staff page view created during
 * restore is recorded.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.fragments.FragmentStaff;
import com.bellaro.mediapunjab.utils.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The staff, reporters and supplement pages, and inviting friends.
 */
public class PagesTest extends AppTest {

    @Test
    public void staffReportersAndSupplementShowTheirPagesAlsoWhenRecreated() throws Exception {
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        // Each entry holds the drawer position, the expected title and the url the web view should
        // have loaded last.
        String[][] pages = {{"12", "Staff", "http://news-portal.example/staff.php"},
                {"13", "Reporters", "http://news-portal.example/reporter.php"},
                {"20", "Supplement", "http://news-portal.example/supplement.php"}};
        for (String[] page : pages) {
            openDrawerRow(main, Integer.parseInt(page[0]));
            waitFor(() -> page(main) instanceof FragmentStaff && page(main).getView() != null);
            assertEquals(page[2], shadowOf((WebView) page(main).getView()).getLastLoadedUrl());
            // The title is trimmed before it is compared.
            assertEquals(page[1], ((TextView) view(main, R.id.txtv_title)).getText().toString().trim());
        }

        // Turning the phone makes the activity and its page anew from the saved state: the page
        // loads its url again, before MainActivity opens Home as it does on every start.
        Bundle saved = new Bundle();
        // The state is saved before pause, stop and destroy, so the bundle holds the page open
        // last, the supplement page.
        controller.saveInstanceState(saved).pause().stop().destroy();
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).create(saved);
        List<String> loaded = new ArrayList<>();
        // The callback is registered after create but before start, so the fragment views restored
        // from the bundle are caught; false leaves out fragments nested inside other fragments.
        turned.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment page, View view, Bundle state) {
                if (page instanceof FragmentStaff)
                    loaded.add(shadowOf((WebView) view).getLastLoadedUrl());
            }
        }, false);
        turned.start().restoreInstanceState(saved).postCreate(saved).resume().visible();
        // Exactly one url is recorded: only the supplement page, open last before the turn,
        // creates a staff page view and loads its url.
        assertEquals(Arrays.asList("http://news-portal.example/supplement.php"), loaded);
    }

    @Test
    public void inviteSharesTheAppLinkTheServiceGave() throws Exception {
        MainActivity main = startMain();
        // The shared text comes from the link the service stored, so the wait makes sure it is
        // present before row 23 is tapped.
        waitFor(() -> SharedPrefs.contains(SharedPrefs.google_app_link, main));
        openDrawerRow(main, 23);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.bellaro.mediapunjab", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
