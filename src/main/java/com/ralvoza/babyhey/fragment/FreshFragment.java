/*
 * Shows a paged feed of posts in a pull-to-refresh list and handles what the user does with each
 * item. initView reads the stored user, installs the refresh and load-more listener and starts a
 * first refresh. getData posts the current page through HttpUtil, and the result codes arrive in
 * handler, which closes the pull indicator and passes the response to setData and setList. The
 * shared page field both picks the requested page and tells handler and setList whether to replace
 * or append. FreshAdapter reports item taps to handler1, which opens detail, profile or share
 * screens or sends a like, whose reply in handler2 updates the list and the visible row.
 */
package com.ralvoza.babyhey.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.FreshAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.DragBaseBean;
import com.ralvoza.babyhey.bean.FreshBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableListView;
import com.ralvoza.babyhey.ui.FreshDetailActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.ui.PublishFreshActivity;
import com.ralvoza.babyhey.ui.VipUpdateActivity;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：新鲜事
 */
public class FreshFragment extends BaseFragment {

    private static final String TAG = "FreshFragment";

    /**
     * These four views are filled by x.view().inject in onCreateView, so they are null before that
     * call.
     */
    @ViewInject(R.id.listview)
    private PullableListView listView;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.top_right_iv)
    private ImageView topRightIv;
    @ViewInject(R.id.main)
    private View mainView;

    /**
     * Recreated each time page 1 loads; later pages reuse it and only notify it.
     */
    private FreshAdapter adapter;
    private View view;
    /**
     * Holds only the most recent request; list and like requests both overwrite it, and onDestroy
     * cancels whichever is stored.
     */
    private Cancelable cancelable;
    private Context context;
    private ToastPopupWindow toastPopupWindow;

    /**
     * Loaded from SqlUtil once in initView and read later by load-more, likes, sharing and profile
     * taps.
     */
    private UserBean userBean;
    private List<FreshBean> freshBeen = new ArrayList<>();
    /**
     * One-based page number: reset to 1 on refresh, raised by load-more and lowered again when a
     * load-more fails.
     */
    private int page = 1;
    private int totalPage = 1;
    private int freshId = -1;
    /**
     * Set by handler1 before goZan or goDetail runs; setData1 applies the like reply to whichever
     * bean this holds when the reply arrives.
     */
    private FreshBean clickbean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.tab_main_fresh_layout, container, false);
        // Injection has to happen here, before onViewCreated calls initView, which uses
        // refreshLayout.
        x.view().inject(this, view);
        context = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the injected views are ready for initView.
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        userBean = SqlUtil.getUser();
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more is gated by membership: getEndDate is compared with the current epoch
                // milliseconds. An end date not after now closes loading with FAIL and shows
                // the upgrade popup. Pull-down refresh has no such gate.
                if (userBean.getEndDate() > System.currentTimeMillis()) {
                    // totalPage starts at 1 and is raised only by a parsed response, so load-more
                    // cannot go past page 1 until a first page has loaded. For example, totalPage
                    // 3 lets page go 1, 2, 3, after which NO_MORE ends loading.
                    if (page < totalPage) {
                        page++;
                        getData();
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
                    }
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    toastPopupWindow =
                            new ToastPopupWindow(getActivity(), getString(R.string.not_vip_hint),
                                    onClickListener2);
                    toastPopupWindow.setDelete(getString(R.string.sure));
                    toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        // Starts a refresh in code, so the feed loads without the user having to pull.
        refreshLayout.autoRefresh();
    }

    @Event(value = {R.id.top_right_iv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.top_right_iv:
                Intent intent = new Intent(getActivity(), PublishFreshActivity.class);
                // Request code 1 is also used by the detail screens opened from handler1 and
                // goDetail.
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 获取动态列表
     */
    private void getData() {
        // Without a network, no request is sent.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
            // Closes the pull indicator as a failed request does.
            handler.sendEmptyMessage(1105);
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // The page value sent is the one handler and setList later check to tell a refresh
                // from a load-more.
                ob.put("page", page);
                if (userBean != null) {
                    ob.put("userId", userBean.getId());
                }
                // If building the JSON throws, params is still the empty RequestParams from above,
                // and the request is sent anyway.
                params = Tool.getParams(ob.toString(), getActivity(),
                        "http://203.0.113.10/babyhey/news/getNewsList");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // goRequest reports back through handler with the codes handled there, and
            // loadingDialog comes from BaseFragment.
            cancelable = HttpUtil.goRequest(getActivity(),
                    handler, params, loadingDialog);
        }
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1102 and 1105 close the indicator with FAIL, and a failed load-more steps page
                // back so the next one asks for the same page again. 1104 is the only case that
                // carries a response in msg.obj. page decides which indicator to close, so it must
                // still hold the value used for the request.
                case 1102:
                case 1105:
                    if (page == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        page--;
                    }
                    break;
                case 1104:
                    if (page == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    // The indicator is closed first, and then the body is parsed; a reply that
                    // cannot be parsed still ends the pull as SUCCEED.
                    setData(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setData(final String data) {
        MyLog.e(TAG, data);
        // The reply is parsed twice: BaseBean holds ret, msg and data, and when ret is 1, data is
        // parsed again as DragBaseBean for the paging fields.
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                if (bean1 != null) {
                    // totalPage is updated before the list so that the next onLoadMore compares
                    // against the new total.
                    totalPage = bean1.getTotalPage();
                    setList(bean1);
                } else {
                    ToastUtils.showToast("\u6570\u636e\u5f02\u5e38\uff0c\u65e0\u6cd5\u89e3\u6790");
                }
            } else {
                ToastUtils.showToast(bean.getMsg());
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    private void setList(DragBaseBean bean1) {
        // A reply that arrives after the fragment has left its activity is dropped, since the
        // adapter needs an activity.
        if (getActivity() != null) {
            Gson gson = new Gson();
            List<FreshBean> rs = new ArrayList<>();
            Type type = new TypeToken<ArrayList<FreshBean>>() {
            }.getType();
            // The page's items come as a JSON string; the TypeToken gives Gson the generic list
            // type, which erasure would otherwise lose.
            rs = gson.fromJson(bean1.getList(), type);
            if (rs != null) {
                // Page 1 replaces everything and rebuilds the adapter; later pages append. For
                // example, 10 items on page 1 followed by 10 on page 2 leave 20 in freshBeen.
                if (page == 1) {
                    freshBeen = rs;
                    adapter = new FreshAdapter(getActivity(), freshBeen, handler1);
                    listView.setAdapter(adapter);
                } else {
                    freshBeen.addAll(rs);
                    // The adapter's list field is pointed at the fragment's list before notifying,
                    // so both refer to the same items.
                    adapter.freshBeen = freshBeen;
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.showToast(getString(R.string.data_error));
            }
        }
    }

    // Item actions sent by FreshAdapter, msg.obj is the clicked FreshBean
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // like
                    clickbean = (FreshBean) msg.obj;
                    goZan(clickbean.getId());
                    break;
                case 2: // share
                    clickbean = (FreshBean) msg.obj;
                    goShare(clickbean.getId());
                    break;
                case 3: // item click
                    clickbean = (FreshBean) msg.obj;
                    goDetail();
                    break;
                case 4: // poster's profile
                    clickbean = (FreshBean) msg.obj;
                    // Tapping another user's avatar opens their name card; tapping your own
                    // switches MainActivity to tab index 3 instead.
                    if (clickbean.getUserId() != userBean.getId()) {
                        Intent intent = new Intent(context, NameCardActivity.class);
                        intent.putExtra("id", clickbean.getUserId());
                        context.startActivity(intent);
                    } else {
                        ((MainActivity) getActivity()).setRadioGroupChick(3);
                    }
                    break;
                case 5: // content or picture
                    clickbean = (FreshBean) msg.obj;
                    // Does the same as goDetail, written out here.
                    Intent intent = new Intent(getActivity(), FreshDetailActivity.class);
                    intent.putExtra("bean", clickbean);
                    startActivityForResult(intent, 1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void goShare(int freshId) {
        // The share icon is copied to Constants.ICON_PATH the first time it is missing, then the
        // share shows the user's nick and Constants.HOME_URL.
        File icon = new File(Constants.ICON_PATH);
        if (!icon.exists()) {
            Tool.copyBigDataToSD(getActivity(), Constants.ICON_PATH);
        }
        Tool.showShare(getActivity(), getString(R.string.app_share_title), getString(
                R.string.app_share_content, userBean.getNick()), Constants.HOME_URL, Constants.ICON_PATH);
    }

    /**
     * 点赞动态
     */
    private void goZan(int freshId) {
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // tip is the current isZan plus one: a bean with isZan 0 sends 1, and one with
                // isZan 1 sends 2.
                ob.put("userId", userBean.getId());
                ob.put("newsId", freshId);
                ob.put("tip", clickbean.getIsZan() + 1);
                params = Tool.getParams(ob.toString(), context,
                        "http://203.0.113.10/babyhey/news/doZanNews");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a 1104 reply is handled by handler2, so a failed like changes nothing on
            // screen.
            cancelable = HttpUtil.goRequest(context,
                    handler2, params, loadingDialog);
        }
    }

    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    setData1(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setData1(final String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            // The server's message is shown whether or not ret is 1.
            ToastUtils.showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                // The like state is toggled locally only after success. For example, isZan 0 and
                // zan 5 become isZan 1 and zan 6, and a second like brings them back to 0 and 5.
                if (clickbean.getIsZan() == 0) {
                    clickbean.setIsZan(1);
                    clickbean.setZan(clickbean.getZan() + 1);
                } else {
                    clickbean.setIsZan(0);
                    clickbean.setZan(clickbean.getZan() - 1);
                }
                // The matching entry is found by id, then its row is updated directly through the
                // adapter's position-keyed view map rather than by notifying the whole list.
                for (int i = 0; i < freshBeen.size(); i++) {
                    if (freshBeen.get(i).getId() == clickbean.getId()) {
                        freshBeen.get(i).setIsZan(clickbean.getIsZan());
                        freshBeen.get(i).setZan(clickbean.getZan());
                        ((ImageView) adapter.getHashMap().get(i).findViewById(R.id.zan_iv))
                                .setImageResource(
                                        clickbean.getIsZan() == 1 ? R.mipmap.zan_pressed_ic
                                                : R.mipmap.zan_ic);
                        ((TextView) adapter.getHashMap().get(i).findViewById(R.id.zan_num_tv))
                                .setText(clickbean.getZan() + "");
                    }
                }
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    private void goDetail() {
        Intent intent = new Intent(context, FreshDetailActivity.class);
        intent.putExtra("bean", clickbean);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroy() {
        // Only the last stored request is cancelled when the fragment is destroyed.
        if (cancelable != null) {
            cancelable.cancel();
        }
        super.onDestroy();
    }

    /**
     * Buttons of the membership popup from onLoadMore: cancel only closes it, and the confirm
     * button closes it and opens VipUpdateActivity.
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
                    Intent intent = new Intent(getActivity(), VipUpdateActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
}
