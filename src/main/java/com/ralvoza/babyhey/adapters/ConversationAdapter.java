/*
 * Binds Conversation items to chat-list rows and fills each row's name, avatar, last message, time
 * and unread badge. Rows are reused through a ViewHolder stored as the view's tag. Each bind first
 * resets the name, avatar and gender block so a reused row keeps nothing from its last
 * conversation. Profiles come from a separate list passed to setUserProfiles and are matched to a
 * conversation by identifier. Only a matched row shows gender and age, and setGender picks their
 * colour and icon.
 */
package com.ralvoza.babyhey.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.TIMFriendGenderType;
import com.tencent.TIMUserProfile;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.model.Conversation;
import com.ralvoza.babyhey.utils.CircleTransform;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.TimeUtil;
import com.ralvoza.babyhey.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends ArrayAdapter<Conversation> {

    /**
     * Layout inflated for every new row, taken from the constructor's textViewResourceId.
     */
    private int resourceId;
    /**
     * view and viewHolder are scratch fields that each getView overwrites before use, so they only
     * ever hold the row bound last.
     */
    private View view;
    private ViewHolder viewHolder;
    private String TAG = "ConversationAdapter";
    /**
     * Starts empty, so the match loop in getView does nothing until setUserProfiles supplies a
     * list.
     */
    private List<TIMUserProfile> userProfiles = new ArrayList<>();
    private Context context;
    public ConversationAdapter(Context context, int textViewResourceId, List<Conversation> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row already carries its ViewHolder as its tag. A new row is inflated once and
        // its child views are looked up and cached, so later binds skip findViewById.
        if(convertView!=null){
            view=convertView;
            viewHolder=(ViewHolder)view.getTag();
        }else{
            view= LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder=new ViewHolder();
            viewHolder.tvName=(TextView)view.findViewById(R.id.name);
            viewHolder.avatar=(CircleImageView)view.findViewById(R.id.avatar);
            viewHolder.lastMessage=(TextView) view.findViewById(R.id.last_message);
            viewHolder.time=(TextView) view.findViewById(R.id.message_time);
            viewHolder.unread =(TextView) view.findViewById(R.id.unread_num);
            viewHolder.genderIv=(ImageView)view.findViewById(R.id.gender_iv);
            viewHolder.ageTv=(TextView) view.findViewById(R.id.age_tv);
            viewHolder.genderLayout=(LinearLayout) view.findViewById(R.id.gender_layout);
            view.setTag(viewHolder);
        }
        Conversation data=getItem(position);
        // A profile is matched by identifier. Until one matches, the row shows the conversation's
        // name and the default head without gender and age, not a recycled row's old values.
        viewHolder.tvName.setText(data.getName());
        // Cancelling the pending load stops an image requested for the row's previous conversation
        // from landing after the default head is set.
        Picasso.with(getContext()).cancelRequest(viewHolder.avatar);
        viewHolder.avatar.setImageResource(R.mipmap.default_man_head);
        viewHolder.genderLayout.setVisibility(View.GONE);
        // The loop does not stop at the first match, so when several profiles share an identifier
        // the last one decides avatar, gender, age and name.
        for(int i=0;i<userProfiles.size();i++) {
            if (userProfiles.get(i).getIdentifier().equals(data.getIdentify())){
                viewHolder.genderLayout.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(userProfiles.get(i).getFaceUrl())
                        .placeholder(R.mipmap.default_man_head).error(R.mipmap.default_man_head).transform(new CircleTransform())
                        .into(viewHolder.avatar);
                setGender(userProfiles.get(i),viewHolder.genderLayout,viewHolder.genderIv);
                viewHolder.ageTv.setText(""+userProfiles.get(i).getBirthday());
                // Only a name containing tim_ is replaced by the profile nickname. Any other name
                // is kept.
                if(data.getName().contains("tim_")){
                    viewHolder.tvName.setText(userProfiles.get(i).getNickName());
                }else{
                    viewHolder.tvName.setText(data.getName());
                }

            }
        }
        MyLog.e("TAG", "" + data.getAvatar());

        viewHolder.lastMessage.setText(data.getLastMessageSummary());
        viewHolder.time.setText(TimeUtil.getTimeStr(data.getLastMessageTime()));
        long unRead = data.getUnreadNum();
        // Zero or negative counts hide the badge with INVISIBLE, which keeps its space in the
        // layout.
        if (unRead <= 0){
            viewHolder.unread.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.unread.setVisibility(View.VISIBLE);

            String unReadStr = String.valueOf(unRead);
            // Counts 1 to 9 use point1. Counts of 10 and above use point2, and above 99 the digits
            // become the time_more string. So 7 shows 7, 42 shows 42, and 150 shows that string.
            if (unRead < 10){
                viewHolder.unread.setBackground(getContext().getResources().getDrawable(R.drawable.point1));
            }else{

                viewHolder.unread.setBackground(getContext().getResources().getDrawable(R.drawable.point2));

                if (unRead > 99){
                    unReadStr = getContext().getResources().getString(R.string.time_more);
                }
            }

            viewHolder.unread .setText(unReadStr);
        }


        return view;
    }

    /**
     * Child views of one inflated row, cached so a reused row is filled without new lookups.
     */
    public class ViewHolder{
        public CircleImageView avatar;
        public TextView tvName;
        public TextView lastMessage;
        public TextView time;
        public TextView unread;
        private ImageView genderIv;
        private TextView ageTv;
        private LinearLayout genderLayout;
    }

    /**
     * Only swaps the list reference used for matching and redraws nothing, so new profiles show as
     * rows are next bound.
     */
    public void setUserProfiles(List<TIMUserProfile> userProfiles) {
        this.userProfiles = userProfiles;
    }
    /**
     * Male gets the man colour and icon. Every other gender value, including an unset one, gets
     * the woman colour and icon.
     */
    private void setGender(TIMUserProfile model,LinearLayout layout,ImageView img){
        if(model.getGender()== TIMFriendGenderType.Male){
            layout.setBackgroundColor(context.getResources().getColor(R.color.man_color));
            img.setImageResource(R.mipmap.man_ic);
        }else{
            layout.setBackgroundColor(context.getResources().getColor(R.color.women_color));
            img.setImageResource(R.mipmap.woman_ic);
        }
    }
}
