/*
 * Shows the logged-in user's GiftBean entries in a paged pull-to-refresh grid with two tabs chosen
 * by a radio group. tag holds 1 or 2, is sent as tip and selects which page and total-page pair
 * getPage, refreshPageNo, getMore and setPage use. getData sends the request, and `handler` closes
 * the refresh or load-more indicator and passes successful text to setData. setData stores the
 * total page count for the current tab and hands the list to setList, which replaces the grid on
 * page 1 and appends otherwise. The last pending request is cancelled in onDestroy.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.GiftAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.DragBaseBean;
import com.ralvoza.babyhey.bean.GiftBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableGridView;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;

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

@ContentView(R.layout.activity_gift_center)
public class GiftCenterActivity extends BaseActivity {
    @ViewInject(R.id.top_back)
    private ImageView backIv;

    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.gridview)
    private PullableGridView gridView;
    private Callback.Cancelable cancelable;
    private Context context;
    private List<GiftBean> giftBeen = new ArrayList<>();
    private UserBean userBean;
    /**
     * page1 and totalPage1 belong to tab 1, and page2 and totalPage2 belong to tab 2. The two tabs
     * never share counters.
     */
    private int page1 = 1;
    private int page2 = 1;
    private int totalPage1 = 1;
    private int totalPage2 = 1;
    /**
     * 1 for radio_01 and 2 for radio_02. It is also passed to GiftAdapter when a first page is
     * shown.
     */
    private int tag = 1;
    private GiftAdapter adapter;
    private final static String TAG = "GiftCenterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initView();
    }


    private void initView() {
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            Intent itnent = new Intent(GiftCenterActivity.this, LoginActivity.class);
            enterActivity(itnent);
            finish();
            // Returning here guarantees that userBean is non-null when getData reads its id.
            return;
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId other than these two leaves tag unchanged but still reloads the
                // grid.
                switch (checkedId) {
                    case R.id.radio_01:
                        tag = 1;
                        break;

                    case R.id.radio_02:
                        tag = 2;
                        break;
                }
                // Switching tabs reloads the grid. This resets the selected tab's page to 1 and
                // replaces the grid contents with that tab's first page.
                refreshLayout.autoRefresh();
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshPageNo();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getMore();
            }
        });
        refreshLayout.autoRefresh();
    }

    @Event(value = {R.id.top_back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
        }
    }

    /**
     * 根据tag获取页码
     */
    private int getPage() {
        return tag == 1 ? page1 : page2;
    }

    /**
     * 刷新页码
     */
    private void refreshPageNo() {
        if (tag == 1) {
            page1 = 1;
            getData();
        } else {
            page2 = 1;
            getData();
        }
    }

    /**
     * For example, with tag 2, page2 1 and totalPage2 2, page2 becomes 2 and a request is sent. At
     * page2 2 the footer just reports that there is nothing more.
     */
    private void getMore() {
        if (tag == 1) {
            if (page1 < totalPage1) {
                page1++;
                getData();
            } else {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        } else {
            if (page2 < totalPage2) {
                page2++;
                getData();
            } else {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
            // With no network, failure code 1105 is posted locally so the indicator closes the
            // same way as for a failed request.
            handler.sendEmptyMessage(1105);
            return;

        }
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams();
        try {
            ob.put("page", getPage());
            ob.put("tip", tag);
            ob.put("userId", userBean.getId());
            params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/vip/getMyGifts");
            MyLog.d(TAG, ob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
    }

    /**
     * getPage() reads the current tab's counter to decide which indicator to close.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    if (getPage() == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    setData(msg.obj.toString());
                    break;

                case 1102:
                case 1105:
                    // A failed first page only closes the refresh indicator and leaves the
                    // previous grid contents in place.
                    if (getPage() == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        // Steps back the current tab's counter so the next load-more retries the
                        // same page.
                        if (tag == 1) {
                            page1--;
                        } else {
                            page2--;
                        }
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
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
                DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                if (bean1 != null) {
                    // setPage runs before setList so the total for the active tab is current
                    // before the list is applied.
                    setPage(bean1);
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


    private void setPage(DragBaseBean bean) {
        if (tag == 1) {
            totalPage1 = bean.getTotalPage();
        } else {
            totalPage2 = bean.getTotalPage();
        }
    }

    /**
     * Parses the list JSON into GiftBean objects. A first page builds a new GiftAdapter with the
     * current tag, and later pages append to giftBeen and notify the existing adapter.
     */
    private void setList(DragBaseBean bean1) {
        Gson gson = new Gson();
        List<GiftBean> rs = new ArrayList<>();
        Type type = new TypeToken<ArrayList<GiftBean>>() {
        }.getType();
        rs = gson.fromJson(bean1.getList(), type);
        if (rs != null) {
            if (getPage() == 1) {
                giftBeen = rs;
                adapter = new GiftAdapter(context, giftBeen, tag);
                gridView.setAdapter(adapter);
            } else {
                giftBeen.addAll(rs);
                adapter.giftBeen = giftBeen;
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.showToast(getString(R.string.data_error));
        }
    }

    @Override
    protected void onDestroy() {
        // Only the most recent request handle is kept, so only that request is cancelled when the
        // screen is destroyed.
        if (cancelable != null) {
            cancelable.cancel();
        }
        super.onDestroy();
    }
}
