/*
 * Chat screen for one conversation. messageList holds the rows oldest first and is the same list
 * ChatAdapter draws, so every change is followed by notifyDataSetChanged. loadMessages puts pages
 * of older history on top, while addMessage appends sent and incoming messages at the bottom and
 * scrolls to them. As a MessageEvent observer, update receives new messages and redraws rows that
 * are already listed; the observer is removed in onDestroy.
 */
package com.ralvoza.babyhey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapters.ChatAdapter;
import com.ralvoza.babyhey.model.CustomMessage;
import com.ralvoza.babyhey.model.Message;
import com.ralvoza.babyhey.model.MessageFactory;
import com.ralvoza.babyhey.model.TextMessage;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableListView;
import com.ralvoza.babyhey.utils.MyLog;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 单聊：extras identify（对方IM标识）、name、type（会话类型）。下拉加载更早的消息，新消息由MessageEvent通知
 */
@ContentView(R.layout.activity_chat_layout)
public class ChatActivity extends BaseActivity implements Observer {
    private static final String TAG = "ChatActivity";
    /**
     * Number of messages requested per history page.
     */
    private static final int PAGE_COUNT = 20;

    @ViewInject(R.id.top_title)
    private TextView titleTv;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.listview)
    private PullableListView listView;
    @ViewInject(R.id.input_et)
    private EditText inputEt;

    /**
     * Peer identifier; update also uses it to drop messages from other conversations.
     */
    private String identify;
    private TIMConversation conversation;
    private List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        identify = getIntent().getStringExtra("identify");
        String name = getIntent().getStringExtra("name");
        // Falls back to the identifier when no name was passed.
        titleTv.setText(TextUtils.isEmpty(name) ? identify : name);
        conversation = TIMManager.getInstance().getConversation((TIMConversationType) getIntent().getSerializableExtra("type"), identify);
        adapter = new ChatAdapter(this, R.layout.item_chat_message, messageList);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadMessages(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Nothing lies below the newest message, since new ones arrive through update, so
                // a pull up ends at once with the no-more text.
                refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        });
        MessageEvent.getInstance().addObserver(this);
        loadMessages(true);
        // Marks the conversation read on opening; update does the same for each new message.
        conversation.setReadMessage();
    }

    /**
     * Loads the page of stored messages before the oldest one shown (the latest page on open) and puts it on top.
     */
    private void loadMessages(final boolean first) {
        // The oldest shown message anchors the next older page; null, on first open, asks for the
        // latest page.
        TIMMessage last = messageList.isEmpty() ? null : messageList.get(0).getMessage();
        conversation.getMessage(PAGE_COUNT, last, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                MyLog.e(TAG, "getMessage failed: " + code + " " + desc);
                // The first load was not started by a pull, so there is no header to close.
                if (!first) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onSuccess(List<TIMMessage> result) {
                // newest first; each message shows the time when it is far from the one before it
                int count = 0;
                for (int i = 0; i < result.size(); i++) {
                    Message message = MessageFactory.getMessage(result.get(i));
                    if (isShown(message)) {
                        // result.get(i + 1) is the next older message, the one shown just above
                        // this one; the oldest message in the page gets null.
                        message.setHasTime(i == result.size() - 1 ? null : result.get(i + 1));
                        // Inserting each one at 0 reverses the newest-first page: r3, r2, r1 ends
                        // up as r1, r2, r3 above the earlier rows.
                        messageList.add(0, message);
                        count++;
                    }
                }
                adapter.notifyDataSetChanged();
                // On the first load this jumps to the newest row. Later, index count is the row
                // that was on top before, so with 5 new rows the view stays on that row.
                listView.setSelection(first ? messageList.size() - 1 : count);
                if (!first) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });
    }

    /** Typing notices and other control messages get no row. */
    private boolean isShown(Message message) {
        if (message instanceof CustomMessage) {
            CustomMessage.Type type = ((CustomMessage) message).getType();
            // Of the custom messages, only the CUSTOME and gift notice types get a row.
            return type == CustomMessage.Type.CUSTOME || type == CustomMessage.Type.TYPE_GIFT_NOTICE;
        }
        // A null from MessageFactory gets no row.
        return message != null;
    }

    private void addMessage(Message message) {
        // The time is judged against the last row, or null when the list is empty.
        message.setHasTime(messageList.isEmpty() ? null : messageList.get(messageList.size() - 1).getMessage());
        messageList.add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(messageList.size() - 1);
    }

    /** The row shows sending, then sent or failed, from the message's status. */
    private void sendMessage(Message message) {
        // Both callbacks only redraw, so the row picks up the message's new status.
        conversation.sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                MyLog.e(TAG, "send message failed: " + code + " " + desc);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                adapter.notifyDataSetChanged();
            }
        });
        // Added at once, before the send finishes.
        addMessage(message);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Other event payloads are ignored.
        if (!(data instanceof TIMMessage)) {
            return;
        }
        TIMMessage msg = (TIMMessage) data;
        // Messages without a conversation, or for another peer, are ignored.
        if (msg.getConversation() == null || !msg.getConversation().getPeer().equals(identify)) {
            return;
        }
        for (Message message : messageList) {
            // The same TIMMessage object, such as one added by sendMessage, only gets its row
            // redrawn instead of a second row.
            if (message.getMessage() == msg) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
        Message message = MessageFactory.getMessage(msg);
        if (isShown(message)) {
            addMessage(message);
        }
        // Keeps the open conversation read as new messages arrive.
        conversation.setReadMessage();
    }

    @Event(value = {R.id.top_back, R.id.send_btn, R.id.gift_iv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.send_btn:
                // Input that is only whitespace sends nothing; the box is cleared before sending.
                String text = inputEt.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    inputEt.setText("");
                    sendMessage(new TextMessage(text));
                }
                break;
            case R.id.gift_iv:
                Intent intent = new Intent(this, SendGiftActivity.class);
                intent.putExtra("identify", identify);
                enterActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, MessageEvent would keep calling update on the destroyed activity.
        MessageEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
