/*
 * Shows nearby user cards with a large, square, rounded photo, plus nickname, age, country,
 * signature, online state, gender colours and a membership badge. Each getView call inflates and
 * binds a fresh view from the bean list, and convertView is not reused.
 */
package com.ralvoza.babyhey.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.EncounterUserBean;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.Tool;

import java.util.List;

/**
 * 邂逅Adapter
 */

public class EncounterAdapter extends BaseAdapter {

    private Context context;
    /**
     * This list is public, so the owner can read or swap its entries; the list view shows changes
     * after notifyDataSetChanged.
     */
    public List<EncounterUserBean> beens;
    private int width = 0;

    public EncounterAdapter(Context context, List<EncounterUserBean> beens)
    {
        this.context = context;
        this.beens = beens;
        // Photo side is the window width less 20dp, so the card photo nearly fills the width; e.g.
        // 1080 less 60 pixels gives 1020.
        width = Tool.getwindowWidth(context)- Tool.dip2px(context, 20);
    }

    @Override
    public int getCount() {
        return beens.size();
    }

    @Override
    public Object getItem(int position) {
        return beens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent without attaching it lets the row's XML layout params take effect.
        View view = inflater.inflate(R.layout.encounter_item_layout, parent, false);

        ImageView headIv = (ImageView) view.findViewById(R.id.head_iv);
        TextView nickTv = (TextView) view.findViewById(R.id.nick_tv);
        ImageView vipIv = (ImageView) view.findViewById(R.id.vip_iv);
        TextView ageTv = (TextView) view.findViewById(R.id.age_tv);
        TextView stateTv = (TextView) view.findViewById(R.id.state_tv);
        TextView countryTv = (TextView) view.findViewById(R.id.country_tv);
        TextView signTv = (TextView) view.findViewById(R.id.sign_tv);
        ImageView genderIv = (ImageView) view.findViewById(R.id.gender_iv);
        LinearLayout genderLayout = (LinearLayout) view.findViewById(R.id.gender_layout);
        EncounterUserBean bean = beens.get(position);

        RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) headIv.getLayoutParams();
        lp.width = width;
        lp.height = width;
        headIv.setLayoutParams(lp);
        headIv.requestLayout();

        // Picasso scales and crops the photo to the square size, then rounds the corners with
        // radius 30; a pending or failed load shows default_image.
        Picasso.with(context).load(bean.getHeadImage()).resize(width, width).centerCrop().transform(new RoundCornTransform(30))
                .placeholder(R.drawable.default_image).error(R.drawable.default_image).into(headIv);

        nickTv.setText(bean.getNick());
        // Concatenating to a string matters here, because setText with a bare int would look the
        // number up as a string resource.
        ageTv.setText(""+bean.getAge());
        countryTv.setText(bean.getCountry());
        signTv.setText(bean.getSelfSignature());
        // isOnline 0 means offline; any other value counts as online.
        if (bean.getIsOnline()==0)
        {
            stateTv.setText(context.getString(R.string.off_line));
            stateTv.setBackgroundColor(ContextCompat.getColor(context, R.color.off_line_bg_color));
        }else {
            stateTv.setText(context.getString(R.string.on_line));
            stateTv.setBackgroundColor(ContextCompat.getColor(context, R.color.country_color));
        }

        // Gender 2 gets the man colour and icon; every other value gets the woman style.
        if (bean.getGender() == 2)
        {
            genderLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.man_color));
            genderIv.setImageResource(R.mipmap.man_ic);
        }else {
            genderLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.women_color));
            genderIv.setImageResource(R.mipmap.woman_ic);
        }

        // Grade 0 hides the badge, and grades 1 and 2 show their own icons; any other grade leaves
        // the badge as the layout inflated it.
        switch (bean.getGrade())
        {
            case 0:
                vipIv.setVisibility(View.GONE);
                break;
            case 1:
                vipIv.setVisibility(View.VISIBLE);
                vipIv.setImageResource(R.mipmap.vip_1_ic);
                break;
            case 2:
                vipIv.setVisibility(View.VISIBLE);
                vipIv.setImageResource(R.mipmap.vip_2_ic);
                break;
        }

        return view;
    }
}
