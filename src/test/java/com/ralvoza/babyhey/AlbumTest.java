/*
 * Robolectric tests that walk through the album screens against the local server that AppTestBase
 * starts. They cover listing albums, opening an album's photo grid and the image viewer, creating
 * and deleting albums, adding a gallery photo, and paging the photo grid. Helpers read grid cells
 * by asking the adapter for a fresh view at a position. Before asserting, they run the main looper
 * with idleUntil until adapter counts reach the expected values. Every test except the
 * missing-userId check logs in first.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvoza.babyhey.bean.AlbumBean;
import com.ralvoza.babyhey.ui.AddAlbumActivity;
import com.ralvoza.babyhey.ui.AlbumListActivity;
import com.ralvoza.babyhey.ui.AlbumPhotoListActivity;
import com.ralvoza.babyhey.ui.ImageLookActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;

import org.junit.Test;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/** Albums and their photos. */
public class AlbumTest extends AppTestBase {

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridview);
    }

    private static View cell(Activity activity, int position) {
        GridView grid = grid(activity);
        // Builds a new view from the adapter instead of finding an on-screen child, so it works
        // for positions that have not been laid out.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String name(Activity activity, int position) {
        return ((TextView) cell(activity, position).findViewById(R.id.name_tv)).getText().toString();
    }

    /** Once the covers are in (their relayout would clear a press), holds a finger on the cell past the long-press time. */
    private static void longPress(View cell) {
        idle();
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the looper clock so the view's delayed long-press check runs; the extra 200 ms
        // is margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The up keeps the original down time and arrives after the long-press timeout has passed,
        // so the long click has already fired and no tap follows.
        cell.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Opens an album list with the extras its caller passes and waits for the albums. */
    private AlbumListActivity albums(int userId, int type) {
        AlbumListActivity list = open(AlbumListActivity.class,
                new Intent(app, AlbumListActivity.class).putExtra("userId", userId).putExtra("type", type));
        // idleUntil gives up silently after 10 s, so a list that never fills is caught by the
        // callers' later assertions.
        idleUntil(() -> grid(list).getAdapter().getCount() > 0);
        return list;
    }

    /** Taps an album and opens the photo grid it starts, once its photos are in. */
    private AlbumPhotoListActivity photos(AlbumListActivity list, int position, int cells) {
        // performClick returns true only when a click listener handled the tap, so this also
        // proves the cell is clickable.
        assertTrue(cell(list, position).performClick());
        Intent intent = nextStarted();
        assertStarted(AlbumPhotoListActivity.class, intent);
        AlbumPhotoListActivity photos = open(AlbumPhotoListActivity.class, intent);
        // The adapter can be null until the first answer arrives, so it is checked before its
        // count.
        idleUntil(() -> grid(photos).getAdapter() != null && grid(photos).getAdapter().getCount() == cells);
        assertEquals(cells, grid(photos).getAdapter().getCount());
        return photos;
    }

    @Test
    public void browseMembersAlbumsAndPhotos() {
        login("13800000001");
        // For user 3 with type 0, the right-hand button in the title bar must stay hidden.
        AlbumListActivity list = albums(3, 0);
        assertEquals(View.GONE, list.findViewById(R.id.top_right_iv).getVisibility());
        // Cell 1 shows the album label with its photo count, 2, which matches the two cells the
        // photo grid is expected to hold.
        assertEquals("\u9ed8\u8ba4\u76f8\u518c (2)", name(list, 1));
        AlbumPhotoListActivity photos = photos(list, 1, 2);
        assertEquals("\u9ed8\u8ba4\u76f8\u518c", ((TextView) photos.findViewById(R.id.top_title)).getText().toString());
        assertTrue(cell(photos, 1).performClick());
        Intent look = nextStarted();
        assertStarted(ImageLookActivity.class, look);
        // The viewer receives every photo URL joined by semicolons, the tapped index and type 0.
        assertEquals(2, look.getStringExtra("url").split(";").length);
        assertEquals(1, look.getIntExtra("index", -1));
        assertEquals(0, look.getIntExtra("type", -1));
    }

    @Test
    public void missingUserIdIsReported() {
        open(AlbumListActivity.class);
        // Without a userId extra, the screen must report the error as a toast.
        assertToast(app.getString(R.string.error_userid));
    }

    /** Mine tab → own albums → create one; an empty name is refused first. */
    @Test
    public void createAlbumFromMineTab() {
        login("13800000001");
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rb_4);
        // Spaces the next click from the tab tap, because clicks closer together than 300 ms are
        // dropped.
        pause();
        // Fragment 3 is the one that the rb_4 tab shows.
        assertTrue(main.fragments.get(3).getView().findViewById(R.id.album_layout).performClick());
        Intent intent = nextStarted();
        assertStarted(AlbumListActivity.class, intent);
        AlbumListActivity list = open(AlbumListActivity.class, intent);
        // This user starts with three albums of their own.
        idleUntil(() -> grid(list).getAdapter().getCount() == 3);
        assertEquals(3, grid(list).getAdapter().getCount());

        tap(list, R.id.top_right_iv);
        Intent addIntent = nextStarted();
        assertStarted(AddAlbumActivity.class, addIntent);
        AddAlbumActivity add = open(AddAlbumActivity.class, addIntent);
        // The first tap, with an empty name, must produce only the hint toast and no album.
        tap(add, R.id.create_btn);
        assertToast(app.getString(R.string.create_alumb_hint));
        type(add, R.id.edit_text, "Pets");
        tap(add, R.id.create_btn);
        assertToast("Album created");
        // A successful create finishes with result code 101, which the list answers by reloading.
        assertEquals(101, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());

        // The two activities were built separately, so the result is handed to the list by hand.
        shadowOf(list).receiveResult(addIntent, 101, null);
        idleUntil(() -> grid(list).getAdapter().getCount() == 4);
        // The new album is appended last, at index 3, with zero photos.
        assertEquals("Pets (0)", name(list, 3));
    }

    @Test
    public void deleteAlbumButNotTheFixedOnes() {
        login("13800000001");
        // User 1 with type 1 lists three albums, and the first one refuses deletion.
        AlbumListActivity list = albums(1, 1);
        assertEquals(3, grid(list).getAdapter().getCount());
        // Cell 0 is a fixed album, so a long press shows a refusal toast instead of the popup.
        longPress(cell(list, 0));
        assertToast(app.getString(R.string.can_not_delete_album));
        // Cell 2 can be deleted, so a long press shows the confirmation popup.
        longPress(cell(list, 2));
        idle();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity()); // the press does not also open the album
        // delete_tv is ToastPopupWindow's confirm button; clicking it sends the delete.
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete_tv).performClick());
        assertToast("Deleted");
        idleUntil(() -> grid(list).getAdapter().getCount() == 2);
        assertEquals(2, grid(list).getAdapter().getCount());
    }

    /** Own album → add tile → TakePhotoWindow → gallery; the picked photo is uploaded and shown. */
    @Test
    public void addPhotoFromGallery() throws Exception {
        // The stored user's photo count before the upload, checked again at the end.
        int before = login("13800000001").getPhotos();
        // The album at position 1 shows three cells, and cell 0 is the add tile that opens
        // TakePhotoWindow.
        AlbumPhotoListActivity photos = photos(albums(1, 1), 1, 3);
        assertTrue(cell(photos, 0).performClick());
        idle();
        View window = shadowOf(app).getLatestPopupWindow().getContentView();
        // photos_btn is TakePhotoWindow's album button, and it must start an ACTION_PICK intent.
        assertTrue(window.findViewById(R.id.photos_btn).performClick());
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A result without data is refused with a toast, before any upload.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, null);
        assertToast(app.getString(R.string.can_not_find_photo));

        // A real image placed in the shadow content resolver by FreshTest.
        Uri picked = FreshTest.galleryPhoto(photos.getContentResolver());
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertToast("Upload successful");
        idleUntil(() -> grid(photos).getAdapter().getCount() == 4);
        assertEquals(4, grid(photos).getAdapter().getCount());
        // The stored user's photo count must rise by exactly one.
        assertEquals(before + 1, SqlUtil.getUser().getPhotos());
    }

    /** Thirteen photos are two pages of twelve: a load-more that failed must not skip page 2; offline the refresh ends. */
    @Test
    public void photosLoadMoreRetriesAFailedPageAndOfflineRefreshEnds() throws Throwable {
        login("13800000001");
        // Taps the album but opens the intent it starts only later, after extra photos are
        // uploaded.
        assertTrue(cell(albums(1, 0), 1).performClick());
        Intent intent = nextStarted();
        File photo = new File(app.getCacheDir(), "upload.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 20×20 JPEG serves as the upload body.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int album = ((AlbumBean) intent.getSerializableExtra("album")).getId();
        // 2 existing + 11 uploads = 13 photos: a first page of 12 and a second page of 1.
        for (int i = 0; i < 11; i++) { // the album holds two
            RequestParams upload = Tool.getParams("{\"albumId\":\"" + album + "\",\"userId\":1}", app,
                    "http://203.0.113.1/babyhey/personal/addAlbumPhotos");
            upload.addBodyParameter("albumPhotos", photo);
            // Synchronous posts, so all eleven are stored before the grid opens.
            x.http().postSync(upload, String.class);
        }
        AlbumPhotoListActivity photos = open(AlbumPhotoListActivity.class, intent);
        // Only the first page of twelve is shown at first.
        idleUntil(() -> grid(photos).getAdapter() != null && grid(photos).getAdapter().getCount() == 12);
        assertEquals(12, grid(photos).getAdapter().getCount());
        // The first pull fails, and the second must ask for page 2 again, not page 3, or the count
        // never reaches 13.
        pullUpFailingThenAgain(photos.getWindow().getDecorView());
        idleUntil(() -> grid(photos).getAdapter().getCount() == 13);
        assertEquals(13, grid(photos).getAdapter().getCount());

        // With no active network, the refresh must still end instead of spinning forever.
        offline();
        // A new instance of the screen, so its first load runs while offline.
        View offline = open(AlbumPhotoListActivity.class, intent).getWindow().getDecorView();
        assertRefreshEnded(offline);
    }
}
