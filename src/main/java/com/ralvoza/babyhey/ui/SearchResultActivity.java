/*
 * Searches members either by free text or, when the intent's type is "filter", by age range,
 * gender and country. The results are paged into a list with pull-to-refresh and load-more. A pull
 * resets page to 1, and load-more advances it while it is below totalPage. getData posts the
 * criteria with the page number, and the handler closes the pull or load-more indicator before
 * setData parses the reply. Page 1 replaces the list and the adapter, while later pages append to
 * the list.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.RecommendAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.DragBaseBean;
import com.ralvoza.babyhey.bean.RecommendUserBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableListView;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索结果：按关键字（"search"）或筛选条件（type "filter"）查找会员，两列显示，点击进入名片
 */
@ContentView(R.layout.activity_search_result_layout)
public class SearchResultActivity extends BaseActivity {
    private static final String TAG = "SearchResultActivity";
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.listview)
    private PullableListView listView;
    @ViewInject(R.id.error_tv)
    private TextView nullTv;

    /**
     * Page numbers are 1-based. This value decides which page is requested and, in finishLoad,
     * whether the refresh or the load-more indicator is closed.
     */
    private int page = 1;
    /**
     * Updated from each successful reply. It starts at 1, so load-more before any reply reports
     * that there is nothing more.
     */
    private int totalPage = 1;
    private List<RecommendUserBean> beens = new ArrayList<>();
    private RecommendAdapter adapter;
    private UserBean userBean;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        userBean = SqlUtil.getUser();
        adapter = new RecommendAdapter(this, beens, 1);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // With totalPage 3, load-more fetches pages 2 and 3, then reports NO_MORE without
                // sending a request.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
                }
            }
        });
        refreshLayout.autoRefresh();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
            // A failed network check still closes whichever indicator matches the current page.
            finishLoad(PullToRefreshLayout.FAIL);
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // The userId field is optional. A search without a stored user leaves it out.
                if (userBean != null) {
                    ob.put("userId", userBean.getId());
                }
                // The mode is read from the intent's MIME type field, not from an extra.
                if ("filter".equals(getIntent().getType())) {
                    // Missing filter extras default to ages 18 to 55 and gender 0. A null country
                    // removes the key, since org.json's put drops a name whose value is null.
                    ob.put("minAge", getIntent().getIntExtra("minAge", 18));
                    ob.put("maxAge", getIntent().getIntExtra("maxAge", 55));
                    ob.put("gender", getIntent().getIntExtra("gender", 0));
                    ob.put("country", getIntent().getStringExtra("country"));
                } else {
                    ob.put("search", getIntent().getStringExtra("search"));
                }
                ob.put("page", page);
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/user/searchUser");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // No loading dialog is passed, because the pull-to-refresh indicator shows progress
            // instead.
            HttpUtil.goRequest(context, handler, params, null);
        }
    }

    private void finishLoad(int result) {
        // page already holds the requested page number when the reply arrives. A reply for page 2
        // therefore closes the load-more indicator.
        if (page == 1) {
            refreshLayout.refreshFinish(result);
        } else {
            refreshLayout.loadmoreFinish(result);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    // The indicator closes as a success as soon as a reply arrives, even if
                    // setData then finds a ret other than 1.
                    finishLoad(PullToRefreshLayout.SUCCEED);
                    setData(msg.obj.toString());
                    break;
                case 1102:
                case 1105:
                    finishLoad(PullToRefreshLayout.FAIL);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                DragBaseBean drag = DragBaseBean.PraseJSONObject(bean.getData());
                if (drag != null) {
                    // totalPage is updated before the list changes, so the next load-more checks
                    // against the new limit.
                    totalPage = drag.getTotalPage();
                    setList(drag);
                } else {
                    PraseDataErrorHint();
                }
            } else {
                showToast(bean.getMsg());
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }

    private void setList(DragBaseBean drag) {
        List<RecommendUserBean> rs = new Gson().fromJson(drag.getList(), new TypeToken<ArrayList<RecommendUserBean>>() {
        }.getType());
        if (rs != null) {
            if (page == 1) {
                // Page 1 swaps in the parsed list and a new adapter, which drops earlier results.
                beens = rs;
                adapter = new RecommendAdapter(this, beens, 1);
                listView.setAdapter(adapter);
            } else {
                beens.addAll(rs);
                adapter.beens = beens;
                // The adapter is given the grown list and a fresh view map before it is notified.
                adapter.setHashMap(new HashMap<Integer, View>());
                adapter.notifyDataSetChanged();
            }
            // The empty hint depends on the combined list. An empty later page therefore leaves
            // earlier rows visible and the hint hidden.
            nullTv.setVisibility(beens.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            showToast(getString(R.string.data_error));
        }
    }
}
