/*
 * Robolectric tests for the suggestion form opened from drawer row 22. fill types all five fields
 * and taps Submit in one call. Results are read from the latest toast, from the page shown
 * afterwards, and from the suggestions the fake service recorded. Validation is checked one field
 * at a time, in the order the form checks them.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.fragments.ContactUsFragment;
import com.bellaro.mediapunjab.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * The suggestion form.
 */
public class SuggestionTest extends AppTest {

    /**
     * Returns the ContactUsFragment's root view once it exists, so fill can find the fields.
     */
    static View form(MainActivity main) throws Exception {
        openDrawerRow(main, 22);
        waitFor(() -> page(main) instanceof ContactUsFragment && page(main).getView() != null);
        return page(main).getView();
    }

    /**
     * The name goes into ed_subject, and the service receives it under the name key.
     */
    static void fill(View form, String name, String email, String address, String phone, String message) {
        ((EditText) form.findViewById(R.id.ed_subject)).setText(name);
        ((EditText) form.findViewById(R.id.ed_email)).setText(email);
        ((EditText) form.findViewById(R.id.ed_address)).setText(address);
        ((EditText) form.findViewById(R.id.ed_pnNumber)).setText(phone);
        ((EditText) form.findViewById(R.id.ed_message)).setText(message);
        // Every fill ends with Submit, so each call is one full submission attempt.
        form.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void aCompleteSuggestionIsSentAndHomeOpens() throws Exception {
        MainActivity main = startMain();
        // Clearing earlier suggestions makes index 0 the one sent by this test.
        service.suggestions.clear();
        fill(form(main), "Harjit", "harjit@example.com", "Model Town, Ludhiana", "9876543210", "More village news, please.");
        // A successful send replaces the form with the Home page.
        waitFor(() -> page(main) instanceof HomeFragment);
        assertEquals("Suggestion sent successfully.", ShadowToast.getTextOfLatestToast());
        Map<String, String> kept = service.suggestions.get(0);
        assertEquals("Harjit", kept.get("name"));
        assertEquals("harjit@example.com", kept.get("email"));
        assertEquals("9876543210", kept.get("phone_no"));
        assertEquals("More village news, please.", kept.get("message"));
    }

    @Test
    public void eachMissingOrWrongFieldIsPointedOut() throws Exception {
        MainActivity main = startMain();
        View form = form(main);
        service.suggestions.clear();
        // Name is checked before anything else, so this call reports only the missing name.
        fill(form, "", "", "Model Town", "98765", "Hello");
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        // A non-empty email must be valid; harjit@ fails the check.
        fill(form, "Harjit", "harjit@", "Model Town", "98765", "Hello");
        assertEquals("Invalid Email-ID", ShadowToast.getTextOfLatestToast());
        // An empty email passes, so the empty address is the next field reported.
        fill(form, "Harjit", "", "", "98765", "Hello");
        assertEquals("Please enter your address.", ShadowToast.getTextOfLatestToast());
        // Only an empty phone number is reported; the five-digit 98765 is accepted in the other
        // calls.
        fill(form, "Harjit", "harjit@example.com", "Model Town", "", "Hello");
        assertEquals("Please enter your Phone Number.", ShadowToast.getTextOfLatestToast());
        // an empty message only shakes its field (Robolectric runs the shake to its end at once)
        ShadowToast.reset();
        // A message of a single space counts as empty; with no toast to read, the test checks that
        // no toast was shown and nothing was sent.
        fill(form, "Harjit", "", "Model Town", "98765", " ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(service.suggestions.isEmpty());
    }

    @Test
    public void withoutTheServiceItAsksToCheckTheConnection() throws Exception {
        MainActivity main = startMain();
        View form = form(main);
        // withoutService runs this block with the service unreachable, so the send fails and the
        // connection toast appears.
        withoutService(() -> {
            fill(form, "Harjit", "", "Model Town", "98765", "Hello");
            waitFor(() -> "Please check internet connection.".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
    }
}
