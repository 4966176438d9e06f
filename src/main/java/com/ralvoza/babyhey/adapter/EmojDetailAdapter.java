/*
 * Shows one sticker pack's images as a grid of square tiles built from the image URL array. It
 * reuses the album tile layout with its name label hidden. Each position's view is built once and
 * cached in hashMap. GIF URLs load as animations, while all others load as still images.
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

import com.bumptech.glide.Glide;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.utils.Tool;

import java.util.HashMap;

/**
 * 表情详情页面显示表情
 */

public class EmojDetailAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private Context context;
    private ViewHolder listItemView;
    public String[] images;
    private int width = 0;

    /**
     * A cached view is returned as built, so a change to images only shows after the map is
     * cleared or replaced with setHashMap.
     */
    HashMap<Integer, View> hashMap = new HashMap<>();

    public EmojDetailAdapter(Context context, String[] images)
    {
        this.context = context;
        this.images = images;
        listContainer = LayoutInflater.from(context);
        // Tile side is the window width less 80dp, split into three columns; e.g. 1080 less 240
        // pixels gives (1080-240)/3 = 280.
        width = (Tool.getwindowWidth(context)-Tool.dip2px(context, 80))/3;
    }

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public String getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listItemView = new ViewHolder();
        // convertView is not used; rows come from the cache or are inflated new.
        View view = hashMap.get(position);
        if (view == null)
        {
            view = listContainer.inflate(R.layout.album_item_layout, null);
            listItemView.coverIv = (ImageView) view.findViewById(R.id.cover_iv);
            listItemView.nameTv = (TextView) view.findViewById(R.id.name_tv);
            // The shared layout's name label is hidden, since these tiles carry only an image.
            listItemView.nameTv.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listItemView.coverIv.getLayoutParams();
            lp.height = width;
            lp.width = width;
            listItemView.coverIv.setLayoutParams(lp);

            // Only a URL ending exactly in .gif is treated as animated; the check is case
            // sensitive, so .GIF loads as a still image.
            if (images[position].endsWith(".gif")){
                Glide.with(context).load(images[position]).asGif()
                        .placeholder(R.mipmap.default_ic)
                        .error(context.getResources().getDrawable(R.mipmap.default_ic)).into(listItemView.coverIv);
            }else {
                Glide.with(context).load(images[position])
                        .placeholder(R.mipmap.default_ic)
                        .error(context.getResources().getDrawable(R.mipmap.default_ic)).into(listItemView.coverIv);
            }

            if (!hashMap.containsKey(position)){
                hashMap.put(position, view);
            }
        }else {
            listItemView = (ViewHolder) view.getTag();
        }
        return view;
    }
    public class ViewHolder{
        private ImageView coverIv;
        private TextView nameTv;
    }
}
