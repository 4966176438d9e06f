/*
 * Shows a paged, pull-to-refresh list of FreshBean entries for the user whose id and name come
 * from the launching intent, and lets the viewer zan, share, open or visit the author of each
 * entry. Refresh and load-more set `page` and call getData, whose replies arrive on `handler`.
 * From there setData reads the response, stores totalPage and passes the list to setList, which
 * replaces the adapter on page 1 and appends otherwise. Row actions from FreshAdapter arrive on
 * handler1 with the tapped bean, which is kept in clickbean so the zan reply on handler2 can
 * update that entry and its visible row. A viewer with no stored user is sent to login before any
 * loading starts.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fresh_list)
public class FreshListActivity extends BaseActivity {
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;

    @ViewInject(R.id.listview)
    private PullableListView listView;
    @ViewInject(R.id.top_title)
    private TextView titleTv;
    @ViewInject(R.id.top_right_iv)
    private ImageView rightIv;
    @ViewInject(R.id.error_tv)
    private TextView errorTv;
    @ViewInject(R.id.error_btn)
    private Button errorBtn;
    @ViewInject(R.id.null_layout)
    private RelativeLayout nullLayout;
    /**
     * Holds the handle of the latest request. The list request and the zan request both overwrite
     * it.
     */
    private Callback.Cancelable cancelable;
    private Context context;
    private List<FreshBean> freshBeen = new ArrayList<>();
    private UserBean userBean;
    /**
     * The current page, starting at 1. The handler uses page == 1 to tell a refresh from a
     * load-more, and setList uses it to choose between replacing the list and appending to it.
     */
    private int page = 1;
    /**
     * Set from each successful list response. onLoadMore compares page against it before asking
     * for another page.
     */
    private int totalPage = 1;
    private final static String TAG = "FreshListActivity";
    private FreshAdapter adapter;

    private int freshId = -1;

    private int userId = -1;
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        // Defaults to -1 when the extra is absent. The value is sent unchanged in every list
        // request and compared with the logged-in user's id in initView.
        userId = getIntent().getIntExtra("userId", -1);
        name = getIntent().getStringExtra("userName");
        initView();
    }


    private void initView() {
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            showToast(getString(R.string.unlogin_hint));
            Intent intent = new Intent(FreshListActivity.this, LoginActivity.class);
            enterActivity(intent);
            finish();
            // Returning here keeps every later use of userBean on a non-null value.
            return;
        }
        titleTv.setText(name + getString(R.string.persion_fresh));
        // The publish icon only appears when the viewer is looking at their own list.
        if (userBean.getId() == userId) {
            rightIv.setVisibility(View.VISIBLE);
        } else {
            rightIv.setVisibility(View.GONE);
        }
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down always restarts at page 1, so the reply replaces the whole list
                // instead of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // With totalPage 3 and page 3, no request is sent and the footer just reports that
                // there is nothing more.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
                }
            }
        });
        refreshLayout.autoRefresh();
        errorBtn.setVisibility(View.GONE);
    }

    @Event(value = {R.id.top_back, R.id.top_right_iv, R.id.error_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;

            case R.id.top_right_iv:
                Intent intent = new Intent(context, PublishFreshActivity.class);
                // Request code 1 matches onActivityResult, which reloads the list when the result
                // code is 101.
                startActivityForResult(intent, 1);
                break;

            case R.id.error_btn:
                // The list has to be made visible again, because a failed first page hides it
                // behind the error panel.
                refreshLayout.setVisibility(View.VISIBLE);
                nullLayout.setVisibility(View.GONE);
                refreshLayout.autoRefresh();
                break;
        }
    }

    private void getData() {
        // With no network, the failure code 1105 is posted to the handler directly, so this case
        // takes the same UI path as a failed request.
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
            handler.sendEmptyMessage(1105);
            return;

        }
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams();
        try {
            ob.put("page", page);
            ob.put("userId", userId);
            ob.put("tip", 2);
            params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/news/getNewsList");
            MyLog.d(TAG, ob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
    }

    /**
     * Receives the list request replies. Code 1104 carries the response text in msg.obj, and 1102
     * and 1105 are both treated as failures. page decides which indicator to close.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    if (page == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    setData(msg.obj.toString());
                    break;

                case 1102:
                case 1105:
                    // A failed first page replaces the list with the error panel and a retry
                    // button.
                    if (page == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        refreshLayout.setVisibility(View.GONE);
                        nullLayout.setVisibility(View.VISIBLE);
                        errorBtn.setVisibility(View.VISIBLE);
                        errorBtn.setText(getString(R.string.refresh));
                        errorTv.setText(getString(R.string.http_error_1));
                    } else {
                        // Steps page back so the next load-more asks for the same page again. For
                        // example, a failed move from 2 to 3 leaves page at 2, and the next pull
                        // requests 3.
                        page--;
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Walks the response in layers. BaseBean is parsed first and ret == 1 counts as success. Its
     * data is then parsed as DragBaseBean for the page count and list. Otherwise the server's msg
     * or a generic failure toast is shown.
     */
    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                if (bean1 != null) {
                    // totalPage is stored before setList so the next load-more is checked against
                    // the latest count.
                    totalPage = bean1.getTotalPage();
                    setList(bean1);
                } else {
                    ToastUtils.showToast("数据异常，无法解析");
                }
            } else {
                ToastUtils.showToast(bean.getMsg());
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    /**
     * Uses Gson and a TypeToken to turn the list JSON into FreshBean objects. On page 1 it builds
     * a new adapter wired to handler1. On later pages it appends to freshBeen, assigns that list
     * to the adapter's field and notifies it.
     */
    private void setList(DragBaseBean bean1) {
        Gson gson = new Gson();
        List<FreshBean> rs = new ArrayList<>();
        Type type = new TypeToken<ArrayList<FreshBean>>() {
        }.getType();
        rs = gson.fromJson(bean1.getList(), type);
        if (rs != null) {
            if (page == 1) {
                freshBeen = rs;
                adapter = new FreshAdapter(context, freshBeen, handler1);
                listView.setAdapter(adapter);
                // An empty first page shows the empty panel without the retry button, since the
                // request itself succeeded.
                if (freshBeen.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                    errorBtn.setVisibility(View.GONE);
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    nullLayout.setVisibility(View.GONE);
                }
            } else {
                freshBeen.addAll(rs);
                adapter.freshBeen = freshBeen;
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.showToast(getString(R.string.data_error));
        }
    }

    /**
     * Handles row actions posted by FreshAdapter, each with the tapped bean in msg.obj. 1 is zan,
     * 2 is share, 3 and 5 open the detail screen, and 4 opens the author's card. Each case stores
     * clickbean first, because goZan and its reply handler read it later.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    clickbean = (FreshBean) msg.obj;
                    goZan(clickbean.getId());
                    break;

                case 2:
                    clickbean = (FreshBean) msg.obj;
                    goShare(clickbean.getId());
                    break;

                case 3:
                    clickbean = (FreshBean) msg.obj;
                    goDetail();
                    break;

                case 4:
                    clickbean = (FreshBean) msg.obj;
                    if (clickbean.getUserId() != userBean.getId()) {
                        Intent intent = new Intent(context, NameCardActivity.class);
                        intent.putExtra("id", clickbean.getUserId());
                        enterActivity(intent);
                    } else {
                        // Tapping the viewer's own author entry leaves this screen instead of
                        // opening a card.
                        exitActivity();
                    }
                    break;

                case 5:
                    clickbean = (FreshBean) msg.obj;
                    Intent intent = new Intent(context, FreshDetailActivity.class);
                    intent.putExtra("bean", clickbean);
                    // Unlike case 3, this starts the detail screen for a result, so a 101 result
                    // reloads the list.
                    startActivityForResult(intent, 1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private FreshBean clickbean;

    /**
     * Copies the icon to Constants.ICON_PATH only when the file is missing, so the share always
     * has a local image. The shared title and text use the viewer's nick, not anything from the
     * entry.
     */
    private void goShare(int freshId) {
        File icon = new File(Constants.ICON_PATH);
        if (!icon.exists()) {
            Tool.copyBigDataToSD(FreshListActivity.this, Constants.ICON_PATH);
        }
        Tool.showShare(context, getString(R.string.app_share_title), getString(R.string.app_share_content, userBean.getNick()), Constants.HOME_URL, Constants.ICON_PATH);
    }

    /**
     * Sends the current zan state plus one as tip. isZan 0 sends 1, and isZan 1 sends 2. The reply
     * goes to handler2, not the list handler.
     */
    private void goZan(int freshId) {
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
            return;

        }
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams();
        try {
            ob.put("userId", userBean.getId());
            ob.put("newsId", freshId);
            ob.put("tip", clickbean.getIsZan() + 1);
            params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/news/doZanNews");
            MyLog.d(TAG, ob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cancelable = HttpUtil.goRequest(context, handler2, params, loadingDialog);
    }

    /**
     * Reacts only to code 1104. Other codes pass through without any UI change.
     */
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

    /**
     * Shows the server message in every parsed case. On ret == 1 it flips clickbean's state and
     * count locally, so isZan 0 with zan 5 becomes 1 with 6. It then copies those values to every
     * entry in freshBeen with the same id and updates that row's icon and count through the views
     * in adapter.getHashMap(), keyed by position, without a full adapter refresh.
     */
    private void setData1(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            ToastUtils.showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                if (clickbean.getIsZan() == 0) {
                    clickbean.setIsZan(1);
                    clickbean.setZan(clickbean.getZan() + 1);
                } else {
                    clickbean.setIsZan(0);
                    clickbean.setZan(clickbean.getZan() - 1);
                }
                for (int i = 0; i < freshBeen.size(); i++) {
                    if (freshBeen.get(i).getId() == clickbean.getId()){
                        freshBeen.get(i).setIsZan(clickbean.getIsZan());
                        freshBeen.get(i).setZan(clickbean.getZan());
                        ImageView zanIv = (ImageView) adapter.getHashMap().get(i).findViewById(R.id.zan_iv);
                        zanIv.setImageResource(clickbean.getIsZan() == 1 ? R.mipmap.zan_pressed_ic : R.mipmap.zan_ic);
                        TextView zanNumTv = (TextView) adapter.getHashMap().get(i).findViewById(R.id.zan_num_tv);
                        zanNumTv.setText("" + clickbean.getZan());
                    }
                }
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    /**
     * Starts the detail screen without a request code, so returning from it does not reload the
     * list.
     */
    private void goDetail() {
        Intent intent = new Intent(context, FreshDetailActivity.class);
        intent.putExtra("bean", clickbean);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both PublishFreshActivity and FreshDetailActivity (case 5) are started with request code
        // 1, so a 101 result from either one reloads the list from page 1.
        if (requestCode == 1 && resultCode == 101) {
            refreshLayout.autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
