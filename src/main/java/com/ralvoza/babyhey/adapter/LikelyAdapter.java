/*
 * Shows users two to a row: row p shows beens[2p] on the left and beens[2p+1] on the right, and
 * the right card is hidden when the list has an odd length. Each row is inflated once and kept in
 * hashMap. Any change to the selection replaces that map with an empty one and calls
 * notifyDataSetChanged, so visible rows are rebuilt with the new state. In edit mode, tapping a
 * card or its select icon adds the user to selecetedBeen or removes them. Outside edit mode,
 * tapping a card opens NameCardActivity with that user's id.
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
import com.ralvoza.babyhey.bean.LikelyUserBean;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我感兴趣的适配器
 */
public class LikelyAdapter extends BaseAdapter {
    /**
     * Flat list of users. It is read in pairs by row index, so its order decides which users share
     * a row.
     */
    public List<LikelyUserBean> beens;
    /**
     * Users picked in edit mode. Membership uses List.contains and remove, so it depends on
     * LikelyUserBean's equals. Each tap flips one user in or out. Nothing here clears it when edit
     * mode ends.
     */
    public List<LikelyUserBean> selecetedBeen = new ArrayList<>();
    private Context context;
    private LayoutInflater listContainer;
    private ViewHolder listItemView;
    /**
     * Side of each square avatar. For example, if getwindowWidth returns 1080 and
     * dip2px(context,30) returns 90, the side is (1080-90)/2 = 495 px.
     */
    private int width = 0;
    private boolean isEdit = false;

