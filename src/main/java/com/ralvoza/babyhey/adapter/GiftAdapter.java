/*
 * Shows GiftBean items as square cover images with a caption, three per screen width. Rows are
 * built once per position and kept in hashMap, and the cached View is returned on later calls
 * without rebinding. The tag passed in picks the caption: the sender's nick or the gift's worth.
 */
package com.ralvoza.babyhey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.GiftBean;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.Tool;

import java.util.HashMap;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;
    public List<GiftBean> giftBeen;
    private int width = 0;
    /**
     * A value of 1 shows the sender nick; any other value shows the worth followed by "g".
     */
    private int tag = 1;

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    public class ViewHolder {
        private ImageView coverIv;
        private TextView nameTv;
    }

    private ViewHolder listItemView;


    public GiftAdapter(Context context, List<GiftBean> giftBeen, int tag) {
        this.context = context;
        this.giftBeen = giftBeen;
        this.tag = tag;
        listContainer = LayoutInflater.from(context);
        // Three covers fit across after 40dp of padding. For example, a 1080-px window with
        // dip2px(40) = 120 gives (1080 - 120) / 3 = 320 px per side.
        width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 40)) / 3;
    }

    @Override
    public int getCount() {
        return giftBeen.size();
    }

    @Override
    public GiftBean getItem(int position) {
        return giftBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call, even when a cached row is found.
        listItemView = new ViewHolder();
        View itemView = hashMap.get(position);
        if (itemView == null) {
            itemView = listContainer.inflate(R.layout.album_item_layout, null);
            listItemView.coverIv = (ImageView) itemView.findViewById(R.id.cover_iv);
            listItemView.nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            GiftBean bean = giftBeen.get(position);
            if (tag == 1) {
                listItemView.nameTv.setText(bean.getFromNick());
            } else {
                listItemView.nameTv.setText(bean.getWorth() + "g");
            }
            // The cast requires cover_iv's parent in album_item_layout to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listItemView.coverIv.getLayoutParams();
            lp.width = width;
            lp.height = width;
            listItemView.coverIv.setLayoutParams(lp);

            // The image is cropped to a width-by-width square with rounded corners, and default_ic
            // is shown while loading and on failure.
            Picasso.with(context).load(bean.getImgUrl())
                    .placeholder(R.mipmap.default_ic)
                    .error(R.mipmap.default_ic)
                    .centerCrop()
                    .resize(width, width)
                    .transform(new RoundCornTransform(10))
                    .into(listItemView.coverIv);
            // Stores the row so the next call for this position skips the build.
            if (!hashMap.containsKey(position)) {
                hashMap.put(position, itemView);
            }
        } else {
            listItemView = (ViewHolder) itemView.getTag();
        }

        return itemView;
    }


}
