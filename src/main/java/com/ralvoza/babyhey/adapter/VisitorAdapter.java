/*
 * Shows profile visitors two per row, with the left cell at beens[2p] and the right at
 * beens[2p+1]. It can also act as a multi-select grid. Built rows are cached in hashMap by
 * position. When isEdit is true, taps add or remove a visitor in selecetedBeen instead of opening
 * NameCardActivity. Each toggle replaces hashMap with an empty map and calls notifyDataSetChanged,
 * so every row is rebuilt with its current selected or unselected mark.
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
import com.ralvoza.babyhey.bean.VisitorBean;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisitorAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private Context context;
    /**
     * Source visitors, read by index in getView; the list is the caller's, not a copy.
     */
    public List<VisitorBean> beens;
    /**
     * Visitors picked in edit mode, in the order they were tapped. contains and remove go by
     * VisitorBean.equals, and a bean is never added twice because each tap either adds or removes
     * it.
     */
    public List<VisitorBean> selecetedBeen = new ArrayList<>();
    private ViewHolder listItemView;
    /**
     * Avatar side in pixels, set from the window width minus a 15 dip margin and then halved.
     */
    private int width = 0;
    /**
     * Only read while a row is built or tapped. A cached row keeps the selection controls it was
     * built with until hashMap is replaced.
     */
    private boolean isEdit = false;
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    public VisitorAdapter(Context context, List<VisitorBean> beens) {
        this.beens = beens;
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        // For example, if getwindowWidth gives 1080 and dip2px gives 45, width is (1080 - 45) / 2
        // = 517.
        this.width = (Tool.getwindowWidth(context)- Tool.dip2px(context,15))/2;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * setEdit and setIsEdit write the same flag. Rows already in hashMap do not change until the
     * map is replaced and the list is refreshed.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    /**
     * Replacing the map, for example with an empty one after toggling edit mode, makes getView
     * rebuild rows with the current isEdit and selection.
     */
    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        // Rounds half the visitor count up: 6 visitors give 3 rows, 7 give 4, and 0 give 0.
        if(beens.size() % 2 == 0) {
            return beens.size() / 2;
        } else {
            return (beens.size() / 2) + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row; callers read beens or selecetedBeen instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The convertView argument is not used. Rows come from hashMap or are inflated fresh.
        listItemView = new ViewHolder();
        View itemView = hashMap.get(position);
        if(itemView == null) {
            itemView = listContainer.inflate(R.layout.likely_item_layout, null);
            listItemView.videoLayout1 = (RelativeLayout) itemView.findViewById(R.id.item_1_layout);
            listItemView.headImageIv1 = (ImageView) itemView.findViewById(R.id.head_iv_1);
            listItemView.topIv1 = (ImageView) itemView.findViewById(R.id.top_iv_1);
            listItemView.genderIv1 = (ImageView) itemView.findViewById(R.id.gender_iv_1);
            listItemView.vipIv1 = (ImageView) itemView.findViewById(R.id.vip_iv_1);
            listItemView.selectIv1 = (ImageView) itemView.findViewById(R.id.select_iv_1);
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
            listItemView.selectIv2 = (ImageView) itemView.findViewById(R.id.select_iv_2);
            listItemView.nickNameTv2 = (TextView) itemView.findViewById(R.id.nick_tv_2);
            listItemView.countryTv2 = (TextView) itemView.findViewById(R.id.country_tv_2);
            listItemView.distanceTv2 = (TextView) itemView.findViewById(R.id.distance_tv_2);
            listItemView.ageTv2 = (TextView) itemView.findViewById(R.id.age_tv_2);
            listItemView.genderLayout2 = (LinearLayout) itemView.findViewById(R.id.gender_layout_2);

            itemView.setTag(listItemView);
            // Left cell: beens[2p], present whenever the row exists.
            if(position*2 < beens.size()) {
                final VisitorBean bean1 = beens.get(position*2);
                listItemView.nickNameTv1.setText(bean1.getNick());
                listItemView.ageTv1.setText(""+bean1.getAge());
                // The avatar and the top overlay share one params object, so both become
                // width-by-width squares.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)listItemView.headImageIv1.getLayoutParams();
                lp.width = width;
                lp.height = width;

                listItemView.headImageIv1.setLayoutParams(lp);
                listItemView.topIv1.setLayoutParams(lp);
                listItemView.headImageIv1.requestLayout();
                // The default image stays when the head image is empty; otherwise Picasso shows
                // default_ic while loading or on failure, then center-crops to the square and
                // rounds its corners.
                listItemView.headImageIv1.setImageResource(R.drawable.default_image);
                if(!TextUtils.isEmpty(bean1.getHeadImage())) {
                    Picasso.with(context).load(bean1.getHeadImage())
                            .placeholder(R.mipmap.default_ic)
                            .error(R.mipmap.default_ic)
                            .resize(width,width).centerCrop()
                            .transform(new RoundCornTransform(10))
                            .into(listItemView.headImageIv1);
                }
                Tool.setVip(bean1.getGrade(), listItemView.vipIv1);
                setGender(bean1, listItemView.genderLayout1, listItemView.genderIv1);
                // The distance view is hidden for visitors, and the country label always shows the
                // country.
                listItemView.distanceTv1.setVisibility(View.GONE);
                listItemView.countryTv1.setText(bean1.getCountry());
                listItemView.distanceTv1.setText(getDistance(bean1.getDistance())+ Tool.getTime(context,bean1.getTimestamp()));

                listItemView.videoLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles membership, then drops the whole cache so that
                        // notifyDataSetChanged rebuilds every row and the check icons match
                        // selecetedBeen.
                        if(isEdit) {
                            if(selecetedBeen.contains(bean1)) {
                                selecetedBeen.remove(bean1);
                            } else {
                                selecetedBeen.add(bean1);
                            }
                            hashMap = new HashMap<Integer, View>();
                            notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(context, NameCardActivity.class);
                            intent.putExtra("id", bean1.getId());
                            context.startActivity(intent);
                        }

                    }
                });
                // The check icon is shown only in edit mode, with the selected or normal image
                // chosen from selecetedBeen at build time.
                if(isEdit) {
                    listItemView.selectIv1.setVisibility(View.VISIBLE);
                    if(selecetedBeen.contains(bean1)) {
                        listItemView.selectIv1.setImageResource(R.mipmap.likely_select_selected);
                    } else {
                        listItemView.selectIv1.setImageResource(R.mipmap.likely_select_normal);
                    }
                } else {
                    listItemView.selectIv1.setVisibility(View.GONE);
                }
                // Tapping the check icon toggles the selection without looking at isEdit; the icon
                // is GONE outside edit mode.
                listItemView.selectIv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(selecetedBeen.contains(bean1)) {
                            selecetedBeen.remove(bean1);
                        } else {
                            selecetedBeen.add(bean1);
                        }
                        hashMap = new HashMap<Integer, View>();
                        notifyDataSetChanged();
                    }
                });
            }

            // Right cell: beens[2p+1]. When it does not exist, the cell is left INVISIBLE below so
            // the left cell keeps half the row.
            if(position*2+1 < beens.size()) {
                listItemView.videoLayout2.setVisibility(View.VISIBLE);
                final VisitorBean bean2 = beens.get(position*2+1);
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
                    Picasso.with(context).load(bean2.getHeadImage()).placeholder(R.mipmap.default_ic)
                            .error(R.mipmap.default_ic)
                            .resize(width,width).centerCrop()
                            .transform(new RoundCornTransform(10))
                            .into(listItemView.headImageIv2);
                }
                Tool.setVip(bean2.getGrade(), listItemView.vipIv2);
                setGender(bean2, listItemView.genderLayout2, listItemView.genderIv2);
                listItemView.distanceTv2.setVisibility(View.GONE);
                listItemView.countryTv2.setText(bean2.getCountry());
                listItemView.distanceTv2.setText(getDistance(bean2.getDistance())+Tool.getTime(context,bean2.getTimestamp()));
                // Same rule as the left cell: in edit mode a tap toggles the selection, otherwise
                // it opens the name card for bean2's id.
                listItemView.videoLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isEdit) {
                            if(selecetedBeen.contains(bean2)) {
                                selecetedBeen.remove(bean2);
                            } else {
                                selecetedBeen.add(bean2);
                            }
                            hashMap = new HashMap<Integer, View>();
                            notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(context, NameCardActivity.class);
                            intent.putExtra("id", bean2.getId());
                            context.startActivity(intent);
                        }

                    }
                });

                if(isEdit) {
                    listItemView.selectIv2.setVisibility(View.VISIBLE);
                    if(selecetedBeen.contains(bean2)) {
                        listItemView.selectIv2.setImageResource(R.mipmap.likely_select_selected);
                    } else {
                        listItemView.selectIv2.setImageResource(R.mipmap.likely_select_normal);
                    }
                } else {
                    listItemView.selectIv2.setVisibility(View.GONE);
                }
                // Toggling rebuilds every row, the same as the cell tap does.
                listItemView.selectIv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(selecetedBeen.contains(bean2)) {
                            selecetedBeen.remove(bean2);
                        } else {
                            selecetedBeen.add(bean2);
                        }
                        hashMap = new HashMap<Integer, View>();
                        notifyDataSetChanged();
                    }
                });
            } else {
                listItemView.videoLayout2.setVisibility(View.INVISIBLE);
            }

            // The row is cached only after every field and listener is bound.
            if(!hashMap.containsKey(position)) {
                hashMap.put(position, itemView);
            }

        }else{
            // The cached row is returned as it was built; only its holder is read back.
            listItemView = (ViewHolder) itemView.getTag();
        }
        return itemView;
    }
    /**
     * Over 1000 is shown as km after dividing by 1000, otherwise as m: 2500 gives "2.5km*" and 300
     * gives "300.0m*".
     */
    private String getDistance(double distance) {
        if(distance > 1000) {
            return distance/1000+"km*";
        } else {
            return distance+"m*";
        }
    }
    /**
     * Gender 2 gets the man colour and icon; any other value gets the woman style.
     */
    private void setGender(VisitorBean bean, LinearLayout view, ImageView imageview) {
        if(bean.getGender() == 2) {
            view.setBackgroundColor(ContextCompat.getColor(context,R.color.man_color));
            imageview.setImageResource(R.mipmap.man_ic);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context,R.color.women_color));
            imageview.setImageResource(R.mipmap.woman_ic);
        }
    }

    /**
     * Lookups for both cells of a row, with suffix 1 for the left and 2 for the right, including
     * the selection check icons used in edit mode.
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
        private ImageView selectIv1;
        private ImageView selectIv2;
        private TextView ageTv1;
        private TextView ageTv2;
        private TextView nickNameTv2;
        private TextView countryTv1;
        private TextView countryTv2;
        private TextView distanceTv1;
        private TextView distanceTv2;
    }
}