    /**
     * Rows keyed by row index, not by user index. The three selection click handlers swap in a new
     * empty map so every row is rebuilt on the next layout pass.
     */
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Like setIsEdit, this only sets the flag. Rows already cached keep their old select icons and
     * click state until hashMap is replaced or emptied and the list redraws.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    public LikelyAdapter(Context context, List<LikelyUserBean> beens) {
        this.beens = beens;
        this.context = context;
        listContainer = LayoutInflater.from(context);
        width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        // Number of rows, rounding up. For example, 5 users give 5/2+1 = 3 rows, 4 users give 2
        // rows, and an empty list gives 0.
        if (beens.size() % 2 == 0) {
            return beens.size() / 2;
        } else {
            return beens.size() / 2 + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Always null, because a row holds two users; callers must read beens at 2p and 2p+1
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        listItemView = new ViewHolder();
        // A cached row is returned unchanged, so its texts, images and select icons reflect the
        // state when it was built.
        View contentView = hashMap.get(position);
        if (contentView == null) {
            contentView = listContainer.inflate(R.layout.likely_item_layout, null);
            listItemView.videoLayout1 = (RelativeLayout) contentView.findViewById(R.id.item_1_layout);
            listItemView.headImageIv1 = (ImageView) contentView.findViewById(R.id.head_iv_1);
            listItemView.topIv1 = (ImageView) contentView.findViewById(R.id.top_iv_1);
            listItemView.genderIv1 = (ImageView) contentView.findViewById(R.id.gender_iv_1);
            listItemView.vipIv1 = (ImageView) contentView.findViewById(R.id.vip_iv_1);
            listItemView.selectIv1 = (ImageView) contentView.findViewById(R.id.select_iv_1);
            listItemView.nickNameTv1 = (TextView) contentView.findViewById(R.id.nick_tv_1);
            listItemView.countryTv1 = (TextView) contentView.findViewById(R.id.country_tv_1);
            listItemView.distanceTv1 = (TextView) contentView.findViewById(R.id.distance_tv_1);
            listItemView.ageTv1 = (TextView) contentView.findViewById(R.id.age_tv_1);
            listItemView.genderLayout1 = (LinearLayout) contentView.findViewById(R.id.gender_layout_1);
            listItemView.videoLayout2 = (RelativeLayout) contentView.findViewById(R.id.item_2_layout);
            listItemView.headImageIv2 = (ImageView) contentView.findViewById(R.id.head_iv_2);
            listItemView.topIv2 = (ImageView) contentView.findViewById(R.id.top_iv_2);
            listItemView.genderIv2 = (ImageView) contentView.findViewById(R.id.gender_iv_2);
            listItemView.vipIv2 = (ImageView) contentView.findViewById(R.id.vip_iv_2);
            listItemView.selectIv2 = (ImageView) contentView.findViewById(R.id.select_iv_2);
            listItemView.nickNameTv2 = (TextView) contentView.findViewById(R.id.nick_tv_2);
            listItemView.countryTv2 = (TextView) contentView.findViewById(R.id.country_tv_2);
            listItemView.distanceTv2 = (TextView) contentView.findViewById(R.id.distance_tv_2);
            listItemView.ageTv2 = (TextView) contentView.findViewById(R.id.age_tv_2);
            listItemView.genderLayout2 = (LinearLayout) contentView.findViewById(R.id.gender_layout_2);
            // The holder is stored as the tag so the cached-row branch below can read it back.
            contentView.setTag(listItemView);
            // For any row index below getCount this holds, because 2p is at most the last index;
            // the right slot needs the separate check further down.
            if (position * 2 < beens.size()) {
                final LikelyUserBean bean1 = beens.get(position * 2);
                listItemView.nickNameTv1.setText(bean1.getNick());
                listItemView.ageTv1.setText(bean1.getAge() + "");
                // The cast needs head_iv_1's parent to be a RelativeLayout. The same LayoutParams
                // object is given to both the avatar and top_iv_1, so the two stay the same square
                // size.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listItemView.headImageIv1.getLayoutParams();
                params.width = width;
                params.height = width;
                listItemView.headImageIv1.setLayoutParams(params);
                listItemView.topIv1.setLayoutParams(params);
                listItemView.headImageIv1.requestLayout();
                // The default image is set first, so a user with an empty head image URL keeps it
                // and Picasso is not called.
                listItemView.headImageIv1.setImageResource(R.drawable.default_image);
                if (!TextUtils.isEmpty(bean1.getHeadImage())) {
                    // Picasso shows default_ic while loading and on error. It scales the image to
                    // a width-by-width square with centre crop and rounds the corners with
                    // RoundCornTransform(10).
                    Picasso.with(context).load(bean1.getHeadImage()).placeholder(R.mipmap.default_ic).error(R.mipmap.default_ic).resize(width, width).centerCrop().
                            transform(new RoundCornTransform(10)).into(listItemView.headImageIv1);
                }
                setVip(bean1, listItemView.vipIv1);
                setGender(bean1, listItemView.genderLayout1, listItemView.genderIv1);
                // The distance view is hidden here, but its text is still filled below.
                listItemView.distanceTv1.setVisibility(View.GONE);
                listItemView.countryTv1.setText(bean1.getCountry());
                // Distance text followed directly by Tool.getTime's output, for example "2.5km*"
                // plus the time string.
                listItemView.distanceTv1.setText(getDistance(bean1.getDistance()) + Tool.getTime(context, bean1.getTimestamp()));
                listItemView.videoLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode a card tap toggles selection instead of opening the card,
                        // using the same toggle as the select icon.
                        if (isEdit) {
                            if (selecetedBeen.contains(bean1)) {
                                selecetedBeen.remove(bean1);
                            } else {
                                selecetedBeen.add(bean1);
                            }
                            // Swapping in an empty map discards the cached rows.
                            // notifyDataSetChanged then makes getView inflate each visible row
                            // again with the updated select icons. Calling notifyDataSetChanged
                            // alone would return the stale cached rows.
                            hashMap = new HashMap<>();
                            notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(context, NameCardActivity.class);
                            intent.putExtra("id", bean1.getId());
                            context.startActivity(intent);
                        }
                    }
                });
                // The select icon is shown only in edit mode, using the selected or normal image
                // depending on membership in selecetedBeen.
                if (isEdit) {
                    listItemView.selectIv1.setVisibility(View.VISIBLE);
                    if (selecetedBeen.contains(bean1)) {
                        listItemView.selectIv1.setImageResource(R.mipmap.likely_select_selected);
                    } else {
                        listItemView.selectIv1.setImageResource(R.mipmap.likely_select_normal);
                    }
                } else {
                    listItemView.selectIv1.setVisibility(View.GONE);
                }
                // The icon toggles selection without checking isEdit. Outside edit mode it is
                // GONE, so in practice it can only be tapped in edit mode.
                listItemView.selectIv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selecetedBeen.contains(bean1)) {
                            selecetedBeen.remove(bean1);
                        } else {
                            selecetedBeen.add(bean1);
                        }
                        hashMap = new HashMap<>();
                        notifyDataSetChanged();
                    }
                });
            }
            // The right slot is filled only when a second user exists. For example, with 5 users,
            // row 2 checks 5 < 5, which is false, so the right card is hidden.
            if (position * 2 + 1 < beens.size()) {
                listItemView.videoLayout2.setVisibility(View.VISIBLE);
                final LikelyUserBean bean2 = beens.get(position * 2 + 1);
                listItemView.nickNameTv2.setText(bean2.getNick());
                listItemView.ageTv2.setText(bean2.getAge() + "");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listItemView.headImageIv2.getLayoutParams();
                params.width = width;
                params.height = width;
                listItemView.headImageIv2.setLayoutParams(params);
                // As on the left, the avatar and top_iv_2 share one LayoutParams object, so both
                // get the same square size.
                listItemView.topIv2.setLayoutParams(params);
                listItemView.headImageIv2.requestLayout();
                listItemView.headImageIv2.setImageResource(R.drawable.default_image);
                if (!TextUtils.isEmpty(bean2.getHeadImage())) {
                    Picasso.with(context).load(bean2.getHeadImage()).placeholder(R.mipmap.default_ic).error(R.mipmap.default_ic).resize(width, width).centerCrop().
                            transform(new RoundCornTransform(10)).into(listItemView.headImageIv2);
                }
                setVip(bean2, listItemView.vipIv2);
                setGender(bean2, listItemView.genderLayout2, listItemView.genderIv2);
                listItemView.distanceTv2.setVisibility(View.GONE);
                listItemView.countryTv2.setText(bean2.getCountry());
                listItemView.distanceTv2.setText(getDistance(bean2.getDistance()) + Tool.getTime(context, bean2.getTimestamp()));
                listItemView.videoLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEdit) {
                            if (selecetedBeen.contains(bean2)) {
                                selecetedBeen.remove(bean2);
                            } else {
                                selecetedBeen.add(bean2);
                            }
                            hashMap = new HashMap<>();
                            notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(context, NameCardActivity.class);
                            intent.putExtra("id", bean2.getId());
                            context.startActivity(intent);
                        }
                    }
                });
                if (isEdit) {
                    listItemView.selectIv2.setVisibility(View.VISIBLE);
                    if (selecetedBeen.contains(bean2)) {
                        listItemView.selectIv2.setImageResource(R.mipmap.likely_select_selected);
                    } else {
                        listItemView.selectIv2.setImageResource(R.mipmap.likely_select_normal);
                    }
                } else {
                    listItemView.selectIv2.setVisibility(View.GONE);
                }
                listItemView.selectIv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selecetedBeen.contains(bean2)) {
                            selecetedBeen.remove(bean2);
                        } else {
                            selecetedBeen.add(bean2);
                        }
                        hashMap = new HashMap<>();
                        notifyDataSetChanged();
                    }
                });
            } else {
                // INVISIBLE keeps the empty slot's space in the layout, unlike GONE.
                listItemView.videoLayout2.setVisibility(View.INVISIBLE);
            }
            // A row is stored only the first time it is built, so an existing entry is never
            // replaced.
            if (!hashMap.containsKey(position)) {
                hashMap.put(position, contentView);
            }
        } else {
            listItemView = (ViewHolder) contentView.getTag();
        }
        return contentView;
    }

    /**
     * Values above 1000 are shown in kilometres, otherwise in metres, and the double is printed
     * with Java's default formatting. For example, 2500 gives "2.5km*", 800 gives "800.0m*", and
     * exactly 1000 gives "1000.0m*".
     */
    private String getDistance(double dis) {
        if (dis > 1000) {
            return dis / 1000 + "km*";
        } else {
            return dis + "m*";
        }
    }

    private void setGender(LikelyUserBean bean, LinearLayout view, ImageView imageview) {
        // A gender of 2 gets the man colour and icon; any other value, including 0, gets the woman
        // colour and icon.
        if (bean.getGender() == 2) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.man_color));
            imageview.setImageResource(R.mipmap.man_ic);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.women_color));
            imageview.setImageResource(R.mipmap.woman_ic);
        }
    }

    private void setVip(LikelyUserBean bean, ImageView view) {
        // Grade 0 hides the badge, and grades 1 and 2 show their own icon. Any other grade leaves
        // the view as inflated, because rows are always built from a fresh layout.
        switch (bean.getGrade()) {
            case 0:
                view.setVisibility(View.GONE);
                break;
            case 1:
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.mipmap.vip_1_ic);
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.mipmap.vip_2_ic);
                break;
        }
    }

    /**
     * Views for the left card (suffix 1) and the right card (suffix 2) of one row.
     */
    public class ViewHolder {
        private RelativeLayout videoLayout1;
        private ImageView headImageIv1;
        private ImageView topIv1;
        private LinearLayout genderLayout1;
        private ImageView genderIv1;
        private ImageView vipIv1;
        private ImageView selectIv1;
        private TextView nickNameTv1;
        private TextView countryTv1;
        private TextView distanceTv1;
        private TextView ageTv1;

        private RelativeLayout videoLayout2;
        private ImageView headImageIv2;
        private ImageView topIv2;
        private LinearLayout genderLayout2;
        private ImageView genderIv2;
        private ImageView vipIv2;
        private ImageView selectIv2;
        private TextView nickNameTv2;
        private TextView countryTv2;
        private TextView distanceTv2;
        private TextView ageTv2;
    }
}
