/*
 * Checks the three dated notice lists, each opened from a drawer row: birthdays, matrimonial and
 * name changes. pagedList opens a row, checks the day's first page of five rows, and checks that
 * scrolling to the end appends one more row without further page requests. offline runs the same
 * opening with the service withheld and expects the offline panel. thirdPageRequests counts
 * requests whose page_number is "2", and pagedList compares that count before and after scrolling.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.fragments.BirthdayFragment;
import com.bellaro.mediapunjab.fragments.MatrimonialFragment;
import com.bellaro.mediapunjab.fragments.NameChangeFragment;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.SqliteDatabase;

import org.junit.Test;

/**
 * Birthdays, matrimonial and name change: dated, paged lists.
 */
public class NoticesTest extends AppTest {


    /** Opens the drawer row, checks the day's first page and that the scroll end appends the next. */
    static LinearLayout pagedList(MainActivity main, int position, Class<? extends Fragment> kind, String first, String sixth) throws Exception {
        openDrawerRow(main, position);
        // The class check confirms that the drawer row opened the expected list before its view is
        // read.
        waitFor(() -> kind.isInstance(page(main)) && page(main).getView() != null);
        View root = page(main).getView();
        LinearLayout rows = root.findViewById(R.id.lay_news);
        waitFor(() -> rows.getChildCount() == 5 && !text(rows.getChildAt(0), R.id.txtv_news).isEmpty());
        assertEquals(first, text(rows.getChildAt(0), R.id.txtv_news));
        assertEquals("17-Dec-2026", text(rows.getChildAt(0), R.id.txtv_date));

        ScrollView scroll = root.findViewById(R.id.scrollview);
        waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // Content bottom minus viewport height is the largest scroll offset, the end of the list.
        int bottom = scroll.getChildAt(0).getBottom() - scroll.getHeight();
        // The count is taken just before scrolling, so only requests caused by the scrolls below
        // can change it.
        long thirdPages = thirdPageRequests();
        scroll.scrollTo(0, bottom);
        // reaching the end again while the next page is on its way asks for no further page
        scroll.scrollTo(0, bottom - 1);
        scroll.scrollTo(0, bottom);
        // Six rows: the page after the first adds one entry to the first five.
        waitFor(() -> rows.getChildCount() == 6 && !text(rows.getChildAt(5), R.id.txtv_news).isEmpty());
        assertEquals(sixth, text(rows.getChildAt(5), R.id.txtv_news));
        // The pause gives any extra request time to arrive before the count is compared.
        Thread.sleep(300);
        // An unchanged count of page_number "2" requests shows that neither scroll to the end
        // asked for a page beyond the one just appended.
        assertEquals(thirdPages, thirdPageRequests());
        return rows;
    }

    static long thirdPageRequests() {
        synchronized (service.requests) {
            // The stream runs under the list's lock and counts requests whose page_number is "2".
            return service.requests.stream().filter(request -> "2".equals(request.get("page_number"))).count();
        }
    }

    /** With the service unreachable the list's offline panel shows. */
    static void offline(int position, Class<? extends Fragment> kind) throws Exception {
        withoutService(() -> {
            MainActivity main = startMain();
            openDrawerRow(main, position);
            waitFor(() -> kind.isInstance(page(main)) && page(main).getView() != null);
            View root = page(main).getView();
            // The offline panel must be visible and the scroll view gone at the same time.
            waitFor(() -> root.findViewById(R.id.lay_offlineMode).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, root.findViewById(R.id.scrollview).getVisibility());
            return null;
        });
    }

    @Test
    public void birthdaysListTheDayPageOnOpenTheStoryAndSave() throws Exception {
        MainActivity main = startMain();
        LinearLayout rows = pagedList(main, 16, BirthdayFragment.class, "Happy birthday Simran", "Happy birthday Jasleen");
        // A long birthday description is shortened to a preview ending in "...".
        assertTrue(text(rows.getChildAt(0), R.id.ptv_newsDesc).endsWith("..."));
        rows.getChildAt(0).performClick();
        NewsModel story = (NewsModel) nextStarted(main).getSerializableExtra("data");
        assertEquals("401", story.getPost_id());
        // Tapping the save area of the third row stores post 403 in the local database, where
        // is_AlreadyExist then finds it.
        rows.getChildAt(2).findViewById(R.id.lay_saveToLocal).performClick();
        assertTrue(SqliteDatabase.is_AlreadyExist("403", main));
    }

    @Test
    public void matrimonialListsTheDayAndPagesOn() throws Exception {
        pagedList(startMain(), 17, MatrimonialFragment.class, "Match for engineer, 29", "Match for farmer, 33");
    }

    @Test
    public void matrimonialWithoutTheServiceShowsTheOfflinePanel() throws Exception {
        offline(17, MatrimonialFragment.class);
    }

    @Test
    public void nameChangesListTheDayAndPageOn() throws Exception {
        MainActivity main = startMain();
        pagedList(main, 18, NameChangeFragment.class, "Name change: Ravi Kumar", "Name change: Sukh");
        // The title bar shows the name of the page that is open.
        assertEquals("Name Change", text(main.getWindow().getDecorView(), R.id.txtv_title));
    }

    @Test
    public void nameChangeWithoutTheServiceShowsTheOfflinePanel() throws Exception {
        offline(18, NameChangeFragment.class);
    }
}
