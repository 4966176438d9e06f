/*
 * Builds the cells of a gift grid and tracks which gift is picked. Each position's cell is
 * inflated once and kept in hashMap, so later getView calls for that position return the same
 * view. Each cell gets a square cover sized to a third of the screen, the gift's worth with a "g"
 * suffix, and an image loaded by Glide. Tapping a cover stores the gift in selectedBean and sends
 * a what=1 Message carrying the gift to the handler. It then shows the selection marker on the
 * tapped cell and hides it on every other cached cell.
 */
package com.ralvoza.babyhey.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.GiftBean1;
import com.ralvoza.babyhey.utils.Tool;

import java.util.HashMap;
import java.util.List;

/**
 * 礼物列表适配器
 */
public class GiftAdapter1 extends BaseAdapter {
    public List<GiftBean1> giftBeen;
    private Context context;
    private LayoutInflater listContainer;
    private ViewHolder listItemView;
    private Handler handler;
    private GiftBean1 selectedBean;
    private int width=0;

    /**
     * Cells keyed by list position. getView returns a cell from here instead of rebuilding it, and
     * the click handler walks it to move the marker. Passing an empty map to setHashMap makes
     * every cell be inflated again on its next getView.
     */
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    public GiftAdapter1(Context context, List<GiftBean1> giftBeen, Handler handler) {
        this.context = context;
        this.giftBeen = giftBeen;
        this.handler = handler;
        listContainer = LayoutInflater.from(context);     //创建视图容器并设置上下文
        // Side of each square cover. For example, if getwindowWidth returns 1080 and
        // dip2px(context,40) returns 120, each cover is (1080-120)/3 = 320 px.
        width= (Tool.getwindowWidth(context)-Tool.dip2px(context,40))/3;
    }

    @Override
    public int getCount() {
        return giftBeen.size();
    }

    @Override
    public GiftBean1 getItem(int position) {
        return giftBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        listItemView = new ViewHolder();
        View contentView = hashMap.get(position);
        if (contentView == null) {
            contentView = listContainer.inflate(R.layout.gift_item_layout, null);
            listItemView.coverIv = (ImageView) contentView.findViewById(R.id.cover_iv);
            listItemView.selectedIv = (ImageView) contentView.findViewById(R.id.selected_iv);
            listItemView.nameTv = (TextView) contentView.findViewById(R.id.name_tv);
            final GiftBean1 bean = giftBeen.get(position);
            // The marker shows only when a gift has already been picked and its id equals this
            // gift's id. While selectedBean is null, every new cell starts unmarked.
            if(selectedBean!=null&&bean.getId().equals(selectedBean.getId())){
                listItemView.selectedIv.setVisibility(View.VISIBLE);
            }else{
                listItemView.selectedIv.setVisibility(View.GONE);
            }
            // For example, a worth of 10 is shown as "10g".
            listItemView.nameTv.setText(bean.getWorth()+"g");
            // The cast needs cover_iv's parent in gift_item_layout to be a RelativeLayout. The
            // same params object is given back with both sides set to width, which makes the cover
            // square.
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) listItemView.coverIv.getLayoutParams();
            params.width=width;
            params.height=width;
            listItemView.coverIv.setLayoutParams(params);
            Glide.with(context).load(bean.getImg()).into(listItemView.coverIv);
            listItemView.coverIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = bean;
                    // selectedBean is set before the message is sent, so cells inflated later,
                    // including after a rebuild, mark this gift.
                    selectedBean=bean;
                    handler.sendMessage(msg);
                    // Walks the cached positions, which need not run from 0 to size - 1. Only the
                    // clicked position keeps its marker visible.
                    for(int i:hashMap.keySet()){
                        if(i==position){
                            hashMap.get(i).findViewById(R.id.selected_iv).setVisibility(View.VISIBLE);
                        }else{
                            hashMap.get(i).findViewById(R.id.selected_iv).setVisibility(View.GONE);
                        }
                    }
                }
            });
            // A position is stored only the first time, so an existing entry is never replaced.
            if (!hashMap.containsKey(position)) {
                hashMap.put(position, contentView);
            }
        } else {
            listItemView = (ViewHolder) contentView.getTag();
        }
        return contentView;
    }

    public class ViewHolder {
        private ImageView coverIv;
        private TextView nameTv;
        private ImageView selectedIv;
    }
}
