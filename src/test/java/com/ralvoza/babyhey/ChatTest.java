/*
 * Drives the chat screen as a logged-in member: opening it from Lily's name card (user 3), sending
 * texts, and reaching it again through the recent conversations list. Each test logs in, opens
 * screens with explicit intents, and checks the started intent's extras before opening the screen
 * it targets. The helpers build rows fresh from each list's adapter and read the text of the
 * right-hand bubble, the side the tests expect for messages the member sent.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvoza.babyhey.ui.ChatActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.ui.RecentContectListActivity;
import com.tencent.TIMConversationType;

import org.junit.Test;

/** Chatting from a name card, and the recent conversations list. */
public class ChatTest extends AppTestBase {

    /**
     * Asks the adapter for a new view with no recycled view, so the row reflects the adapter's
     * current data rather than anything drawn on screen; callers fetch it again after the data
     * changes.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Types and sends each text in the chat screen; answers the message list. */
    private static ListView send(ChatActivity chat, String... texts) {
        // Each text is typed and then sent in turn, so the message list order matches the argument
        // order.
        for (String t : texts) {
            type(chat, R.id.input_et, t);
            tap(chat, R.id.send_btn);
        }
        ListView list = chat.findViewById(R.id.listview);
        // The wait ends only when the list holds exactly texts.length messages, so the chat must
        // start empty: calling this twice on one screen, or on a chat with history, would wait for
        // the wrong count.
        idleUntil(() -> list.getAdapter().getCount() == texts.length);
        idle();
        return list;
    }

    /**
     * Reads the first child of the right-hand message group as a TextView; a row whose first child
     * is another kind of view throws ClassCastException.
     */
    private static String bubbleText(View row) {
        return ((TextView) ((ViewGroup) row.findViewById(R.id.right_message)).getChildAt(0)).getText().toString();
    }

    @Test
    public void chatFromNameCardShowsSentMessages() {
        login("13800000001");
        // Opens user 3's card with only the id extra; the nick loads asynchronously, so the wait
        // on it must finish before the chat button is tapped.
        NameCardActivity card = open(NameCardActivity.class, new Intent(app, NameCardActivity.class).putExtra("id", 3));
        idleUntil(() -> "Lily".equals(text(card.getWindow().getDecorView(), R.id.nick_tv)));
        tap(card, R.id.chat_btn);
        Intent intent = nextStarted();
        assertStarted(ChatActivity.class, intent);
        // The conversation identifier is the prefix babyhey_ plus the user id, here babyhey_3 for
        // id 3.
        assertEquals("babyhey_3", intent.getStringExtra("identify"));
        assertEquals(3, intent.getIntExtra("userId", 0));
        assertEquals(TIMConversationType.C2C, intent.getSerializableExtra("type"));
        ChatActivity chat = open(ChatActivity.class, intent);
        assertEquals("Lily", text(chat.getWindow().getDecorView(), R.id.top_title));
        ListView list = send(chat, "Hello Lily", "How are you?");
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.input_et));
        // Row 1 holds the second text sent, which shows that messages are appended in sending
        // order.
        View last = row(list, 1);
        assertEquals("How are you?", bubbleText(last));
        assertEquals("Hello Lily", bubbleText(row(list, 0)));
        // A sent message shows only on the right, and neither the sending indicator nor the error
        // mark is left visible.
        assertEquals(View.VISIBLE, last.findViewById(R.id.right_panel).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.left_panel).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.sending).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.send_error).getVisibility());
    }

    /**
     * Builds the same extras the name card passes, so a chat can be opened directly; for example,
     * 2 and Max give identify babyhey_2.
     */
    private Intent chatWith(int userId, String name) {
        return new Intent(app, ChatActivity.class).putExtra("identify", "babyhey_" + userId).putExtra("userId", userId)
                .putExtra("name", name).putExtra("type", TIMConversationType.C2C);
    }

    /** The rows name each member with the nick, gender and age the IM profiles carry. */
    @Test
    public void recentListShowsMembersAndOpensChat() {
        login("13800000001");
        // Two conversations are created first, Max's before Lily's, so Lily's is the more recent
        // one.
        send(open(ChatActivity.class, chatWith(2, "Max")), "Hi Max");
        send(open(ChatActivity.class, chatWith(3, "Lily")), "Hello Lily", "See you at six");
        MainActivity main = open(MainActivity.class);
        // The recent list is reached through the second bottom tab's recently button.
        tap(main, R.id.rb_2);
        idle();
        tap(main, R.id.recently_iv);
        Intent intent = nextStarted();
        assertStarted(RecentContectListActivity.class, intent);
        RecentContectListActivity recent = open(RecentContectListActivity.class, intent);
        ListView list = recent.findViewById(R.id.listview);
        // Waits for both conversations and for Lily's last message, since rows fill in as profiles
        // and messages arrive; Lily is at row 0 because her chat was written to last.
        idleUntil(() -> list.getCount() == 2 && "See you at six".equals(text(row(list, 0), R.id.last_message)));
        View lily = row(list, 0), max = row(list, 1);
        assertEquals("Lily", text(lily, R.id.name));
        assertEquals("24", text(lily, R.id.age_tv));
        assertEquals("Max", text(max, R.id.name));
        assertEquals("31", text(max, R.id.age_tv));
        assertEquals("Hi Max", text(max, R.id.last_message));
        // performItemClick returns true only when an item click listener ran.
        assertTrue(list.performItemClick(lily, 0, 0));
        intent = nextStarted();
        assertStarted(ChatActivity.class, intent);
        assertEquals("babyhey_3", intent.getStringExtra("identify"));
        ChatActivity chat = open(ChatActivity.class, intent);
        assertEquals("Lily", text(chat.getWindow().getDecorView(), R.id.top_title));
        ListView history = chat.findViewById(R.id.listview);
        // The reopened chat loads Lily's two earlier messages from history, and the second is the
        // last one sent.
        idleUntil(() -> history.getAdapter().getCount() == 2);
        assertEquals("See you at six", bubbleText(row(history, 1)));
    }
}
