// Stand-in for the Tencent IM SDK TIMManager: login state, conversations and listeners, in memory in the app process.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    static final int ERR_INVALID_PARAMS = 6017, ERR_NOT_LOGGED_IN = 6014;
    private static final TIMManager instance = new TIMManager();

    private String loginUser;
    private TIMOfflinePushListener offlinePushListener;
    private TIMUserStatusListener userStatusListener;
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    // login user -> (type:peer -> conversation)
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();

    public static TIMManager getInstance() {
        return instance;
    }

    /** A new process starts with an empty store. */
    public void init(Context context) {
        loginUser = null;
        conversations.clear();
        TIMFriendshipManager.getInstance().clear();
    }

    /**
     * The listener is kept but nothing here ever calls it, unlike the Tencent IM SDK, which passes
     * it notifications for messages received while the app is in the background.
     */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    /**
     * sdkAppId is ignored and any non-empty userSig is accepted, whereas the Tencent IM SDK has
     * its server verify the signature before it reports success.
     */
    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callback) {
        if (user == null || TextUtils.isEmpty(user.getIdentifier()) || TextUtils.isEmpty(userSig)) {
            post(() -> callback.onError(ERR_INVALID_PARAMS, "identifier or userSig is empty"));
            return;
        }
        loginUser = user.getIdentifier();
        TIMFriendshipManager.getInstance().profile(loginUser);
        post(callback::onSuccess);
    }

    public void logout(final TIMCallBack callback) {
        loginUser = null;
        post(callback::onSuccess);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = conversations.get(String.valueOf(loginUser));
        if (own == null) {
            own = new HashMap<>();
            conversations.put(String.valueOf(loginUser), own);
        }
        TIMConversation c = own.get(type + ":" + peer);
        if (c == null) {
            c = new TIMConversation(type, peer);
            own.put(type + ":" + peer, c);
            TIMFriendshipManager.getInstance().profile(peer);
        }
        return c;
    }

    /** The logged-in user's conversations, latest message first. */
    public List<TIMConversation> getConversationList() {
        Map<String, TIMConversation> own = conversations.get(String.valueOf(loginUser));
        List<TIMConversation> list = own == null ? new ArrayList<>() : new ArrayList<>(own.values());
        Collections.sort(list, (a, b) -> Long.compare(b.lastTime(), a.lastTime()));
        return list;
    }

    void notifyNewMessage(TIMMessage msg) {
        for (TIMMessageListener l : new ArrayList<>(messageListeners)) {
            l.onNewMessages(Collections.singletonList(msg));
        }
    }

    /** Answers arrive on the main looper, after the call returns, as with the network SDK. */
    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
