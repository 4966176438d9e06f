/*
 * Binds a list of Message objects to rows of one layout. Each row's child views are looked up
 * once, kept in a ViewHolder stored as the view's tag, and reused when the list recycles the row.
 * Before every bind, both bubble backgrounds are reset; then the message fills the holder itself,
 * so the choices that depend on the message's type are all made in Message.
 */
package com.ralvoza.babyhey.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.model.Message;

import java.util.List;

/**
 * 聊天消息列表，每条消息自己填充行（Message.showMessage）
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * The layout inflated for every row; getView inflates it itself rather than relying on
     * ArrayAdapter.
     */
    private int resourceId;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView != null) {
            view = convertView;
            // A recycled row carries the holder set when this method inflated it.
            viewHolder = (ViewHolder) view.getTag();
        } else {
            // attachToRoot false lets the ListView add the row while the layout keeps its own
            // params.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.systemMessage = (TextView) view.findViewById(R.id.system_message);
            viewHolder.leftPanel = view.findViewById(R.id.left_panel);
            viewHolder.rightPanel = view.findViewById(R.id.right_panel);
            viewHolder.leftAvatar = (ImageView) view.findViewById(R.id.left_avatar);
            viewHolder.rightAvatar = (ImageView) view.findViewById(R.id.right_avatar);
            viewHolder.leftMessage = (RelativeLayout) view.findViewById(R.id.left_message);
            viewHolder.rightMessage = (RelativeLayout) view.findViewById(R.id.right_message);
            viewHolder.sender = (TextView) view.findViewById(R.id.sender);
            viewHolder.error = view.findViewById(R.id.send_error);
            viewHolder.sending = view.findViewById(R.id.sending);
            viewHolder.rightDesc = (TextView) view.findViewById(R.id.right_desc);
            // The tag lets the recycled branch skip every findViewById.
            view.setTag(viewHolder);
        }
        // A sticker row makes its bubble transparent; a recycled row gets the bubbles back.
        viewHolder.leftMessage.setBackgroundResource(R.drawable.chat_bubble_left);
        viewHolder.rightMessage.setBackgroundResource(R.drawable.chat_bubble_right);
        // The item is dereferenced, so it must not be null; the message picks which panels,
        // avatars and texts appear.
        getItem(position).showMessage(viewHolder, getContext());
        return view;
    }

    /**
     * Fields are public and read by Message.showMessage; an id missing from the layout leaves its
     * field null.
     */
    public class ViewHolder {
        public TextView systemMessage;
        public View leftPanel;
        public View rightPanel;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public TextView sender;
        public View error;
        public View sending;
        public TextView rightDesc;
    }
}
