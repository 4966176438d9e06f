/*
 * Shows another user's profile card. On create it checks for a logged-in user and posts a lookup
 * request; the response handler parses the reply into a NameCardBean that fills the cover, avatar,
 * profile fields and photo strip. The loaded card is shared state that the click handler reads for
 * the album, gift, chat, moments and favourite actions. Favouriting posts a second request, and
 * its handler flips the card's collect flag and the button label. Both requests go through
 * HttpUtil, each with its own Handler, and the request held when the screen is destroyed gets
 * cancelled.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.NameCardBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.CircleTransform;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户名片
 */
@ContentView(R.layout.activity_name_card)
public class NameCardActivity extends BaseActivity {
    private static final String TAG = "NameCardActivity";
    private Context context = this;
    /**
     * 标题栏返回按钮
     */
    @ViewInject(R.id.back_iv)
    private ImageView backIv;
    /**
     * 头像 圆形
     */
    @ViewInject(R.id.head_iv)
    private ImageView headIv;
    /**
     * 封面
     */
    @ViewInject(R.id.cover_iv)
    private ImageView coverIv;
    /**
     * 封面
     */
    @ViewInject(R.id.cover_iv_1)
    private ImageView coverIv1;
    /**
     * VIP
     */
    @ViewInject(R.id.vip_iv)
    private ImageView vipIv;
    /**
     * 昵称
     */
    @ViewInject(R.id.nick_tv)
    private TextView nameTv;
    /**
     * ID
     */
    @ViewInject(R.id.id_number_tv)
    private TextView idNumberTv;
    /**
     * 关于 昵称
     */
    @ViewInject(R.id.about_tv)
    private TextView aboutTv;
    /***
     * 性别
     */
    @ViewInject(R.id.gender_tv)
    private TextView genderTv;
    /**
     * 年龄
     */
    @ViewInject(R.id.age_tv)
    private TextView ageTv;
    /**
     * 语言
     */
    @ViewInject(R.id.language_tv)
    private TextView languageTv;
    /**
     * 体重
     */
    @ViewInject(R.id.weight_tv)
    private TextView weightTv;
    /**
     * 身高
     */
    @ViewInject(R.id.hight_tv)
    private TextView hightTv;
    /**
     * 性取向
     */
    @ViewInject(R.id.sexual_orientation_tv)
    private TextView sexualOrientationTv;
    /**
     * 个性签名
     */
    @ViewInject(R.id.sign_tv)
    private TextView signTv;
    /**
     * 感情状态
     */
    @ViewInject(R.id.affective_states_tv)
    private TextView affectiveStatesTv;
    /**
     * 国家
     */
    @ViewInject(R.id.country_tv)
    private TextView countryTv;
    /**
     * 城市
     */
    @ViewInject(R.id.city_tv)
    private TextView cityTv;
    /**
     * 教育程度
     */
    @ViewInject(R.id.education_tv)
    private TextView educationTv;
    /**
     * 工作
     */
    @ViewInject(R.id.work_tv)
    private TextView workTv;
    /**
     * 收入
     */
    @ViewInject(R.id.income_tv)
    private TextView incomeTv;
    /**
     * 收藏
     */
    @ViewInject(R.id.collect_btn)
    private Button collectBtn;
    /**
     * ID
     */
    @ViewInject(R.id.id_number_tv_1)
    private TextView idNumberTv1;
    /**
     * 照片布局
     */
    @ViewInject(R.id.fresh_photo_layout)
    private LinearLayout freshPhotoLayout;
    /**
     * Holds only the most recently started request, because getData and goCollect both overwrite
     * it; onDestroy cancels whatever it holds at that point.
     */
    private org.xutils.common.Callback.Cancelable cancelable;
    /**
     * Logged-in user, read once in onCreate. Its id is sent when favouriting and compared with the
     * card's id for the album button.
     */
    private UserBean userBean;
    /**
     * Null until a lookup returns ret 1 with parseable data.
     */
    private NameCardBean nameCard;
    /**
     * Read from the "type" extra; any value other than 0 takes the identifier branch in getData.
     */
    private int type = 0;//0 按用户id查询  1 按聊天标识查询

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler, so it must run before any
        // view field is used.
        x.view().inject(this);
        type = getIntent().getIntExtra("type", 0);
        userBean = SqlUtil.getUser();
        // Without a stored user there is no loginId to send, so the screen opens login and closes
        // itself instead of requesting.
        if (userBean != null) {
            getData();
        } else {
            showToast(getString(R.string.unlogin_hint));
            Intent intent = new Intent(NameCardActivity.this, LoginActivity.class);
            enterActivity(intent);
            finish();
        }

    }

    /**
     * 请求数据
     */
    private void getData() {
        // Offline only shows a toast with no retry, so the card stays null and only back responds.
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // Type 0 sends the int extra "id" (default 0) with the viewer's id; otherwise it
                // sends the string extra "userId" with the viewer's chat identifier. Both go to
                // the same endpoint.
                if (type == 0) {
                    ob.put("userId", getIntent().getIntExtra("id", 0));
                    ob.put("loginId", SqlUtil.getUser().getId());
                } else {
                    ob.put("toIdentifier", getIntent().getStringExtra("userId"));
                    ob.put("fromIdentifier", SqlUtil.getUser().getTimIdentifier());
                }
                // If a put throws, params is still the empty RequestParams created above, and
                // goRequest is called with it anyway.
                params = Tool.getParams(ob.toString(), NameCardActivity.this, "http://203.0.113.1/babyhey/user/getOneUserById");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
        }

    }

    /**
     * Receives the lookup reply. Only message code 1104 is acted on; other codes are dropped with
     * no feedback to the user.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104://请求成功
                    setData(msg.obj.toString());
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 赋值
     */
    private void setData(String obj) {
        MyLog.e(TAG, obj);
        // The server message is toasted whether or not ret is 1. Only ret 1 parses data into the
        // card and fills the views, and a null parse result is treated as a failed request.
        BaseBean bean = BaseBean.praseJSONObject(obj);
        if (bean != null) {
            showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                Gson gson = new Gson();
                nameCard = gson.fromJson(bean.getData(), NameCardBean.class);
                if (nameCard != null) {
                    setView();
                }
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }

    /**
     * 填充视图
     */
    private void setView() {
        // Cover height is width*10/13 in integer math; for example, a 1080 px window gives
        // 10800/13 = 830 px. One LayoutParams instance is given to both cover views, so they share
        // that size.
        int width = Tool.getwindowWidth(context);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverIv.getLayoutParams();
        lp.height = width * 10 / 13;
        lp.width = width;
        coverIv.setLayoutParams(lp);
        coverIv1.setLayoutParams(lp);
        // Picasso decodes to the same width and height as the view and centre-crops, so the image
        // fills the box; default_image shows while loading and on error.
        Picasso.with(context).load(nameCard.getFaceUrl())
                .placeholder(R.drawable.default_image).error(R.drawable.default_image)
                .resize(width, width * 10 / 13).centerCrop()
                .into(coverIv);
        CircleTransform circleTransform = new CircleTransform();
        circleTransform.setType(1);
        // The avatar is decoded at 40 dp square, then clipped by CircleTransform.
        Picasso.with(context)
                .load(nameCard.getHeadImage())
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .resize(Tool.dip2px(context, 40), Tool.dip2px(context, 40)).centerCrop().transform(circleTransform)
                .into(headIv);
        nameTv.setText(nameCard.getNick());
        // The same id text is written to both id views.
        idNumberTv.setText(getString(R.string.id_number) + nameCard.getIdCode());
        idNumberTv1.setText(getString(R.string.id_number) + nameCard.getIdCode());
        aboutTv.setText(getString(R.string.about) + nameCard.getNick());
        genderTv.setText(getString(R.string.gender) + Tool.getGender(context, nameCard.getGender()));
        ageTv.setText(getString(R.string.age2) + nameCard.getAge());
        // Optional fields pass through getNullString so that a missing value shows the "unsetting"
        // text rather than a blank or the word null.
        languageTv.setText(getString(R.string.language) + getNullString(nameCard.getLanguage()));
        weightTv.setText(getString(R.string.weight) + getNullString(nameCard.getWeight()));
        hightTv.setText(getString(R.string.hight) + getNullString(nameCard.getHeight()));
        sexualOrientationTv.setText(getString(R.string.sexual_orientation) + getNullString(nameCard.getSex()));
        // The signature is replaced only when non-empty; otherwise the view keeps the text it
        // already has.
        if (!TextUtils.isEmpty(nameCard.getSelfSignature())) {
            signTv.setText(nameCard.getSelfSignature());
        }
        affectiveStatesTv.setText(getString(R.string.affective_states) + getNullString(nameCard.getEmotion()));
        countryTv.setText(getString(R.string.country_1) + getNullString(nameCard.getCountry()));
        cityTv.setText(getString(R.string.city_1) + getNullString(nameCard.getCity()));
        educationTv.setText(getString(R.string.education) + getNullString(nameCard.getEducation()));
        workTv.setText(getString(R.string.job) + getNullString(nameCard.getJob()));
        incomeTv.setText(getString(R.string.income) + getNullString(nameCard.getIncome()));
        // Only isCollect 1 shows the collected label; every other value shows the plain collect
        // label.
        if (nameCard.getIsCollect() == 1) {
            collectBtn.setText(getString(R.string.collected));
        } else {
            collectBtn.setText(getString(R.string.collect));
        }
        Tool.setVip(nameCard.getGrade(), vipIv);
        initPhotoView();

    }

    /**
     * 加载照片
     */
    private void initPhotoView() {
        // Clearing first keeps a repeated call from appending a second copy of the photos.
        if (freshPhotoLayout.getChildCount() > 0) {
            freshPhotoLayout.removeAllViews();
        }
        // A null photo list leaves the strip empty.
        if (nameCard.getPhotoList() != null) {
            for (int i = 0; i < nameCard.getPhotoList().size(); i++) {
                ImageView imageView = new ImageView(this);
                // Each photo is decoded at 50 dp square and placed in a 70 dp square view with a
                // 20 px right margin (setMargins takes pixels), added left to right in list order.
                Picasso.with(this).load(nameCard.getPhotoList().get(i).getUrl())
                        .centerCrop()
                        .resize(Tool.dip2px(this, 50), Tool.dip2px(this, 50))
                        .placeholder(R.mipmap.default_ic)
                        .error(R.mipmap.default_ic)
                        .transform(new RoundCornTransform(10))
                        .into(imageView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tool.dip2px(this, 70), Tool.dip2px(this, 70));
                layoutParams.setMargins(0, 0, 20, 0);
                imageView.setLayoutParams(layoutParams);
                freshPhotoLayout.addView(imageView);
            }
        }
    }

    /**
     * xUtils routes clicks from the six listed ids here; every case except back dereferences
     * nameCard.
     */
    @Event(value = {R.id.back_iv, R.id.photos_btn, R.id.collect_btn, R.id.gift_btn, R.id.chat_btn,
            R.id.fresh_layout}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        // 资料未加载时只响应返回
        if (v.getId() != R.id.back_iv && nameCard == null) return;
        switch (v.getId()) {
            case R.id.back_iv://关闭
                exitActivity();
                break;
            case R.id.photos_btn:
                //相册
                Intent intent = new Intent(context, AlbumListActivity.class);
                intent.putExtra("userId", nameCard.getId());
                if (nameCard.getId() == userBean.getId()) {
                    intent.putExtra("type", 0);
                } else {
                    intent.putExtra("type", 0);
                }
                enterActivity(intent);
                break;
            case R.id.collect_btn://收藏
                // Only an unfavourited card sends the request. After success, setData1 sets the
                // flag to 1, so later taps only show the already-collected toast.
                if (nameCard.getIsCollect() == 0) {
                    goCollect();
                } else {
                    showToast(getString(R.string.is_collected));
                }

                break;
            case R.id.gift_btn://礼品
                Intent intent1 = new Intent(context, SendGiftActivity.class);
                intent1.putExtra("userId", nameCard.getId());
                enterActivity(intent1);
                break;
            case R.id.chat_btn:
                if (nameCard != null) {
                    // A friend request for the card's chat identifier is sent first. The chat
                    // screen opens only from onSuccess, while onError keeps the user here with a
                    // toast.
                    List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();
                    TIMAddFriendRequest req = new TIMAddFriendRequest();
                    req.setAddrSource("");
                    req.setAddWording("add me");
                    req.setIdentifier(nameCard.getTimIdentifier());
                    reqList.add(req);
                    TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.e(TAG, "addFriend failed: " + code + " desc: " + desc);
                            showToast(getString(R.string.request_fail));
                        }

                        @Override
                        public void onSuccess(List<TIMFriendResult> result) {
                            Log.e(TAG, "addFriend succ");
                            // Each result's status is only logged; the chat opens whatever status
                            // the results carry.
                            for (TIMFriendResult res : result) {
                                Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                            }
                            // Passes the chat identifier, the user id, the nickname and the C2C
                            // conversation type to ChatActivity.
                            Intent intent1 = new Intent();
                            intent1.putExtra("identify", nameCard.getTimIdentifier());
                            intent1.putExtra("userId", nameCard.getId());//会话id userId
                            intent1.putExtra("name", nameCard.getNick());//会话名称
                            intent1.putExtra("type", TIMConversationType.C2C); //会话类型
                            intent1.setClass(NameCardActivity.this, ChatActivity.class);
                            startActivity(intent1);
                        }
                    });
                }
                break;
            case R.id.fresh_layout://动态
                Intent intent2 = new Intent(context, FreshListActivity.class);
                intent2.putExtra("userId", nameCard.getId());
                intent2.putExtra("userName", nameCard.getNick());
                startActivity(intent2);
                break;
        }
    }

    /**
     * 收藏
     */
    private void goCollect() {
        // Offline shows a toast and sends nothing, so the flag and label stay unchanged.
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // Sends the viewer's id with the viewed card's id. nameCard is non-null here
                // because onBtnClick returns early without it.
                ob.put("userId", userBean.getId());
                ob.put("collectId", nameCard.getId());
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.1/babyhey/personal/doCollectUser");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Replaces the lookup's handle in cancelable, and the reply goes to handler1 rather
            // than handler.
            cancelable = HttpUtil.goRequest(context, handler1, params, loadingDialog);
        }

    }

    /**
     * Receives the favourite reply; code 1104 goes to setData1, and every message is then passed
     * on to super.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104://请求成功
                    setData1(msg.obj.toString());
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }


    };

    /**
     * 赋值
     */
    private void setData1(String obj) {
        MyLog.e(TAG, obj);
        BaseBean bean = BaseBean.praseJSONObject(obj);
        if (bean != null) {
            ToastUtils.showToast(bean.getMsg());
            // Only ret 1 updates local state, so the flag and the button label change together
            // without reloading the card.
            if (bean.getRet() == 1) {
                nameCard.setIsCollect(1);
                collectBtn.setText(getString(R.string.collected));
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    @Override
    protected void onDestroy() {
        if (cancelable != null) {
            cancelable.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns the "unsetting" text for null, for an empty string or for the literal text "null".
     * For example, null, "" and "null" all give that text, while "English" is returned unchanged.
     */
    private String getNullString(String str) {
        if (TextUtils.isEmpty(str) || str.equals("null")) {
            return getString(R.string.unsetting);
        }
        return str;
    }
}
