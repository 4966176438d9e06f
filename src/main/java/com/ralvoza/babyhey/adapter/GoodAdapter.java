/*
 * Builds one row per purchase option and reports taps on the row's action text to the handler as a
 * what=1 Message carrying the option. The type field picks the wording. When it is 1, the action
 * text is replaced with the recharge string and the price uses the gold recharge format; every
 * other value uses the VIP upgrade format. Rows are not cached or reused.
 */
package com.ralvoza.babyhey.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.GoodBean;

import java.util.List;

public class GoodAdapter extends BaseAdapter {
    public List<GoodBean> goodBeen;
    private Context context;
    private LayoutInflater listContainer;
    private Handler handler;
    /**
     * Defaults to 2. Only the value 1 changes what is shown; any other value behaves like the
     * default.
     */
    private int type=2;

    public GoodAdapter(Context context, List<GoodBean> goodBeen, Handler handler) {
        this.context = context;
        this.goodBeen = goodBeen;
        this.handler = handler;
        listContainer = LayoutInflater.from(context);
    }

    public void setType(int type){
        this.type=type;
    }

    @Override
    public int getCount() {
        return goodBeen.size();
    }

    @Override
    public GoodBean getItem(int position) {
        return goodBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so a setType change
        // appears on the next redraw without any cache to clear.
        View contentView = listContainer.inflate(R.layout.good_item_layout, null);
        TextView priceTv = (TextView) contentView.findViewById(R.id.price_tv);
        TextView updateTv = (TextView) contentView.findViewById(R.id.right_tv);
        if(type==1){
            updateTv.setText(context.getString(R.string.recharge));
        }
        if(type==1) {
            // Text is the option's num, then the chosen format string, then its amount, joined
            // without separators.
            priceTv.setText(goodBeen.get(position).getNum() + context.getString(R.string.gold_recharge_price) + goodBeen.get(position).getAmount());
        }else{
            priceTv.setText(goodBeen.get(position).getNum() + context.getString(R.string.vip_update_price) + goodBeen.get(position).getAmount());
        }
        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg=new Message();
                msg.what=1;
                // The option is read from goodBeen when the tap happens, not when the row was
                // bound, so it is whatever sits at this position at that moment.
                msg.obj=goodBeen.get(position);
                handler.sendMessage(msg);
            }
        });
        return contentView;
    }

}
