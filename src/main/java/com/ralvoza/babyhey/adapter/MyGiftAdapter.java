/*
 * Shows a grid of local files as animated GIFs, one per position. Each position's view is inflated
 * once, its image loaded with Glide from the file's decoded path, and the view kept in hashMap
 * under that position. Later calls return the kept view rather than the one the list offers for
 * recycling. Callers can read or swap the map with getHashMap and setHashMap, which decides which
 * views get rebuilt.
 */
package com.ralvoza.babyhey.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.utils.Tool;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MyGiftAdapter extends BaseAdapter {
    public List<File> giftBeen;

    private LayoutInflater listContainer;
    private Context context;
    private ViewHolder listItemView;
    private int width = 0;

    /**
     * Keyed by position, not by file: if giftBeen changes order or content, a kept view shows its
     * old image until the map is replaced.
     */
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    public MyGiftAdapter(Context context, List<File> giftBeen) {
        this.context = context;
        this.giftBeen = giftBeen;
        listContainer = LayoutInflater.from(context);
        width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 40)) / 3;
    }

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public int getCount() {
        return giftBeen.size();
    }

    @Override
    public File getItem(int position) {
        return giftBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listItemView = new ViewHolder();
        // The convertView offered by the list is discarded in favour of the view cached for this
        // position, so normal recycling is bypassed.
        convertView = hashMap.get(position);
        if (convertView == null) {
            // 获取布局文件的视图
            convertView = listContainer.inflate(R.layout.my_emoj_item, null);

            listItemView.coverIv = (ImageView) convertView
                    .findViewById(R.id.cover_iv);
            File bean = giftBeen.get(position);
            // The path goes through Uri.decode before loading, so percent-escaped sequences in it
            // become their plain characters.
            Glide.with(context).load(Uri.decode(bean.getPath())).asGif().into(listItemView.coverIv);

            if (!hashMap.containsKey(position)) {
                hashMap.put(position, convertView);
            }
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    public class ViewHolder { // 自定义控件集合
        private ImageView coverIv;
        private TextView nameTv;
    }
}
