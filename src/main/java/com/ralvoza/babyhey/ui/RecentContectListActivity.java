/*
 * Lists the recent Tencent IM conversations and, on tap, either opens a chat or returns the peer.
 * When the "type" extra is 1, it returns the tapped peer's identifier as the "id" extra with
 * RESULT_OK. The list is rebuilt in every onResume: refresh fills it from the IM conversation
 * list, then asynchronous callbacks patch rows in place. There is one last-message fetch per
 * conversation and one batched profile lookup for all peers, and each callback ends with
 * notifyDataSetChanged on the shared adapter.
 */
package com.ralvoza.babyhey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapters.ConversationAdapter;
import com.ralvoza.babyhey.model.Conversation;
import com.ralvoza.babyhey.model.MessageFactory;
import com.ralvoza.babyhey.model.NomalConversation;
import com.ralvoza.babyhey.utils.MyLog;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 最近会话。type为1时用于选择联系人：返回所选会话对方的IM标识（extra "id"）
 */
@ContentView(R.layout.activity_recent_contect_layout)
public class RecentContectListActivity extends BaseActivity {
    private static final String TAG = "RecentContectListActivity";

    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.error_tv)
    private TextView nullTv;
    @ViewInject(R.id.top_title)
    private TextView titleTv;

    /**
     * The adapter and the click listener share this list. Positions in the list view index
     * straight into it.
     */
    private List<Conversation> conversationList = new ArrayList<>();
    private ConversationAdapter adapter;
    /**
     * Read once in onCreate. It is 0 when the extra is absent, which makes a tap open the chat.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            titleTv.setText(R.string.chat_pick_title);
        }
        adapter = new ConversationAdapter(this, R.layout.item_conversation, conversationList);
        listView.setAdapter(adapter);
        // The empty view appears when refresh finds no conversations.
        listView.setEmptyView(nullTv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversationList.get(position);
                if (type == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("id", conversation.getIdentify());
                    setResult(RESULT_OK, intent);
                    exitActivity();
                } else {
                    Intent intent = new Intent(RecentContectListActivity.this, ChatActivity.class);
                    intent.putExtra("identify", conversation.getIdentify());
                    intent.putExtra("name", conversation.getName());
                    // Every chat opened from this list starts as a C2C conversation.
                    intent.putExtra("type", TIMConversationType.C2C);
                    enterActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume picks up messages that arrived while another screen, such as
        // the chat, was in front.
        refresh();
    }

    /** Rows come first; each last message and the peers' profiles fill in when they arrive. */
    private void refresh() {
        // The list is cleared in place, so the adapter keeps the same list object it was built
        // with and no new adapter is needed.
        conversationList.clear();
        List<String> ids = new ArrayList<>();
        for (TIMConversation timConversation : TIMManager.getInstance().getConversationList()) {
            // Declared final so the message callback can update this row after refresh has
            // returned.
            final NomalConversation conversation = new NomalConversation(timConversation);
            conversationList.add(conversation);
            ids.add(timConversation.getPeer());
            // Fetches only the single newest message. An empty result leaves the row without a
            // last message, and errors are only logged.
            timConversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    MyLog.e(TAG, "getMessage failed: " + code + " " + desc);
                }

                @Override
                public void onSuccess(List<TIMMessage> result) {
                    if (!result.isEmpty()) {
                        conversation.setLastMessage(MessageFactory.getMessage(result.get(0)));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Notifies at once, so the rows appear before any callback arrives.
        adapter.notifyDataSetChanged();
        // With no conversations, no profile request is sent.
        if (ids.isEmpty()) {
            return;
        }
        TIMFriendshipManager.getInstance().getUsersProfile(ids, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                MyLog.e(TAG, "getUsersProfile failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                // Every conversation is compared with every profile by identifier. For example, 3
                // conversations and 3 profiles take 9 comparisons, and a profile with no matching
                // row is simply unused.
                adapter.setUserProfiles(result);
                for (Conversation conversation : conversationList) {
                    for (TIMUserProfile profile : result) {
                        if (profile.getIdentifier().equals(conversation.getIdentify())) {
                            ((NomalConversation) conversation).setProfile(profile);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Event(value = {R.id.top_back}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
        }
    }
}
