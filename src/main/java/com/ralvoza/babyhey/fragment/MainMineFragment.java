/*
 * Profile tab screen: shows the avatar, nick and ID code of the user stored through SqlUtil, and
 * turns each row tap into a screen launch. onResume reloads the user every time the fragment comes
 * back, so changes made in the screens it opens show up on return. The click handler reads the
 * same userBean field, ignores taps while it is null, and starts every target with the same enter
 * and exit animation.
 */
package com.ralvoza.babyhey.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.ui.AlbumListActivity;
import com.ralvoza.babyhey.ui.FreshListActivity;
import com.ralvoza.babyhey.ui.GiftCenterActivity;
import com.ralvoza.babyhey.ui.ModifyInfoActivity;
import com.ralvoza.babyhey.ui.SettingActivity;
import com.ralvoza.babyhey.ui.TextShowActivity;
import com.ralvoza.babyhey.ui.VipCenterActivity;
import com.ralvoza.babyhey.ui.VisitorOrCollectActivity;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.view.CircleImageView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的：头像、昵称、ID，以及个人资料、相册、动态、访客、收藏、礼物、VIP、设置的入口
 */
public class MainMineFragment extends BaseFragment {
    @ViewInject(R.id.head_iv)
    private CircleImageView headIv;
    @ViewInject(R.id.nick_tv)
    private TextView nickTv;
    @ViewInject(R.id.id_number_tv)
    private TextView idNumberTv;

    /**
     * Filled by onResume; null until then, or when no user is stored, which disables every click.
     */
    private UserBean userBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_layout, container, false);
        // Binds the @ViewInject fields and wires onBtnClick to the listed ids on this inflated
        // view; without it the fields stay null and taps do nothing.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        userBean = SqlUtil.getUser();
        if (userBean != null) {
            // Square edge for Picasso from Tool.dip2px(70); the image is resized to it and then
            // center-cropped to fill it.
            int size = Tool.dip2px(getActivity(), 70);
            // Gender 1 picks the woman default head; any other value picks the man head.
            int head = userBean.getGender() == 1 ? R.mipmap.default_woman_head : R.mipmap.default_man_head;
            if (!TextUtils.isEmpty(userBean.getHeadImage())) {
                // The gender default serves as the placeholder while loading and as the fallback
                // if loading fails.
                Picasso.with(getActivity()).load(userBean.getHeadImage()).placeholder(head).error(head)
                        .resize(size, size).centerCrop().into(headIv);
            } else {
                // With a null or empty URL the default head is set directly, without Picasso.
                headIv.setImageResource(head);
            }
            nickTv.setText(userBean.getNick());
            // The id_number string is a prefix joined to the code, not a format string.
            idNumberTv.setText(getString(R.string.id_number) + userBean.getIdCode());
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.head_iv, R.id.modify_layout_1, R.id.modify_layout_2, R.id.modify_layout_3,
            R.id.modify_layout_4, R.id.album_layout, R.id.fresh_layout, R.id.visitor_layout, R.id.collect_layout, R.id.gift_layout,
            R.id.vip_layout, R.id.normal_question_layout, R.id.setting_layout})
    private void onBtnClick(View v) {
        // Taps that come before a user is loaded are dropped.
        if (userBean == null) {
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.head_iv:
            case R.id.modify_layout_1:
            case R.id.modify_layout_2:
            case R.id.modify_layout_3:
            case R.id.modify_layout_4:
                int id = v.getId();
                intent = new Intent(getActivity(), ModifyInfoActivity.class);
                // The head and the first row open type 1, and the other rows their own number; for
                // example, modify_layout_3 gives 3.
                intent.putExtra("type", id == R.id.modify_layout_2 ? 2 : id == R.id.modify_layout_3 ? 3 : id == R.id.modify_layout_4 ? 4 : 1);
                break;
            case R.id.album_layout:
                intent = new Intent(getActivity(), AlbumListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("userId", userBean.getId());
                break;
            case R.id.fresh_layout:
                intent = new Intent(getActivity(), FreshListActivity.class);
                intent.putExtra("userId", userBean.getId());
                intent.putExtra("userName", userBean.getNick());
                break;
            case R.id.visitor_layout:
            case R.id.collect_layout:
                intent = new Intent(getActivity(), VisitorOrCollectActivity.class);
                // Both rows share one screen: visitor gives type 1, collect type 2.
                intent.putExtra("type", v.getId() == R.id.visitor_layout ? 1 : 2);
                break;
            case R.id.gift_layout:
                intent = new Intent(getActivity(), GiftCenterActivity.class);
                break;
            case R.id.vip_layout:
                intent = new Intent(getActivity(), VipCenterActivity.class);
                break;
            case R.id.normal_question_layout:
                intent = new Intent(getActivity(), TextShowActivity.class);
                intent.putExtra("type", 4);
                break;
            case R.id.setting_layout:
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
        }
        // Every id in the @Event list has a case above, so intent is set for any tap that reaches
        // this line.
        startActivity(intent);
        // Called right after startActivity so the custom animations replace the default ones for
        // this launch.
        getActivity().overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }
}
