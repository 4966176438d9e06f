/*
 * Binds FreshCommentBean comments to rows showing avatar, nick, gender badge, age, country, time
 * and text. Like FreshAdapter, it builds each position's row once, keeps it in hashMap and returns
 * that stored View on later calls, ignoring convertView. No click listeners are set in this
 * adapter.
 */
package com.ralvoza.babyhey.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.FreshCommentBean;
import com.ralvoza.babyhey.utils.CircleTransform;
import com.ralvoza.babyhey.utils.Tool;

import java.util.HashMap;
import java.util.List;

public class FreshCommentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;
    /**
     * The list may be null; getCount then reports 0 rows, so getView is not asked for any.
     */
    public List<FreshCommentBean> commentBeen;
    private int width = 0;

    private Handler handler;
    private CircleTransform circleTransform = new CircleTransform();

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    /**
     * Keys are positions; a row is stored after its first build and is returned unchanged from
     * then on.
     */
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    public class ViewHolder {
        private ImageView headIv, genderIv;
        private TextView nameTv, ageTv, countryTv, timeTv, contentTv;
        private LinearLayout genderLayout;
    }

    /**
     * Overwritten on every getView call; it refers to the last row built or fetched.
     */
    private ViewHolder listItemView;


    public FreshCommentAdapter(Context context, List<FreshCommentBean> commentBeen, Handler handler) {
        this.context = context;
        this.commentBeen = commentBeen;
        this.handler = handler;
        circleTransform.setType(1);
        listContainer = LayoutInflater.from(context);
        width = Tool.getwindowWidth(context) - Tool.dip2px(context, 155);
    }

    /**
     * Unlike FreshAdapter, a null list is treated as empty here.
     */
    @Override
    public int getCount() {
        return commentBeen == null ? 0 : commentBeen.size();
    }

    @Override
    public FreshCommentBean getItem(int position) {
        return commentBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A cached row skips inflation and binding entirely.
        View itemView = hashMap.get(position);
        if (itemView == null) {
            listItemView = new ViewHolder();
            itemView = listContainer.inflate(R.layout.fresh_comment_item_layout, null);
            listItemView.headIv = (ImageView) itemView.findViewById(R.id.head_iv);
            listItemView.genderIv = (ImageView) itemView.findViewById(R.id.gender_iv);
            listItemView.nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            listItemView.ageTv = (TextView) itemView.findViewById(R.id.age_tv);
            listItemView.countryTv = (TextView) itemView.findViewById(R.id.country_tv);
            listItemView.timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            listItemView.contentTv = (TextView) itemView.findViewById(R.id.content_tv);
            listItemView.genderLayout = (LinearLayout) itemView.findViewById(R.id.gender_layout);

            itemView.setTag(listItemView);

            // Bound once, so later edits to this bean do not show unless the map is replaced or
            // cleared.
            final FreshCommentBean bean = commentBeen.get(position);
            listItemView.nameTv.setText(bean.getNick());
            setGender(bean.getGender(), listItemView.genderLayout, listItemView.genderIv);
            // The age is concatenated to text because setText(int) would look up a string
            // resource.
            listItemView.ageTv.setText(bean.getAge() + "");
            listItemView.countryTv.setText(bean.getCountry());
            listItemView.timeTv.setText(Tool.getTime(context, bean.getTimestamp()));
            listItemView.contentTv.setText(bean.getContent());


            // Only an error image is set, so the view shows whatever the layout provides until
            // loading ends. A gender of 1 gets the woman default head; other values get the man
            // one.
            Picasso.with(context).load(bean.getHeadUrl())
                    .resize(Tool.dip2px(context, 45), Tool.dip2px(context, 45))
                    .centerCrop()
                    .transform(circleTransform)
                    .error(bean.getGender() == 1 ? R.mipmap.default_woman_head : R.mipmap.default_man_head)
                    .into(listItemView.headIv);

            if (!hashMap.containsKey(position)) {
                hashMap.put(position, itemView);
            }
        } else {
            // Returns the cached row with the holder stored as its tag; nothing is rebound.
            listItemView = (ViewHolder) itemView.getTag();
        }

        return itemView;
    }


    /**
     * A gender of 2 selects the man color and icon; all other values select the woman ones.
     */
    private void setGender(int gender, LinearLayout view, ImageView imageview) {
        if (gender == 2) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.man_color));
            imageview.setImageResource(R.mipmap.man_ic);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.women_color));
            imageview.setImageResource(R.mipmap.woman_ic);
        }
    }

}
