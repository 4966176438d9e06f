/*
 * Shows a list of recommended users two per row, so each list row holds the pair at indexes 2p and
 * 2p+1 of beens. getCount turns the user count into a row count. getView inflates a two-cell row,
 * fills each cell from its bean and stores the finished View in hashMap under its row position.
 * The tag field picks what the country label shows: the country, or an online/offline badge.
 * Tapping a cell opens NameCardActivity for that user's id.
 */
package com.ralvoza.babyhey.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.ralvoza.babyhey.bean.RecommendUserBean;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.Tool;

import java.util.HashMap;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private Context context;
    /**
     * Source users, read by index in getView; the list is public and shared with the caller, not
     * copied.
     */
    public List<RecommendUserBean> beens;
    /**
     * Display mode read in getView: 1 shows the country, 2 shows online/offline status, and any
     * other value shows the country.
     */
    public int tag;
    /**
     * Holder for the row being built; it is replaced on every getView call and also kept as the
     * row View's tag.
     */
    private ViewHolder listItemView;
    /**
     * Side length in pixels of each square avatar; one value is used for both cells of every row.
     */
    private int width = 0;
    /**
     * Finished row Views keyed by row position. getView returns a cached entry as it is, without
     * binding it again, so changes to beens show only after this map is emptied or replaced.
     */
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    public RecommendAdapter(Context context, List<RecommendUserBean> beens, int tag) {
        this.beens = beens;
        this.context = context;
        this.tag = tag;
        this.listContainer = LayoutInflater.from(context);
        // Half of the window width after removing a 30 dip margin. For example, if getwindowWidth
        // gives 1080 and dip2px gives 90, width is (1080 - 90) / 2 = 495.
        width = (Tool.getwindowWidth(context)- Tool.dip2px(context,30))/2;
    }

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    /**
     * Swapping in a new or empty map makes getView rebuild every row it is asked for, so later
     * changes to beens can appear.
     */
    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public int getCount() {
        // Rounds half the user count up, because an odd last user gets a row of its own: 4 users
        // give 2 rows, 5 give 3, and 0 give 0.
        if(beens.size() % 2 == 0) {
            return beens.size() / 2;
        } else {
            return (beens.size() / 2) + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row; getView reads beens directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The convertView argument is not used. Each row's View is built once and then served from
        // hashMap.
        listItemView = new ViewHolder();
        View itemView = hashMap.get(position);
        if(itemView == null) {
            itemView = listContainer.inflate(R.layout.recommend_item_layout, null);
            listItemView.videoLayout1 = (RelativeLayout) itemView.findViewById(R.id.item_1_layout);
            listItemView.headImageIv1 = (ImageView) itemView.findViewById(R.id.head_iv_1);
            listItemView.topIv1 = (ImageView) itemView.findViewById(R.id.top_iv_1);
            listItemView.genderIv1 = (ImageView) itemView.findViewById(R.id.gender_iv_1);
            listItemView.vipIv1 = (ImageView) itemView.findViewById(R.id.vip_iv_1);
            listItemView.nickNameTv1 = (TextView) itemView.findViewById(R.id.nick_tv_1);
            listItemView.countryTv1 = (TextView) itemView.findViewById(R.id.country_tv_1);
            listItemView.distanceTv1 = (TextView) itemView.findViewById(R.id.distance_tv_1);
            listItemView.ageTv1 = (TextView) itemView.findViewById(R.id.age_tv_1);
            listItemView.genderLayout1 = (LinearLayout) itemView.findViewById(R.id.gender_layout_1);

            listItemView.videoLayout2 = (RelativeLayout) itemView.findViewById(R.id.item_2_layout);
            listItemView.headImageIv2 = (ImageView) itemView.findViewById(R.id.head_iv_2);
            listItemView.topIv2 = (ImageView) itemView.findViewById(R.id.top_iv_2);
            listItemView.genderIv2 = (ImageView) itemView.findViewById(R.id.gender_iv_2);
            listItemView.vipIv2 = (ImageView) itemView.findViewById(R.id.vip_iv_2);
            listItemView.nickNameTv2 = (TextView) itemView.findViewById(R.id.nick_tv_2);
            listItemView.countryTv2 = (TextView) itemView.findViewById(R.id.country_tv_2);
            listItemView.distanceTv2 = (TextView) itemView.findViewById(R.id.distance_tv_2);
            listItemView.ageTv2 = (TextView) itemView.findViewById(R.id.age_tv_2);
            listItemView.genderLayout2 = (LinearLayout) itemView.findViewById(R.id.gender_layout_2);

            itemView.setTag(listItemView);
            // The left cell shows beens[2p]; for p = 2 that is index 4.
            if(position*2 < beens.size()) {
                final RecommendUserBean bean1 = beens.get(position*2);
                listItemView.nickNameTv1.setText(bean1.getNick());
                listItemView.ageTv1.setText(""+bean1.getAge());
                // The same params object is set on both the avatar and the top overlay, so the two
                // stay the same width-by-width square.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)listItemView.headImageIv1.getLayoutParams();
                lp.width = width;
                lp.height = width;

                listItemView.headImageIv1.setLayoutParams(lp);
                listItemView.topIv1.setLayoutParams(lp);
                listItemView.headImageIv1.requestLayout();
                // Starts from the default image, so a user with an empty head image keeps it and
                // no load is issued.
                listItemView.headImageIv1.setImageResource(R.drawable.default_image);
                if(!TextUtils.isEmpty(bean1.getHeadImage())) {
                    // Picasso shows default_ic while loading and on failure, then scales and
                    // center-crops to width x width and rounds the corners with
                    // RoundCornTransform(10).
                    Picasso.with(context).load(bean1.getSmallUrl()).resize(width,width).centerCrop()
                            .placeholder(R.mipmap.default_ic)
                            .error(R.mipmap.default_ic)
                            .transform(new RoundCornTransform(10))
                            .into(listItemView.headImageIv1);
                }
                setVip(bean1, listItemView.vipIv1);
                setGender(bean1, listItemView.genderLayout1, listItemView.genderIv1);
                // In every mode the distance view is set to GONE; only the country label's content
                // changes.
                if(tag == 1) {
                    listItemView.distanceTv1.setVisibility(View.GONE);
                    listItemView.countryTv1.setText(bean1.getCountry());
                } else if(tag == 2) {
                    listItemView.distanceTv1.setVisibility(View.GONE);
                    listItemView.distanceTv1.setText(getDistance(bean1.getDistance())+ Tool.getTime(context,bean1.getTimestamp()));
                    // isOnline 0 means offline, and any other value means online. The label text
                    // and its background colour change together.
                    if(bean1.getIsOnline() == 0) {
                        listItemView.countryTv1.setText(context.getString(R.string.off_line));
                        listItemView.countryTv1.setBackgroundColor(ContextCompat.getColor(context,R.color.off_line_bg_color));
                    } else {
                        listItemView.countryTv1.setText(context.getString(R.string.on_line));
                        listItemView.countryTv1.setBackgroundColor(ContextCompat.getColor(context,R.color.country_color));
                    }
                } else {
                    listItemView.distanceTv1.setVisibility(View.GONE);
                    listItemView.countryTv1.setText(bean1.getCountry());
                    listItemView.distanceTv1.setText(getDistance(bean1.getDistance())+ Tool.getTime(context,bean1.getTimestamp()));
                }

                // bean1 is captured as final, so the tap opens the name card of the user shown in
                // this cell.
                listItemView.videoLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NameCardActivity.class);
                        intent.putExtra("id", bean1.getId());
                        context.startActivity(intent);
                    }
                });

            }

            // The right cell shows beens[2p+1]; it exists only when that index is inside the list.
            if(position*2+1 < beens.size()) {
                listItemView.videoLayout2.setVisibility(View.VISIBLE);
                final RecommendUserBean bean2 = beens.get(position*2+1);
                listItemView.nickNameTv2.setText(bean2.getNick());
                listItemView.ageTv2.setText(""+bean2.getAge());
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)listItemView.headImageIv2.getLayoutParams();
                lp.width = width;
                lp.height = width;
                listItemView.headImageIv2.setLayoutParams(lp);
                listItemView.topIv2.setLayoutParams(lp);

                listItemView.headImageIv2.requestLayout();
                listItemView.headImageIv2.setImageResource(R.drawable.default_image);
                if(!TextUtils.isEmpty(bean2.getHeadImage())) {
                    Picasso.with(context).load(bean2.getSmallUrl()).resize(width,width).centerCrop()
                            .placeholder(R.mipmap.default_ic)
                            .error(R.mipmap.default_ic)
                            .transform(new RoundCornTransform(10))
                            .into(listItemView.headImageIv2);
                }
                setVip(bean2, listItemView.vipIv2);
                setGender(bean2, listItemView.genderLayout2, listItemView.genderIv2);
                if(tag == 1) {
                    listItemView.distanceTv2.setVisibility(View.GONE);
                    listItemView.countryTv2.setText(bean2.getCountry());
                } else if(tag == 2) {
                    listItemView.distanceTv2.setVisibility(View.GONE);
                    listItemView.distanceTv2.setText(getDistance(bean2.getDistance())+Tool.getTime(context,bean2.getTimestamp()));
                    if(bean2.getIsOnline() == 0) {
                        listItemView.countryTv2.setText(context.getString(R.string.off_line));
                        listItemView.countryTv2.setBackgroundColor(ContextCompat.getColor(context,R.color.off_line_bg_color));
                    } else {
                        listItemView.countryTv2.setText(context.getString(R.string.on_line));
                        listItemView.countryTv2.setBackgroundColor(ContextCompat.getColor(context,R.color.country_color));
                    }
                } else {
                    listItemView.distanceTv2.setVisibility(View.GONE);
                    listItemView.countryTv2.setText(bean2.getCountry());
                    listItemView.distanceTv2.setText(getDistance(bean2.getDistance())+ Tool.getTime(context,bean2.getTimestamp()));
                }
                listItemView.videoLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NameCardActivity.class);
                        intent.putExtra("id", bean2.getId());
                        context.startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the empty right cell's space. For 5 users, row
                // 2 shows index 4 on the left and a blank slot on the right.
                listItemView.videoLayout2.setVisibility(View.INVISIBLE);
            }
            // The row is stored only once it is fully bound, so a later call with the same
            // position returns this View.
            if(!hashMap.containsKey(position)) {
                hashMap.put(position, itemView);
            }

        }else{
            // A cached row already holds its bound data; only its holder is read back from the
            // tag.
            listItemView = (ViewHolder) itemView.getTag();
        }
        return itemView;
    }
    /**
     * Distances over 1000 are divided by 1000 and marked km, otherwise marked m, using Java's
     * double-to-string form: 1500 gives "1.5km*", 800 gives "800.0m*", and exactly 1000 gives
     * "1000.0m*".
     */
    private String getDistance(double distance) {
        if(distance > 1000) {
            return distance/1000+"km*";
        } else {
            return distance+"m*";
        }
    }
    /**
     * Gender 2 gets the man colour and icon; every other value, including 0, gets the woman style.
     */
    private void setGender(RecommendUserBean bean, LinearLayout view, ImageView imageview) {
        if(bean.getGender() == 2) {
            view.setBackgroundColor(ContextCompat.getColor(context,R.color.man_color));
            imageview.setImageResource(R.mipmap.man_ic);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context,R.color.women_color));
            imageview.setImageResource(R.mipmap.woman_ic);
        }
    }
    /**
     * Grade 0 hides the badge, while 1 and 2 show their own icon. Any other grade leaves the icon
     * as the freshly inflated layout has it.
     */
    private void setVip(RecommendUserBean bean, ImageView imageView) {
        switch (bean.getGrade()) {
            case 0:
                imageView.setVisibility(View.GONE);
                break;
            case 1:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.vip_1_ic);
                break;
            case 2:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.vip_2_ic);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the lookups for both cells of one row, suffix 1 for the left cell and 2 for the right.
     */
    public class ViewHolder{
        private RelativeLayout videoLayout1;
        private RelativeLayout videoLayout2;
        private ImageView headImageIv1;
        private ImageView headImageIv2;
        private ImageView topIv1;
        private ImageView vipIv1;
        private ImageView vipIv2;
        private ImageView topIv2;
        private LinearLayout genderLayout1;
        private LinearLayout genderLayout2;
        private ImageView genderIv1;
        private ImageView genderIv2;
        private TextView nickNameTv1;
        private TextView ageTv1;
        private TextView ageTv2;
        private TextView nickNameTv2;
        private TextView countryTv1;
        private TextView countryTv2;
        private TextView distanceTv1;
        private TextView distanceTv2;
    }
}
