/*
 * Checks the picture albums, the advertisements grid and the image pager both of them open, and
 * sharing a picture from that pager. openPager taps a grid cell and returns the pager from the
 * dialog it shows, shownPage finds the page the pager has on screen, and sharedToWhatsApp taps
 * that page's chat icon and returns the targeted intent. MediaStoreWithoutRoom stands in for the
 * media store so the share can be checked when nothing is stored, and withData rewrites the
 * service data so one picture has no image.
 */
package com.bellaro.mediapunjab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaro.mediapunjab.activity.Gallery;
import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.fragments.AdsFragment_V2;
import com.bellaro.mediapunjab.fragments.FragmentPictures;
import com.bellaro.mediapunjab.utils.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pictures and advertisements, and sharing from the image pager they open.
 */
public class PicturesTest extends AppTest {

    /** Taps the grid's cell at position and returns the image pager it opens. */
    static AutoScrollViewPager openPager(GridView grid, int position, int cells) throws Exception {
        // The wait needs the adapter to be set and exactly the given number of cells laid out, so
        // getChildAt(position) returns a real cell.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == cells);
        grid.getChildAt(position).findViewById(R.id.imgv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AutoScrollViewPager pager = dialog.findViewById(R.id.auto_viewpager);
        // The pager opens on the tapped cell's index, so position 1 starts on the second picture.
        assertEquals(position, pager.getCurrentItem());
        return pager;
    }

    /** The pager's page on screen. */
    static View shownPage(AutoScrollViewPager pager) throws Exception {
        // Until the pager is laid out its width is zero, so every child's left edge and the scroll
        // offset would all be zero and the first child would match wrongly.
        waitFor(() -> pager.getWidth() > 0);
        // The shown page is the child whose left edge equals the scroll offset; with page width w,
        // item 2 has its left edge at 2w.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        // Reached when no child lines up with the scroll offset, for example in the middle of a
        // swipe.
        throw new AssertionError("no page shown");
    }

    /** Taps the page's WhatsApp icon once its picture has loaded: the intent sent to WhatsApp. */
    static Intent sharedToWhatsApp(Gallery gallery, View page) throws Exception {
        // The progress bar leaves when the picture has loaded, so the icon is tapped only after
        // that.
        waitFor(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        page.findViewById(R.id.imgv_whatsapp).performClick();
        // The started intent is a chooser, and its EXTRA_INTENT holds the intent aimed at the chat
        // app's package.
        Intent whatsapp = awaitStarted(gallery).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        return whatsapp;
    }

    @Test
    public void anAlbumOpensItsPicturesAndAPictureOpensThePagerThere() throws Exception {
        MainActivity main = startMain();
        openDrawerRow(main, 15);
        waitFor(() -> page(main) instanceof FragmentPictures && page(main).getView() != null);
        RecyclerView albums = page(main).getView().findViewById(R.id.recyclerView);
        // The holder at adapter position 1 exists only once the list has bound that row.
        waitFor(() -> albums.getAdapter() != null && albums.findViewHolderForAdapterPosition(1) != null);
        View second = albums.findViewHolderForAdapterPosition(1).itemView;
        // Waiting for the album name to be bound makes sure the click goes to the second album.
        waitFor(() -> ((TextView) second.findViewById(R.id.CustomerName)).getText().toString().equals("Kabaddi Cup"));
        second.performClick();
        Intent started = nextStarted(main);
        assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
        // The album's id travels in the "ID" extra, here "2" for the second album.
        assertEquals("2", started.getStringExtra("ID"));

        // The Gallery is built from the captured intent so that it loads that album; its grid has
        // two pictures, and the second one is opened.
        Gallery gallery = Robolectric.buildActivity(Gallery.class, started).setup().get();
        openPager(view(gallery, R.id.gridView), 1, 2);
    }

    @Test
    public void thePagersShareIconsShareThePicture() throws Exception {
        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent().putExtra("ID", "1")).setup().get();
        // Album 1 has three pictures; the third is opened, and the page shown for it is shared.
        View page = shownPage(openPager(view(gallery, R.id.gridView), 2, 3));
        page.findViewById(R.id.imgv_fb).performClick();
        Intent facebook = nextStarted(gallery);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The extras passed to the sharing activity carry the picture's image path.
        assertTrue(facebook.getExtras().toString().contains("images/picture3.png"));

        assertNotNull(sharedToWhatsApp(gallery, page).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theAdsShowInAGridWhoseTapOpensThePagerThere() throws Exception {
        MainActivity main = startMain();
        // Row 19 opens the advertisements page, whose grid of two ads opens the same kind of
        // pager.
        openDrawerRow(main, 19);
        waitFor(() -> page(main) instanceof AdsFragment_V2 && page(main).getView() != null);
        View page = shownPage(openPager(page(main).getView().findViewById(R.id.gridView), 1, 2));
        page.findViewById(R.id.imgv_fb).performClick();
        assertTrue(nextStarted(main).getExtras().toString().contains("images/ad2.png"));
    }

    /** A media store that takes in no file, as when the app may not write to storage. */
    public static class MediaStoreWithoutRoom extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // insert returns the given uri with id 1 appended but stores nothing; query returns
            // null, and delete and update report zero rows, so nothing inserted can be read back.
            return ContentUris.withAppendedId(uri, 1);
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPictureTheDeviceCannotStoreGoesToWhatsAppWithoutIt() throws Exception {
        // The provider is registered under the media store authority, so the gallery's media store
        // calls reach it.
        Robolectric.setupContentProvider(MediaStoreWithoutRoom.class, MediaStore.AUTHORITY);
        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent().putExtra("ID", "1")).setup().get();
        View page = shownPage(openPager(view(gallery, R.id.gridView), 2, 3));
        // With nothing stored, the share to the chat app has no stream extra.
        assertNull(sharedToWhatsApp(gallery, page).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPictureWithoutAnImageShowsThePlaceholderInTheGrid() throws Exception {
        // withData rewrites the service's data for this block: the third picture's image url
        // becomes an empty string.
        withData(data -> data.replace("\"http://www.newsportal.example/images/picture3.png\"", "\"\""), () -> {
            Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent().putExtra("ID", "1")).setup().get();
            GridView grid = view(gallery, R.id.gridView);
            waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
            ImageView empty = grid.getChildAt(2).findViewById(R.id.imgv);
            waitFor(() -> empty.getDrawable() != null);
            // getCreatedFromResId names the resource the drawable was made from, which shows that
            // the cell holds the placeholder rather than a loaded picture.
            assertEquals(R.drawable.no_image_placeholder, shadowOf(empty.getDrawable()).getCreatedFromResId());
            return null;
        });
    }
}
