/*
 * Shows one fresh post in detail: the header inflated into the list is first filled from the
 * FreshBean passed in the intent, then a pull-to-refresh request fetches a FreshDetailBean whose
 * comments, counts and zan avatars replace those header values. Each network action (detail,
 * comment, zan, delete) builds a JSON body through Tool.getParams and hands it to
 * HttpUtil.goRequest with its own Handler, which routes message 1104 text to a matching setData
 * method. Success of a comment, zan or delete sets result 101, and comment and zan success then
 * reload the detail. initView relies on the injected views, so it must run after x.view().inject,
 * and it stops early and opens login when no user is stored.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.FreshCommentAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.FreshBean;
import com.ralvoza.babyhey.bean.FreshDetailBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableListView;
import com.ralvoza.babyhey.utils.CircleTransform;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.InputTools;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fresh_detail)
public class FreshDetailActivity extends BaseActivity{
    private static final String TAG = "FreshDetailActivity";
    @ViewInject(R.id.listview)
    private PullableListView listView;
    @ViewInject(R.id.send_btn)
    private Button sendBtn;
    @ViewInject(R.id.comment_et)
    private EditText commentEt;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;

    /**
     * Header view added to the list; every post, author and zan widget below is looked up inside
     * it rather than in the activity layout.
     */
    private View topView;
    private LayoutInflater mInflater;
    private ImageView headIv,zanIv, vipIv, genderIv;
    private TextView nameTv,ageTv,countryTv,timeTv,contentTv,zanNumTv,shareTv,commentTv,zanNumTv1;
    private LinearLayout imageLayout,genderLayout,zanImageLayout;
    /**
     * Image area width in pixels, set in initView to window width minus 155dp; single photos use
     * it whole and grids use half.
     */
    private int width = 0;
    private Context context = this;
    /**
     * Set before a zan request starts and cleared on every outcome, so a second tap cannot send a
     * duplicate request while one is pending.
     */
    private boolean isClick = false;
    /**
     * Post passed in by the caller; its isZan and zan values are also updated locally after each
     * successful zan.
     */
    private FreshBean freshBean;
    /**
     * Server copy of the post, replaced on each refresh; it supplies comments, counts and the list
     * of users shown as zan avatars.
     */
    private FreshDetailBean freshDetailBean;
    private FreshCommentAdapter adapter;
    /**
     * Semicolon-joined photo URLs built by getPhotos and passed to ImageLookActivity.
     */
    private String photos = "";
    private ToastPopupWindow toastPopupWindow = null;
    @ViewInject(R.id.face_emoj_iv)
    private ImageView faceEmojIv;
    @ViewInject(R.id.main)
    private View mainView;

    /**
     * Handle of the latest request; each call to goRequest overwrites it.
     */
    private org.xutils.common.Callback.Cancelable cancelable;
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which reads listView, refreshLayout and commentEt.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        userBean = SqlUtil.getUser();
        // Without a stored user every request below would fail on userBean, so the activity sends
        // the user to login and returns before touching any view.
        if (userBean == null){
            Intent itnent = new Intent(FreshDetailActivity.this,LoginActivity.class);
            enterActivity(itnent);
            finish();
            return;
        }
        loadingDialog = createLoadingDialog(context,null);
        // Example: a 1080px window where dip2px gives 465 for 155dp yields 615, so one photo is
        // 615px square and each grid photo 307px (integer division).
        width = Tool.getwindowWidth(context) - Tool.dip2px(context,155);
        freshBean = (FreshBean)getIntent().getSerializableExtra("bean");
        mInflater = LayoutInflater.from(context);
        topView = mInflater.inflate(R.layout.fresh_detail_list_head_view,null);
        // The header is added here, before any adapter is set in setView, which older ListView
        // versions require.
        listView.addHeaderView(topView);
        headIv = (ImageView)topView.findViewById(R.id.head_iv);
        vipIv = (ImageView)topView.findViewById(R.id.vip_iv);
        genderIv = (ImageView) topView.findViewById(R.id.gender_iv);
        zanIv = (ImageView) topView.findViewById(R.id.zan_iv);
        nameTv = (TextView)topView.findViewById(R.id.name_tv);
        ageTv = (TextView)topView.findViewById(R.id.age_tv);
        countryTv = (TextView)topView.findViewById(R.id.country_tv);
        timeTv = (TextView)topView.findViewById(R.id.time_tv);
        contentTv = (TextView)topView.findViewById(R.id.content_tv);
        zanNumTv = (TextView)topView.findViewById(R.id.zan_num_tv);
        shareTv = (TextView)topView.findViewById(R.id.share_tv);
        commentTv = (TextView)topView.findViewById(R.id.comment_tv);
        genderLayout = (LinearLayout) topView.findViewById(R.id.gender_layout);
        imageLayout = (LinearLayout)topView.findViewById(R.id.image_layout);
        zanNumTv1 = (TextView)topView.findViewById(R.id.zan_num_tv_1);
        zanImageLayout = (LinearLayout)topView.findViewById(R.id.zan_head_layout);
        TextView deleteTv = (TextView) topView.findViewById(R.id.delete_tv);
        // The delete action stays visible only when the post's author id equals the logged-in
        // user's id.
        if (freshBean.getUserId() != userBean.getId()){
            deleteTv.setVisibility(View.GONE);
        }

        nameTv.setText(freshBean.getNick());
        Tool.setVip(freshBean.getGrade(),vipIv);
        setGender(freshBean.getGender(),genderLayout,genderIv);
        ageTv.setText(""+freshBean.getAge());
        countryTv.setText(freshBean.getCountry());
        timeTv.setText(Tool.getTime(context, freshBean.getTimestamp()));
        contentTv.setText(freshBean.getWords());
        zanNumTv.setText(""+freshBean.getZan());
        zanIv.setImageResource(freshBean.getIsZan() == 1?R.mipmap.zan_pressed_ic:R.mipmap.zan_ic);
        commentTv.setText(freshBean.getComment()+" "+context.getString(R.string.comment));
        Picasso.with(context).load(freshBean.getHeadUrl()).placeholder(R.mipmap.default_man_head).error(R.mipmap.default_man_head).
                resize(Tool.dip2px(context,45),Tool.dip2px(context,45)).centerCrop().transform(new CircleTransform()).into(headIv);
        // Photos are laid out by count: none hides the area, one fills the width, two share a row,
        // and three or four fill two rows.
        if (freshBean.getPhotoList() == null || freshBean.getPhotoList().length == 0){
            imageLayout.setVisibility(View.GONE);
        }else {
            imageLayout.setVisibility(View.VISIBLE);
            if (freshBean.getPhotoList().length == 1){
                ImageView imageView = new ImageView(context);
                Picasso.with(context).load(freshBean.getPhotoList()[0]).placeholder(R.mipmap.default_ic).error(R.mipmap.default_ic)
                        .resize(width, width).centerCrop().transform(new RoundCornTransform(10)).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Index 0 tells ImageLookActivity which image of the joined list to open
                        // first.
                        goImageLook(freshBean,0);
                    }
                });
                imageLayout.addView(imageView);
            }else if (freshBean.getPhotoList().length == 2){
                LinearLayout layout = new LinearLayout(context);
                for (int i = 0; i < freshBean.getPhotoList().length; i++){
                    // Copied into a final local so each click listener opens its own photo rather
                    // than the loop's last value.
                    final int index = i;
                    ImageView imageView = new ImageView(context);
                    Picasso.with(context).load(freshBean.getPhotoList()[i]).placeholder(R.mipmap.default_ic).error(R.mipmap.default_ic)
                            .resize(width / 2, width / 2).centerCrop().transform(new RoundCornTransform(10)).into(imageView);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2, width / 2);
                    layoutParams.setMargins(0, 0, Tool.dip2px(context, 5), 0);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goImageLook(freshBean,index);
                        }
                    });
                    layout.addView(imageView);
                }
                imageLayout.addView(layout);
            }else if (freshBean.getPhotoList().length > 2 && freshBean.getPhotoList().length <= 4){
                LinearLayout layout = new LinearLayout(context);
                LinearLayout layout1 = new LinearLayout(context);
                for (int i = 0; i < freshBean.getPhotoList().length; i++){
                    final int index = i;
                    ImageView imageView = new ImageView(context);
                    Picasso.with(context).load(freshBean.getPhotoList()[i]).placeholder(R.mipmap.default_ic).error(R.mipmap.default_ic)
                            .resize(width / 2, width / 2).centerCrop().transform(new RoundCornTransform(10)).into(imageView);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2, width / 2);
                    layoutParams.setMargins(0, 0, Tool.dip2px(context, 5), Tool.dip2px(context, 5));
                    imageView.setLayoutParams(layoutParams);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goImageLook(freshBean,index);
                        }
                    });
                    // Indexes 0 and 1 fill the top row; 2 and 3 go in the second row, so three
                    // photos leave one slot empty.
                    if (i <= 1){
                        layout.addView(imageView);
                    }else {
                        layout1.addView(imageView);
                    }
                }
                imageLayout.addView(layout);
                imageLayout.addView(layout1);
            }
        }

        // Detail loading is driven only through this refresh listener; load-more ends at once with
        // NO_MORE because every comment arrives in the single detail response.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        });
        // Starts the first refresh on open, which reaches getData through onRefresh above.
        refreshLayout.autoRefresh();
        commentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputTools.ShowKeyboard(commentEt);
            }
        });
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share icon must exist as a file at ICON_PATH, so it is copied there once if
                // absent before sharing.
                File icon = new File(Constants.ICON_PATH);
                if (!icon.exists()){
                    Tool.copyBigDataToSD(FreshDetailActivity.this,Constants.ICON_PATH);
                }
                Tool.showShare(context, getString(R.string.app_share_title),
                        getString(R.string.app_share_content, userBean.getNick()), Constants.HOME_URL,
                        Constants.ICON_PATH); // 分享功能
            }
        });

        zanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // zanIv and zanNumTv share this guard, so tapping either while a request runs does
                // nothing.
                if (!isClick){
                    isClick = true;
                    goZan(freshBean.getId());
                }
            }
        });
        zanNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClick){
                    isClick = true;
                    goZan(freshBean.getId());
                }
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDelete();
            }
        });
        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Tapping another user's avatar opens their name card with their id; tapping your own
            // stores 3 under mainRadio and then opens MainActivity.
            if (freshBean.getUserId() != userBean.getId()){
                Intent intent = new Intent(context,NameCardActivity.class);
                intent.putExtra("id",freshBean.getUserId());
                enterActivity(intent);
            }else {
                Tool.setIntShared(context, "mainRadio", 3);
                Intent in = new Intent(context, MainActivity.class);
                enterActivity(in);
            }
            }
        });
    }
    /**
     * Rebuilds the joined URL string each time, then opens the viewer at the tapped index with
     * type 0.
     */
    private void goImageLook(FreshBean bean,int index){
        getPhotos(bean);
        Intent intent = new Intent(context, ImageLookActivity.class);
        intent.putExtra("url",photos);
        intent.putExtra("index",index);
        intent.putExtra("type",0);
        context.startActivity(intent);
    }
    private void getPhotos(FreshBean bean){
        // Clears earlier content so a second tap does not append the URLs again; with no earlier
        // content there is nothing to clear.
        if (bean.getPhotoList()!=null&&photos.length() > 0){
            photos = "";
        }
        String[] urls = bean.getPhotoList();
        // Joins with ";" between items only, e.g. ["a","b","c"] gives "a;b;c" with no trailing
        // separator.
        for (int i = 0; i < urls.length; i++){
            if (i != urls.length - 1){
                photos += urls[i] + ";";
            }else {
                photos += urls[i];
            }
        }
    }
    @Event(value = {R.id.top_back,R.id.send_btn,R.id.face_emoj_iv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                onBackPressed();
                break;
            case R.id.send_btn:
                // Sending needs non-empty text and a grade of 1 or more; a lower grade hides the
                // keyboard and shows a popup instead of posting.
                if (!TextUtils.isEmpty(commentEt.getText())){
                    if (userBean.getGrade() >= 1){
                        goComment();
                    }else {
                        InputTools.HideKeyboard(commentEt);
                        toastPopupWindow = new ToastPopupWindow(FreshDetailActivity.this,
                                getString(R.string.not_vip_hint),onClickListener2);
                        toastPopupWindow.setDelete(getString(R.string.sure));
                        toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM,
                                0,0);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Receives clicks from the not-VIP popup: cancel only closes it, and the button labelled by
     * setDelete closes it and opens VipUpdateActivity.
     */
    private View.OnClickListener onClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancel_tv:

                    toastPopupWindow.dismiss();
                    break;
                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    Intent intent = new Intent(FreshDetailActivity.this,VipUpdateActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public void onBackPressed() {
        // exitActivity runs before the default back handling finishes the activity.
        exitActivity();
        super.onBackPressed();
    }

    private void getData(){
        // Offline, message 1105 is sent to the same handler a failed request uses, so the refresh
        // indicator still ends with FAIL instead of spinning.
        if (!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(getString(R.string.no_net_hint));
            handler.sendEmptyMessage(1105);
        }else {
            // Body holds the current user id and post id; if building throws JSONException, the
            // default empty params are still sent.
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("userId",userBean.getId());
                ob.put("newsId",freshBean.getId());
                params = Tool.getParams(ob.toString(),context, "http://203.0.113.10/babyhey/news/getNewsDetail");
                MyLog.d(TAG,ob.toString());
            } catch (JSONException e){
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context,handler,params,loadingDialog);
        }
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 1104 carries the response text in obj and ends the refresh as SUCCEED; 1102 and the
            // offline 1105 end it as FAIL without touching the data.
            switch (msg.what){
                case 1104:
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    setData(msg.obj.toString());
                    break;
                case 1102:
                case 1105:
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Parses the outer envelope first; only ret 1 has its data converted to FreshDetailBean and
     * drawn, otherwise the server message or a generic failure is shown.
     */
    private void setData(String data){
        MyLog.e(TAG,data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null){
            if (bean.getRet() == 1){
                Gson gson = new GsonBuilder().serializeNulls().create();
                Type type = new TypeToken<FreshDetailBean>() {}.getType();
                freshDetailBean = gson.fromJson(bean.getData(),type);
                setView();
            }else {
                ToastUtils.showToast(bean.getMsg());
            }
        }else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }

    }

    /**
     * Counts and text from the server replace the values first shown from the intent bean, and a
     * new adapter replaces the old one on every refresh.
     */
    private void setView(){
        commentTv.setText(freshDetailBean.getComment()+" "+getString(R.string.comment));
        contentTv.setText(freshDetailBean.getWords());
        zanNumTv.setText(""+freshDetailBean.getZan());
        setZanHead();
        adapter = new FreshCommentAdapter(context,freshDetailBean.getCommentVoList(),null);
        listView.setAdapter(adapter);
    }
    private void setZanHead(){
        // Old avatars are removed first so repeated refreshes do not stack duplicates.
        if (zanImageLayout.getChildCount() > 0){
            zanImageLayout.removeAllViews();
        }
        // Adds one 45dp circular avatar per user in the detail's user list, in list order.
        for (int i = 0; i < freshDetailBean.getUserList().size(); i++){
            MyLog.e(TAG,"here is zan head--->"+freshDetailBean.getUserList().get(i).getHeadImage());
            ImageView imageView = new ImageView(context);
            Picasso.with(context).load(freshDetailBean.getUserList().get(i).getHeadImage())
                    .resize(Tool.dip2px(context,45),Tool.dip2px(context,45))
                    .centerCrop().transform(new CircleTransform()).placeholder(R.mipmap.default_man_head)
                    .error(R.mipmap.default_man_head).into(imageView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tool.dip2px(context, 45), Tool.dip2px(context, 45));
            // The 20 right margin is in raw pixels, unlike the 45dp size.
            layoutParams.setMargins(0,0,20,0);
            imageView.setLayoutParams(layoutParams);
            zanImageLayout.addView(imageView);
        }
        // The count shown is the size of the returned user list, not the zan number from the post.
        zanNumTv1.setText(""+freshDetailBean.getUserList().size());
    }
    private void setGender(int gender,LinearLayout view,ImageView imageview){
        // Only gender 2 gets the man colour and icon; every other value, including 0, shows the
        // woman style.
        if (gender == 2){
            view.setBackgroundColor(ContextCompat.getColor(context,R.color.man_color));
            imageview.setImageResource(R.mipmap.man_ic);
        }else {
            view.setBackgroundColor(ContextCompat.getColor(context,R.color.women_color));
            imageview.setImageResource(R.mipmap.woman_ic);
        }
    }
    /**
     * Comment responses: only 1104 is handled, passing the text to setData2.
     */
    private Handler handler3 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1104:
                    setData2(msg.obj.toString());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Posts the edit box text as words together with the user and post ids; offline it only shows
     * a toast.
     */
    private void goComment(){
        if (!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(getString(R.string.no_net_hint));
        }else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("userId",userBean.getId());
                ob.put("newsId",freshBean.getId());
                ob.put("words",commentEt.getText().toString());
                params = Tool.getParams(ob.toString(),context, "http://203.0.113.10/babyhey/news/doCommentNews");
                MyLog.d(TAG,ob.toString());
            } catch (JSONException e){
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context,handler3,params,loadingDialog);
        }
    }
    /**
     * The server message is shown whatever ret is; on ret 1 the box is cleared, the keyboard
     * hidden and the list reloaded so the new comment appears.
     */
    private void setData2(String data){
        MyLog.e(TAG,data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null){
            ToastUtils.showToast(bean.getMsg());
            if (bean.getRet() == 1){
                commentEt.setText("");
                InputTools.HideKeyboard(commentEt);
                refreshLayout.autoRefresh();
                // Result 101 lets a caller that started this activity for a result know the post
                // changed.
                setResult(101);
            }
        }else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }
    /**
     * Zan responses: 1104 goes to setData1, and failures 1102 and 1105 only release the isClick
     * guard.
     */
    private Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1104:
                    setData1(msg.obj.toString());
                    break;
                case 1102:
                case 1105:
                    isClick = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private void goZan(int freshId){
        if (!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(getString(R.string.no_net_hint));
            isClick = false;
        }else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("userId",userBean.getId());
                ob.put("newsId",freshId);
                // tip is the current isZan plus one, so an unliked post (0) sends 1 and a liked
                // one (1) sends 2.
                ob.put("tip",freshBean.getIsZan()+1);
                params = Tool.getParams(ob.toString(),context, "http://203.0.113.10/babyhey/news/doZanNews");
                MyLog.d(TAG,ob.toString());
            } catch (JSONException e){
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context,handler2,params,loadingDialog);
        }
    }
    private void setData1(String data){
        MyLog.e(TAG,data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null){
            ToastUtils.showToast(bean.getMsg());
            if (bean.getRet() == 1){
                // Flips the local state, e.g. isZan 0 with zan 7 becomes isZan 1 with zan 8, so
                // the next tap sends the other tip.
                if (freshBean.getIsZan() == 0){
                    freshBean.setIsZan(1);
                    freshBean.setZan(freshBean.getZan() + 1);
                }else {
                    freshBean.setIsZan(0);
                    freshBean.setZan(freshBean.getZan() - 1);
                }
                zanIv.setImageResource(freshBean.getIsZan() == 0?R.mipmap.zan_ic:R.mipmap.zan_pressed_ic);
                // Reloads the detail, whose zan count then overwrites the locally adjusted number
                // in zanNumTv.
                getData();
                setResult(101);
            }
        }else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
        // Runs on every parsed or unparsed response so the zan buttons work again.
        isClick = false;
    }
    /**
     * Delete responses: only 1104 is handled, passing the text to setData3.
     */
    private Handler handler4 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    setData3(msg.obj.toString());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private void goDelete(){
        if (!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(getString(R.string.no_net_hint));
        }else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // Delete sends only the post id, without the user id the other requests carry.
                ob.put("newsId",freshBean.getId());
                params = Tool.getParams(ob.toString(),context, "http://203.0.113.10/babyhey/news/deleteNews");
                MyLog.d(TAG,ob.toString());
            } catch (JSONException e){
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context,handler4,params,loadingDialog);
        }
    }
    private void setData3(String data){
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null){
            ToastUtils.showToast(bean.getMsg());
            // On ret 1 the result is set to 101 before leaving, so the caller can drop the deleted
            // post.
            if (bean.getRet() == 1){
                setResult(101);
                exitActivity();
            }
        }else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }
}
