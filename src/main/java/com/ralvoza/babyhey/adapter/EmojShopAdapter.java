/*
 * Lists sticker packs for sale, each with an image, a name, a price in gold coins and a buy
 * button. Rows are recycled through convertView and their tagged holder. Clicks go back to the
 * owner as handler messages: the buy button sends what 1 with the item when it is not yet bought,
 * and any tap on the row sends what 2 with the item. setCrown decides whether the free-for-members
 * hint shows.
 */
package com.ralvoza.babyhey.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.utils.ToastUtils;

import java.util.ArrayList;

public class EmojShopAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<EmojItem> resultList;
    private ProgressDialog progressDialog;
    /**
     * True when the user is a crowned member; together with isFree 1, it makes the hint show.
     */
    private boolean isCrown = false;

    public void setCrown(boolean crown) {
        isCrown = crown;
    }

    /**
     * Replaces the list only; the list view shows the new list after notifyDataSetChanged is
     * called.
     */
    public void setResultList(ArrayList<EmojItem> list1) {
        resultList = list1;
    }

    /**
     * Holds the row being bound and is replaced on each getView call.
     */
    private ListItemView listItemView;

    private Handler handler;

    public EmojShopAdapter(Context context, ArrayList<EmojItem> list1, Handler handler)
    {
        this.context = context;
        resultList = list1;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){

            listItemView = new ListItemView();
            //获取list item布局
            convertView = LayoutInflater.from(context).inflate(R.layout.emojshop_listitem, null);
            listItemView.image=(ImageView)convertView.findViewById(R.id.list_image);
            listItemView.name=(TextView)convertView.findViewById(R.id.name);
            listItemView.crownHintTv = (TextView) convertView.findViewById(R.id.crown_hint_tv);
            listItemView.gold= (TextView)convertView.findViewById(R.id.gold);
            listItemView.buy=(Button)convertView.findViewById(R.id.buy);
            convertView.setTag(listItemView);
        }else {
            listItemView = (ListItemView)convertView.getTag();
        }
        // Every field, visibility and listener below is set on each call, so a recycled row
        // carries nothing over from the item it showed before.
        final EmojItem emojItem = resultList.get(position);
        listItemView.name.setText(emojItem.getName());
        listItemView.gold.setText(emojItem.getWorth()+context.getString(R.string.gold_coin));

        // isbuy 1 means bought; any other value shows the buy label.
        if (emojItem.getIsbuy()==1){
            listItemView.buy.setText(context.getString(R.string.already_buy));
        }else {
            listItemView.buy.setText(context.getString(R.string.buy));
        }
        if (emojItem.getIsFree() == 1 && isCrown)
        {
            //是免费的，并且是vip会员
            listItemView.crownHintTv.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the hint's space, so rows line up whether or not
            // the hint shows.
            listItemView.crownHintTv.setVisibility(View.INVISIBLE);
        }

        // Only URLs ending in .gif load as animations.
        if (emojItem.getImg().endsWith(".gif")){
            Glide.with(context).load(emojItem.getImg()).asGif()
                    .placeholder(R.mipmap.default_ic)
                    .error(context.getResources().getDrawable(R.mipmap.default_ic)).into(listItemView.image);
        }else {
            Glide.with(context).load(emojItem.getImg())
                    .placeholder(R.mipmap.default_ic)
                    .error(context.getResources().getDrawable(R.mipmap.default_ic)).into(listItemView.image);
        }

        listItemView.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A bought item only gets a toast; no message goes to the handler.
                if (emojItem.getIsbuy()==1){
                    ToastUtils.showToast(context.getString(R.string.emoj_already_buy));
                }else {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = emojItem;
                    handler.sendMessage(message);
                }
            }
        });

        // Row taps send what 2 even for bought items, so the handler sees every tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 2;
                message.obj = emojItem;
                handler.sendMessage(message);
            }
        });

        return convertView;
    }

    private class ListItemView{	// 自定义控件集合
        private ImageView image;
        private TextView name;
        private TextView crownHintTv;
        private TextView gold;
        private Button buy;
    }
}
