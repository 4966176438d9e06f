/*
 * Exercises the feed of posts on the main screen's third tab, a post's detail screen, one member's
 * post list, full-screen photos and publishing. Most tests enter through feed, which logs a test
 * member in and waits for the first page; detail then taps a feed row and waits for the detail
 * list. Member 1, Leo, can load more and comment and wrote post 1; member 2 gets the not-VIP
 * prompt for both actions. Screens that change data finish with result code 101, and tests pass
 * that code back to the list that opened them so it reloads.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvoza.babyhey.ui.FreshDetailActivity;
import com.ralvoza.babyhey.ui.FreshListActivity;
import com.ralvoza.babyhey.ui.ImageLookActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.PublishFreshActivity;
import com.ralvoza.babyhey.ui.VipUpdateActivity;
import com.ralvoza.babyhey.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

/** The fresh feed, post details, a member's posts, photos and publishing. */
public class FreshTest extends AppTestBase {

    /** Logs in, opens Main and its Fresh tab; answers the feed fragment's view once page 1 is in. */
    private View feed(String phone) {
        login(phone);
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rb_3);
        // rb_3 selects the third tab, whose fragment sits at index 2.
        View root = main.fragments.get(2).getView();
        ListView list = root.findViewById(R.id.listview);
        // The adapter can still be null when the tab first shows, so both checks are needed before
        // the rows are counted.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return root;
    }

    private static View row(View root, int position) {
        ListView list = root.findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    private PopupWindow popup() {
        // Returns the popup window itself rather than its content view.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** From the feed, taps a row and opens the detail screen it starts. */
    private FreshDetailActivity detail(String phone, int position) {
        // Each call logs in and opens a new main screen, so a test calls it only once.
        assertTrue(row(feed(phone), position).performClick());
        Intent intent = nextStarted();
        assertStarted(FreshDetailActivity.class, intent);
        FreshDetailActivity detail = open(FreshDetailActivity.class, intent);
        ListView list = detail.findViewById(R.id.listview);
        // More than one row means the post head at row 0 and at least one comment have loaded.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return detail;
    }

    private static View detailHead(Activity detail) {
        ListView list = detail.findViewById(R.id.listview);
        // Row 0 of the detail list is the post head, with the content, likes, comment count and
        // delete button; comment rows follow it.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void feedShowsNewestPostsAndVipLoadsMore() {
        View root = feed("13800000001");
        ListView list = root.findViewById(R.id.listview);
        // The first page holds six posts, newest first.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Lily", text(row(root, 0), R.id.name_tv));
        TextView longPost = row(root, 0).findViewById(R.id.content_tv);
        assertTrue(longPost.getText().toString().startsWith("Sunny afternoon at the lake.\n"));
        assertEquals(4, longPost.getMaxLines()); // eight lines fold to four
        assertEquals(View.VISIBLE, row(root, 0).findViewById(R.id.expand_btn).getVisibility());
        // Expanding raises the line cap from 4 to 20, and a second tap folds it back to 4.
        tap(row(root, 0), R.id.expand_btn);
        idle();
        assertEquals(20, longPost.getMaxLines());
        tap(row(root, 0), R.id.expand_btn);
        assertEquals(4, longPost.getMaxLines());
        offline();
        pullUp(root);
        assertToast(app.getString(R.string.no_net_hint));
        // The failed request must leave load-more ended so that a later pull can start again.
        assertLoadMoreEnded(root);
        online();
        pullUp(root); // the page that failed is asked for again
        // The retried page adds one post, so 6 rows become 7.
        idleUntil(() -> list.getAdapter().getCount() == 7);
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void loadMoreNeedsVip() {
        View root = feed("13800000002");
        pullUp(root);
        idle();
        // Member 2 is refused: the list keeps its six rows, and a not-VIP popup opens whose sure
        // button leads to the VIP upgrade screen.
        assertEquals(6, ((ListView) root.findViewById(R.id.listview)).getAdapter().getCount());
        View pop = popup().getContentView();
        assertEquals(app.getString(R.string.not_vip_hint), text(pop, R.id.pop_message_tv));
        assertEquals(app.getString(R.string.sure), text(pop, R.id.delete_tv));
        tap(pop, R.id.delete_tv);
        assertStarted(VipUpdateActivity.class, nextStarted());
    }

    @Test
    public void likeThenUnlikeInFeed() {
        // The row view is kept and checked after each tap, so the like count must change in that
        // same view.
        View first = row(feed("13800000001"), 0);
        assertEquals("2", text(first, R.id.zan_num_tv));
        // Member 1 already likes post 0, so the heart tap removes the like (2 to 1); tapping the
        // count label toggles it as well, back to 2.
        tap(first, R.id.zan_iv);
        assertToast("Like removed");
        assertEquals("1", text(first, R.id.zan_num_tv));
        tap(first, R.id.zan_num_tv);
        assertToast("Liked");
        assertEquals("2", text(first, R.id.zan_num_tv));
    }

    @Test
    public void shareOpensChooser() {
        tap(row(feed("13800000001"), 0), R.id.share_tv);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.app_share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text names the sharing member, Leo, followed by a space and the home URL.
        assertEquals(app.getString(R.string.app_share_content, "Leo") + " " + Constants.HOME_URL,
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing also leaves the app icon written to ICON_PATH.
        assertTrue(new File(Constants.ICON_PATH).exists());
    }

    @Test
    public void detailShowsLikersAndComments() {
        FreshDetailActivity detail = detail("13800000001", 1);
        View head = detailHead(detail);
        assertEquals("First post here. Hello everyone!", text(head, R.id.content_tv));
        // Post 1 has one like, one liker avatar and two comments, which gives 1 head row plus 2
        // comment rows, 3 in all.
        assertEquals("1", text(head, R.id.zan_num_tv_1));
        assertEquals("2 " + app.getString(R.string.comment), text(head, R.id.comment_tv));
        assertEquals(1, ((ViewGroup) head.findViewById(R.id.zan_head_layout)).getChildCount());
        assertEquals(3, ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount());
        // The delete button shows because member 1 wrote post 1.
        assertEquals(View.VISIBLE, head.findViewById(R.id.delete_tv).getVisibility());
    }

    @Test
    public void commentNeedsGrade() {
        FreshDetailActivity detail = detail("13800000002", 0);
        // Member 2 did not write post 0, so the delete button is gone, and a comment attempt
        // brings the not-VIP popup.
        assertEquals(View.GONE, detailHead(detail).findViewById(R.id.delete_tv).getVisibility());
        type(detail, R.id.comment_et, "Hi");
        tap(detail, R.id.send_btn);
        View pop = popup().getContentView();
        assertEquals(app.getString(R.string.not_vip_hint), text(pop, R.id.pop_message_tv));
        tap(pop, R.id.delete_tv);
        assertStarted(VipUpdateActivity.class, nextStarted());
    }

    @Test
    public void commentIsPostedAndListed() {
        FreshDetailActivity detail = detail("13800000001", 0);
        ListView list = detail.findViewById(R.id.listview);
        // Toasts are cleared first so that the null check proves an empty comment is ignored
        // without any message.
        ShadowToast.reset();
        tap(detail, R.id.send_btn);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        type(detail, R.id.comment_et, "Lovely lake");
        tap(detail, R.id.send_btn);
        assertToast("Comment posted");
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.comment_et));
        // The new comment adds one row, which brings the list to 3.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        // Result code 101 tells the opening screen that the post changed.
        assertEquals(101, shadowOf(detail).getResultCode());
    }

    @Test
    public void deleteOwnPost() {
        FreshDetailActivity detail = detail("13800000001", 1);
        // Deleting one's own post shows a toast, sets result 101 and closes the screen.
        tap(detailHead(detail), R.id.delete_tv);
        assertToast("Deleted");
        assertEquals(101, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void photoOpensFullScreen() {
        ViewGroup photos = row(feed("13800000001"), 0).findViewById(R.id.image_layout);
        // image_layout holds rows of photos, and child 1 of the first row is the post's second
        // photo.
        assertTrue(((ViewGroup) photos.getChildAt(0)).getChildAt(1).performClick());
        Intent intent = nextStarted();
        assertStarted(ImageLookActivity.class, intent);
        // The viewer receives every photo URL joined by semicolons, 2 here, and the tapped index
        // 1, at which the pager opens.
        assertEquals(2, intent.getStringExtra("url").split(";").length);
        assertEquals(1, intent.getIntExtra("index", -1));
        ImageLookActivity look = open(ImageLookActivity.class, intent);
        ViewPager pager = look.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Tapping a page closes the viewer.
        assertTrue(pager.getChildAt(0).performClick());
        assertTrue(look.isFinishing());
    }

    @Test
    public void otherMembersEmptyList() {
        login("13800000001");
        Intent intent = new Intent(app, FreshListActivity.class).putExtra("userId", 2).putExtra("userName", "Max");
        FreshListActivity list = open(FreshListActivity.class, intent);
        // Member 2 has no posts, so the empty layout shows, and the top-right publish button stays
        // hidden on another member's list.
        idleUntil(() -> list.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.null_layout).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.top_right_iv).getVisibility());
        // The title is the member's name followed by the persion_fresh string.
        assertEquals("Max" + app.getString(R.string.persion_fresh), text(list.getWindow().getDecorView(), R.id.top_title));
    }

    /** Offline, a post's details and a member's posts end their first refresh; the posts offer to try again. */
    @Test
    public void offlineDetailAndListEndTheirRefresh() {
        assertTrue(row(feed("13800000001"), 0).performClick());
        // The detail intent is taken while online, and the network is cut before the screen opens,
        // so its first load fails.
        Intent detail = nextStarted();
        offline();
        assertRefreshEnded(open(FreshDetailActivity.class, detail).getWindow().getDecorView());
        Intent own = new Intent(app, FreshListActivity.class).putExtra("userId", 1).putExtra("userName", "Leo");
        View list = open(FreshListActivity.class, own).getWindow().getDecorView();
        assertRefreshEnded(list);
        // The member list also shows the http_error_1 message in its error view.
        assertEquals(app.getString(R.string.http_error_1), text(list, R.id.error_tv));
    }

    /** Mine tab → own posts → publish text and a picked photo; the list reloads with the new post first. */
    @Test
    public void publishFromOwnPosts() throws Exception {
        login("13800000001");
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rb_4);
        // The fragment at index 3, which rb_4 selects, holds the entry to the member's own posts.
        tap(main.fragments.get(3).getView(), R.id.fresh_layout);
        Intent intent = nextStarted();
        assertStarted(FreshListActivity.class, intent);
        FreshListActivity own = open(FreshListActivity.class, intent);
        ListView list = own.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null);
        // Member 1 starts with a single post of their own.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Leo" + app.getString(R.string.persion_fresh), text(own.getWindow().getDecorView(), R.id.top_title));

        tap(own, R.id.top_right_iv);
        Intent publishIntent = nextStarted();
        assertStarted(PublishFreshActivity.class, publishIntent);
        PublishFreshActivity publish = open(PublishFreshActivity.class, publishIntent);
        // Publishing with neither text nor photo is refused with the empty hint.
        tap(publish, R.id.right_tv);
        assertToast(app.getString(R.string.empty_hint));

        type(publish, R.id.content_et, "Spring is here");
        tap(publish, R.id.add_iv);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = galleryPhoto(publish.getContentResolver());
        // The gallery pick result is fed back by hand, carrying the Uri that galleryPhoto made.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // One picked photo leaves two children in the image layout.
        assertEquals(2, ((ViewGroup) publish.findViewById(R.id.image_layout)).getChildCount());

        tap(publish, R.id.right_tv);
        assertToast("Published");
        assertEquals(101, shadowOf(publish).getResultCode());
        assertTrue(publish.isFinishing());

        // Passes code 101 back to the list as the publish screen's result, which makes it reload
        // with the new post at row 0.
        shadowOf(own).receiveResult(publishIntent, 101, null);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Spring is here", text(first, R.id.content_tv));
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_layout).getVisibility());
    }

    /** Puts a photo made here into the gallery (MediaStore); answers the Uri a pick returns. */
    static Uri galleryPhoto(ContentResolver resolver) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The MediaStore insert yields the Uri first; the bitmap is then written through that Uri.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A 300 by 300 bitmap filled with one opaque colour gives a small image that can still be
        // decoded.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF88CCEE);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // PNG is lossless, so the quality of 100 has no effect; the stream closes at the end
            // of the try block.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }
}
