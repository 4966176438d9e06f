/*
 * Base for chat message views that wrap a TIMMessage. Subclasses supply the content through
 * showMessage, getSummary and save, while this class lays out the shared frame. getBubbleView
 * picks the right panel for the user's own messages or the left panel for others. It fills the
 * time header, avatar, sender name and description, then returns the bubble layout that subclasses
 * fill. setHasTime should run before binding, since getBubbleView reads hasTime to show or hide
 * the time line.
 */
package com.ralvoza.babyhey.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapters.ChatAdapter;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息基类，用以显示消息。
 *
 */
public abstract class Message {

    protected final String TAG = "Message";
    /**
     * Set by subclass constructors; remove is the only member that tests it for null.
     */
    TIMMessage message;
    private boolean hasTime;
    private Context context;
    private String desc;

    /**
     * 获取消息
     *
     * @return 返回消息
     */
    public TIMMessage getMessage() {
        return message;
    }

    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    public abstract String getSummary();

    public abstract void save();

    public RelativeLayout getBubbleView(final ChatAdapter.ViewHolder viewHolder) {

        // The time header is shown only when setHasTime judged this message far enough from its
        // neighbour.
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        viewHolder.systemMessage.setText(TimeUtil.getChatTimeStr(message.timestamp()));

        showDesc(viewHolder);

        RelativeLayout bubble;
        if (message.isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            // Own messages use the logged-in user's head image from SqlUtil.getUser(); an empty
            // URL leaves whatever the avatar view already shows.
            String headUrl = SqlUtil.getUser().getHeadImage();

            if (!TextUtils.isEmpty(headUrl)) {

                Picasso.with(App.getContext()).load(headUrl).into(viewHolder.rightAvatar);
            }

            bubble = viewHolder.rightMessage;
        } else {
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            String sender = "";
            // Group chats label the sender by falling back from group name card to nickname to raw
            // sender ID. For example, an empty name card and nickname Tom display Tom.
            if (message.getConversation().getType() == TIMConversationType.Group) {
                viewHolder.sender.setVisibility(View.VISIBLE);
                if (message.getSenderGroupMemberProfile() != null) {
                    sender = message.getSenderGroupMemberProfile().getNameCard();
                }

                if (sender.equals("") && message.getSenderProfile() != null) {
                    sender = message.getSenderProfile().getNickName();
                }
                if (sender.equals("")) {
                    sender = message.getSender();
                }
                viewHolder.sender.setText(sender);
            } else {
                viewHolder.sender.setVisibility(View.GONE);
                // One-to-one chats request the sender's profile asynchronously and load its face
                // URL on success. Meanwhile the face URL of the profile attached to the message is
                // loaded right away, so the avatar may be set twice.
                try {
                    List<String> users = new ArrayList<String>();
                    users.add(message.getSenderProfile().getIdentifier());
                    TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.e(TAG, "getUsersProfile failed: " + code + " desc");
                        }

                        @Override
                        public void onSuccess(List<TIMUserProfile> result) {
                            Log.e(TAG, "getUsersProfile succ");
                            for (TIMUserProfile res : result) {
                                Log.e(TAG, "identifier: " + res.getIdentifier() + " nickName: " + res.getNickName()
                                        + " remark: " + res.getRemark());

                                if (!TextUtils.isEmpty(res.getFaceUrl())) {

                                    Picasso.with(App.getContext()).load(res.getFaceUrl()).error(R.mipmap.default_man_head).into(viewHolder.leftAvatar);

                                }

                            }
                        }
                    });


                    String headUrl = message.getSenderProfile().getFaceUrl();
                    if (!TextUtils.isEmpty(headUrl)) {

                        // 相对路径的头像需要拼接服务器地址
                        if (!headUrl.startsWith("http")) {

                            // Relative face paths are joined onto a fixed server base before
                            // loading; values already starting with http are loaded as they are.
                            Picasso.with(App.getContext()).load("http://203.0.113.10/babyhey" + message.getSenderProfile().getFaceUrl()).placeholder(R.mipmap.default_man_head).error(R.mipmap.default_man_head).into(viewHolder.leftAvatar);
                        } else {

                            Picasso.with(App.getContext()).load(message.getSenderProfile().getFaceUrl()).placeholder(R.mipmap.default_man_head).error(R.mipmap.default_man_head).into(viewHolder.leftAvatar);
                        }
                    }

                } catch (Exception e) {
                    // Any failure, such as a missing sender profile, is swallowed so the bubble is
                    // still returned.
                    e.printStackTrace();
                }

                // The listener is set outside the try, so the click to the sender's name card
                // works even when the profile lookup failed.
                viewHolder.leftAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(App.getContext(), NameCardActivity.class);
                        intent.putExtra("userId", message.getSender());
                        intent.putExtra("type", 1);

                        App.getCurrentContext().startActivity(intent);

                    }
                });

            }
            bubble = viewHolder.leftMessage;
        }

        return bubble;
    }

    public void showStatus(ChatAdapter.ViewHolder viewHolder) {

        // Statuses other than these three leave both indicators as they were.
        switch (message.status()) {
            case Sending:
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.VISIBLE);
                break;
            case SendSucc:
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.GONE);
                break;
            case SendFail:

                viewHolder.error.setVisibility(View.VISIBLE);
                viewHolder.sending.setVisibility(View.GONE);
                viewHolder.leftPanel.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public void remove() {
        if (message != null)
            message.remove();
    }

    public boolean getHasTime() {
        return hasTime;
    }

    /**
     * A null nextMsg leaves nothing to compare against, so the time is shown. Otherwise it shows
     * when this message is more than 300 timestamp units later; for example, 1000 against 650
     * gives 350 and shows, while 1000 against 800 gives 200 and hides.
     */
    public void setHasTime(TIMMessage nextMsg){
        if (nextMsg == null){
            this.hasTime = true;
        }else{
            this.hasTime = message.timestamp() - nextMsg.timestamp() > 300;
        }
    }

    public boolean isSendFail() {

        return message.status() == TIMMessageStatus.SendFail;
    }

    protected void clearView(ChatAdapter.ViewHolder viewHolder) {
        // Each getBubbleView call also rebinds the header and avatar, so after clearing, the frame
        // is ready for the subclass to fill.
        getBubbleView(viewHolder).removeAllViews();
        getBubbleView(viewHolder).setOnClickListener(null);

    }

    public String getSender() {
        String sendId = message.getSender();
        // A null sender ID becomes an empty string, so callers can compare the result without a
        // null check.
        if (sendId == null) {
            sendId = "";
        }

        return sendId;


    }

    public String getDesc() {

        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private void showDesc(final ChatAdapter.ViewHolder viewHolder) {

        // rightDesc shows only for a non-empty desc and is hidden otherwise, so text from an
        // earlier bind does not remain.
        if (null != desc && !desc.equals("")) {

            viewHolder.rightDesc.setVisibility(View.VISIBLE);
            viewHolder.rightDesc.setText(desc);

        } else {
            viewHolder.rightDesc.setVisibility(View.GONE);

        }


    }
}
