/*
 * Lets the logged-in user pick a gift from a paged grid and send it, either to a user id or to a
 * messaging account passed in the Intent. Two tabs share one grid and one pull-to-refresh layout.
 * The field tag decides which page counter and total (page1/totalPage1 or page2/totalPage2) the
 * shared methods read, and the first tab can be narrowed by typeId. A refresh or load-more calls
 * getData, whose reply reaches handler as 1104, 1102 or 1105, and setData turns it into the page
 * total, the grid and the type strip. Sending goes through a confirm popup to sendGift, whose
 * reply on handler1 updates the saved gold balance.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.GiftAdapter1;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.GiftBean1;
import com.ralvoza.babyhey.bean.GiftDragBaseBean;
import com.ralvoza.babyhey.bean.GiftTypeBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableGridView;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_send_gift)
public class SendGiftActivity extends BaseActivity {
    private static final String TAG = "SendGiftActivity";

    @ViewInject(R.id.top_back)
    private ImageView backIv;

    @ViewInject(R.id.horizontal_scrollView)
    private HorizontalScrollView horizontalScrollView;

    @ViewInject(R.id.type_layout)
    private LinearLayout typeLayout;

    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.gridview)
    private PullableGridView gridView;

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;

    @ViewInject(R.id.main)
    private View mainView;

    private UserBean userBean;
    /**
     * Handle of the last request started by getData or sendGift; each new request overwrites it.
     */
    private org.xutils.common.Callback.Cancelable cancelable;
    /**
     * Page of each tab, starting at 1. Tag 1 uses page1 and totalPage1; any other tag uses page2
     * and totalPage2.
     */
    private int page1 = 1;
    private int page2 = 1;
    private int totalPage1 = 1;
    private int totalPage2 = 1;
    /**
     * Active tab: 1 for radio_01 and 2 for radio_02. It picks the page counters, the typeId sent,
     * and which total setPage updates.
     */
    private int tag = 1;

    private Context context = this;

    /**
     * Rows shown in the grid. A page-1 reply replaces the list, and later pages append to it.
     */
    private List<GiftBean1> giftBeen = new ArrayList<>();
    /**
     * Chips of the type strip, rebuilt from each reply that carries a non-empty type list, with an
     * "all" entry placed first.
     */
    private List<GiftTypeBean> giftTypeBeen = new ArrayList<>();

    private GiftAdapter1 adapter;
    /**
     * Type filter for the first tab. When it is empty, getData leaves the typeId key out of the
     * request.
     */
    private String typeId = "";
    /**
     * Set by handler message 1 and null until then; the send button checks it before showing any
     * popup.
     */
    private GiftBean1 selectedGiftBean;
    /**
     * Receiver's messaging account from the Intent. When present, sendGift uses the account-based
     * endpoint; otherwise it uses the user-id endpoint.
     */
    private String identify;

    /**
     * Rebuilt on every send-button click, so both listeners below dismiss whichever popup was
     * shown last.
     */
    private ToastPopupWindow toastPopupWindow = null;

    /**
     * Listener for the confirm popup: delete_tv closes it and starts sendGift, and cancel_tv only
     * closes it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;
                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    sendGift();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listener for the low-balance popup: confirming opens GoldRechargeActivity instead of sending
     * anything.
     */
    private View.OnClickListener onClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;
                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    Intent intent = new Intent(context, GoldRechargeActivity.class);
                    enterActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    /**
     * initView runs on every resume, so returning from recharge re-reads the stored user and
     * reloads the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    /**
     * Reads the receiver and the stored user, wires the tab group and the pull-to-refresh layout,
     * then starts a refresh. The listeners are set again on each call.
     */
    private void initView() {
        identify = getIntent().getStringExtra("identify");

        userBean = SqlUtil.getUser();

        // Without a stored user there is no balance or sender id. The screen therefore goes to
        // login with a cleared task and returns before any listener or request is set up.
        if (userBean == null) {
            Intent itnent = new Intent(this, LoginActivity.class);
            itnent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            enterActivity(itnent);
            finish();
            return;
        }

        // Switching tab sets tag and shows the type strip only for the first tab, then starts a
        // refresh of the layout.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_01:
                        tag = 1;
                        horizontalScrollView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_02:
                        tag = 2;
                        horizontalScrollView.setVisibility(View.GONE);
                        break;
                }
                refreshLayout.autoRefresh();
            }
        });

        // Pull-down resets the active tab to page 1, and pull-up asks for its next page.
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

    @Event(type = View.OnClickListener.class, value = {R.id.back_iv, R.id.send_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.send_btn:
                if (selectedGiftBean != null) {
                    // The gift's worth is compared with the balance of the user read in initView.
                    // For example, worth 50 with a balance of 50 shows the confirm popup, while
                    // worth 51 shows the recharge popup.
                    if (selectedGiftBean.getWorth() <= userBean.getGoldCoin()) {
                        toastPopupWindow = new ToastPopupWindow(context, getString(R.string.sure_to_send_gift, "" + selectedGiftBean.getWorth()), onClickListener);
                        toastPopupWindow.setDelete(getString(R.string.sure));
                        toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                    } else {
                        toastPopupWindow = new ToastPopupWindow(context, getString(R.string.gold_coin_less), onClickListener1);
                        toastPopupWindow.setDelete(getString(R.string.sure));
                        toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                    }
                } else {
                    showToast(getString(R.string.unselecte_gift_hint));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Page of the active tab. It is used both for the request and to tell a refresh reply (page 1)
     * from a load-more reply.
     */
    private int getPage() {
        if (tag == 1) {
            return page1;
        } else {
            return page2;
        }
    }

    /**
     * Only the active tab's page is reset; the other tab keeps its page and total.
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
     * The page is advanced before the request, and the failure branch of handler steps it back.
     */
    private void getMore() {
        if (tag == 1) {
            // Example: totalPage1 = 3 allows loads of pages 2 and 3. At page 3 the footer is
            // closed with NO_MORE and no request is made.
            if (page1 < totalPage1) {
                page1++;
                getData();
            } else {
                // no more data
                refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        } else {
            // Same bound for the second tab, using totalPage2 from that tab's last reply.
            if (page2 < totalPage2) {
                page2++;
                getData();
            } else {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            }
        }
    }

    /**
     * Builds the JSON body for the active tab and page and hands it to HttpUtil along with
     * handler. With no network it posts 1105 itself, so the refresh or load-more indicator still
     * closes.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
            handler.sendEmptyMessage(1105);
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("page", getPage());

                // The first tab sends the chosen typeId only when one is set. The second tab
                // always sends the fixed value trueGift, whatever type is chosen.
                if (tag == 1) {
                    if (!TextUtils.isEmpty(typeId)) {
                        ob.put("typeId", typeId);
                    }
                } else {
                    ob.put("typeId", "trueGift");
                }

                // Tool.getParams wraps the body and the endpoint. If a put throws, params keeps
                // the empty RequestParams created above.
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/vip/getGifts");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    /**
     * The handler is created while the activity is constructed, so it uses the main thread's
     * Looper and can update views. Message 1 carries a GiftBean1 in obj (this handler is passed to
     * GiftAdapter1 in setList), 1104 carries the reply body, and 1102 and 1105 mean failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    selectedGiftBean = (GiftBean1) msg.obj;
                    break;
                case 1105:
                case 1102:
                    // The result goes to the header on page 1 and to the footer otherwise,
                    // matching the action that started the request. A failed load-more steps
                    // the tab's page back, so the next one asks for the same page again.
                    if (getPage() == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        if (tag == 1) {
                            page1--;
                        } else {
                            page2--;
                        }
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                    break;
                case 1104:
                    // The indicator is closed as succeeded before parsing, even when the body
                    // later turns out to hold a ret other than 1.
                    if (getPage() == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    setData(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses the envelope. With ret 1 it moves on to the gift payload; any other ret shows the
     * server's msg; a body that cannot be parsed shows request_fail.
     */
    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                GiftDragBaseBean bean1 = GiftDragBaseBean.PraseJSONObject(bean.getData());
                if (bean1 != null) {
                    // The total is stored first, so the next getMore compares against the total
                    // from this reply.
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

    /**
     * Stores the server's page count for the active tab, which getMore uses as its upper bound.
     */
    private void setPage(GiftDragBaseBean bean) {
        if (tag == 1) {
            totalPage1 = bean.getTotalPage();
        } else {
            totalPage2 = bean.getTotalPage();
        }
    }

    /**
     * Deserializes the gift list and the type list from the payload with Gson. On page 1 the gift
     * list replaces giftBeen and a new adapter is attached; later pages append to the same list
     * and notify the existing adapter.
     */
    private void setList(GiftDragBaseBean bean1) {
        Gson gson = new Gson();
        List<GiftBean1> rs = new ArrayList<>();
        List<GiftTypeBean> rs1 = new ArrayList<>();
        Type type = new TypeToken<ArrayList<GiftBean1>>() {
        }.getType();
        Type type1 = new TypeToken<ArrayList<GiftTypeBean>>() {
        }.getType();
        rs1 = gson.fromJson(bean1.getTypeList(), type1);
        rs = gson.fromJson(bean1.getList(), type);
        if (rs != null) {
            if (getPage() == 1) {
                giftBeen = rs;
                adapter = new GiftAdapter1(context, giftBeen, handler);
                gridView.setAdapter(adapter);
            } else {
                giftBeen.addAll(rs);
                adapter.giftBeen = giftBeen;
                adapter.notifyDataSetChanged();
            }
        } else {
            // A missing or null gift list shows data_error and leaves the grid as it was.
            ToastUtils.showToast(getString(R.string.data_error));
        }
        // The strip is rebuilt only when the reply has types; an empty or missing list keeps the
        // earlier strip. For example, two server types give three chips, with "all" first.
        if (rs1 != null && rs1.size() != 0) {
            if (giftTypeBeen.size() != 0) {
                giftTypeBeen.clear();
            }
            // The synthetic "all" entry has an empty id, so tapping it clears typeId and getData
            // then sends no filter.
            GiftTypeBean bean = new GiftTypeBean();
            bean.setId("");
            bean.setName(getString(R.string.all));
            bean.setNum(0);
            giftTypeBeen.add(bean);
            giftTypeBeen.addAll(rs1);
            setType();
        }
    }

    /**
     * Recreates one TextView per entry on each call. The entry whose id equals typeId gets the
     * selected background, so with an empty typeId the "all" chip is marked.
     */
    private void setType() {
        if (typeLayout.getChildCount() != 0) {
            typeLayout.removeAllViews();
        }
        for (int i = 0; i < giftTypeBeen.size(); i++) {
            final int index = i;
            TextView textView = new TextView(context);
            textView.setText(giftTypeBeen.get(i).getName());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(30, 10, 30, 10);

            if (typeId.equals(giftTypeBeen.get(i).getId())) {
                textView.setBackgroundResource(R.mipmap.like_list_radio_selected);
            }
            textView.setTextSize(14);
            // A tap stores that entry's id, starts a refresh and redraws the strip so the
            // highlight moves to the tapped chip.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeId = giftTypeBeen.get(index).getId();
                    refreshLayout.autoRefresh();
                    setType();
                }
            });
            typeLayout.addView(textView);
        }
    }

    /**
     * Reached only from the confirm popup, after onBtnClick has checked that a gift is selected
     * and affordable.
     */
    private void sendGift() {
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                String url;
                // Without an identify account, the gift goes by user ids, with receiveId taken
                // from the Intent extra and -1 when the extra is absent. With an account, it goes
                // by messaging accounts, and tip is set to 1.
                if (TextUtils.isEmpty(identify)) {
                    url = "http://203.0.113.10/babyhey/vip/sendGift";
                    ob.put("userId", userBean.getId());
                    ob.put("receiveId", getIntent().getIntExtra("userId", -1));
                } else {
                    url = "http://203.0.113.10/babyhey/vip/giveGift";
                    ob.put("toAccount", identify);
                    ob.put("fromAccount", userBean.getTimIdentifier());
                    ob.put("tip", 1);
                }

                // Both endpoints take the selected gift's id under ids.
                ob.put("ids", selectedGiftBean.getId());

                params = Tool.getParams(ob.toString(), this, url);
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Replies go to handler1 rather than handler, so they never change the list's page
            // counters or indicators.
            cancelable = HttpUtil.goRequest(context, handler1, params, loadingDialog);
        }
    }

    /**
     * Acts only on 1104; other codes are not handled here.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    setData1(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * The server's msg is shown whatever ret is. Only when ret is 1 and data has goldCoin is the
     * new balance written to userBean and saved, so a later initView reads it back.
     */
    private void setData1(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                try {
                    JSONObject ob = new JSONObject(bean.getData());
                    if (ob.has("goldCoin")) {
                        int goldCoin = ob.getInt("goldCoin");
                        userBean.setGoldCoin(goldCoin);
                        SqlUtil.db.saveOrUpdate(userBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }
}
