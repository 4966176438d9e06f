/*
 * Shows a two-tab list of recommended users loaded page by page from the server, with a header
 * that holds a strip of VIP users and the current user's own card. Each onResume runs initView,
 * which reloads the stored user, wires the radio group and pull-to-refresh listeners, then starts
 * a refresh and a VIP request. A refresh resets the current tab's page and calls getData, while
 * load-more goes through getMore only for users whose end date is still ahead. Three Handlers take
 * the responses: handler for the list, handler1 for the VIP strip and handler2 for the paid
 * set-top request. Field tag, 1 or 2, chooses which page counters and request fields apply and is
 * read at call time.
 */
package com.ralvoza.babyhey.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.RecommendAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.DragBaseBean;
import com.ralvoza.babyhey.bean.RecommendUserBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.bean.VipUserBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableListView;
import com.ralvoza.babyhey.ui.ChooseCountryActivity;
import com.ralvoza.babyhey.ui.GoldRechargeActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.ui.SearchResultActivity;
import com.ralvoza.babyhey.ui.VipUpdateActivity;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.FilterPopupWindow;
import com.ralvoza.babyhey.widget.SearchPopupWindow;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecommendFragment extends BaseFragment {
    private static final String TAG = "RecommendFragment";
    private View view;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    /**
     * Current 1-based page of tab 1; page 1 means the next response replaces the list instead of
     * extending it.
     */
    private int page1 = 1;
    private int page2 = 1;
    /**
     * Page count from the last tab-1 response, written by setPage; getMore stops advancing once
     * page1 reaches it.
     */
    private int totalPage1 = 1;
    private int totalPage2 = 1;
    @ViewInject(R.id.listview)
    private PullableListView listView;
    /**
     * Active tab: 1 keeps the header and also refreshes VIP users, 2 drops the header and sends
     * coordinates with the list request.
     */
    private int tag = 1;
    /**
     * Default filter bounds, restored by the filter popup's cancel button.
     */
    private int minAge = 18;
    private int maxAge = 55;
    /**
     * Empty means no country filter; the filter popup shows the "all" label for it.
     */
    private String country = "";
    private String countryId = "";
    private int gender = 0;
    private ImageView searchIv;
    @ViewInject(R.id.fliter_iv)
    private ImageView fliterIv;
    private FilterPopupWindow filterPopupWindow;
    private SearchPopupWindow searchPopupWindow;
    private LayoutInflater mInflater;
    private View topView;
    private EditText searchEt;
    private ImageView selfHeadIv;
    private TextView selfNameTv;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    private LinearLayout titleRecommendLayout;
    @ViewInject(R.id.main)
    private View mainView;
    private ToastPopupWindow toastPopupWindow = null;
    private RecommendAdapter adapter;
    /**
     * Backing list of the adapter; replaced wholesale for page 1 and appended to for later pages.
     */
    private List<RecommendUserBean> recommendUserBeen = new ArrayList<>();
    private List<VipUserBean> vipBeen = new ArrayList<>();
    private UserBean userBean;
    private Context conetxt;
    private Dialog loadingDialog = null;
    /**
     * Holds the most recent list or set-top request so onDestroy can cancel it.
     */
    private Callback.Cancelable cancelable = null;
    /**
     * Fallback coordinates for tab 2, used until shared preferences hold a stored longitude.
     */
    private double latitude = 34.76;
    private double longitude = 113.65;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the @ViewInject fields and the @Event handler to this layout; init and every
        // listener depend on that.
        view = inflater.inflate(R.layout.tab_main_recommend_layout, container, false);
        x.view().inject(this, view);
        conetxt = getActivity();
        // The popups get the click listeners that are declared as fields, which already exist
        // because field initializers run before this method.
        filterPopupWindow = new FilterPopupWindow(getActivity(), onItemClick);
        searchPopupWindow = new SearchPopupWindow(getActivity(), onItemClick1);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per created view; initView runs on every resume, so set-up that must not
        // repeat lives here.
        init();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        MyLog.e(TAG, "here is onResume");

        // Calling initView here means returning to the fragment re-reads the user and triggers a
        // fresh list load.
        initView();
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    private void init() {
        loadingDialog = createLoadingDialog("");
        mInflater = LayoutInflater.from(conetxt);
        // Inflated without a parent so the same header view can be added, removed and re-added by
        // the tab switch.
        topView = mInflater.inflate(R.layout.recommend_list_head_layout, null);
        listView.addHeaderView(topView);
        searchEt = (EditText) topView.findViewById(R.id.search_et);
        selfHeadIv = (ImageView) topView.findViewById(R.id.self_iv);
        selfNameTv = (TextView) topView.findViewById(R.id.self_name_tv);
        fliterIv.setVisibility(View.GONE);
        titleRecommendLayout = (LinearLayout) topView.findViewById(R.id.title_recommend_layout);

        // Starts with the empty list; setList later swaps in a new adapter when page 1 arrives.
        adapter = new RecommendAdapter(getActivity(), recommendUserBeen, tag);
        listView.setAdapter(adapter);
        // The search field only opens the search popup; typing happens in the popup, whose search
        // button starts SearchResultActivity.
        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPopupWindow.showAtLocation(view, Gravity.CENTER,
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        });
        // Tapping the own avatar offers to pin the user into the VIP strip for a coin fee.
        selfHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userBean == null) {
                    return;
                }
                // The limit of 10 matches the money value setTop sends and the amount setData2
                // subtracts; with 12 coins the confirm popup appears, with 9 the recharge prompt
                // does.
                if (userBean.getGoldCoin() >= 10) {
                    toastPopupWindow = new ToastPopupWindow(getActivity(), getString(R.string.sure_to_setTop), onClickListener);
                    toastPopupWindow.setDelete(getString(R.string.sure));
                    toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                } else {
                    toastPopupWindow = new ToastPopupWindow(getActivity(), getString(R.string.gold_coin_less), onClickListener1);
                    toastPopupWindow.setDelete(getString(R.string.sure));
                    toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                }


            }
        });

    }

    private void initView() {
        // Reloaded on every resume so coin balance and VIP end date reflect the latest local copy.
        userBean = SqlUtil.getUser();
        if (userBean != null) {
            Picasso.with(getActivity()).load(userBean.getHeadImage()).resize(Tool.dip2px(getActivity(), 70), Tool.dip2px(getActivity(), 70)).centerCrop().transform(new RoundCornTransform(10)).into(selfHeadIv);
            selfNameTv.setText(userBean.getNick());
        }

        // Replaced each resume, so only one listener is active at a time.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_01:
                        // The count check keeps the header from being added twice when tab 1 is
                        // picked again.
                        if (listView.getHeaderViewsCount() == 0) {
                            listView.addHeaderView(topView);
                        }
                        tag = 1;
                        break;
                    case R.id.radio_02:
                        tag = 2;
                        // Removes the header only while it is attached, since it is the only
                        // header the list gets.
                        if (listView.getHeaderViewsCount() == 1) {
                            listView.removeHeaderView(topView);
                        }
                        break;
                }
                // autoRefresh fires onRefresh, so the switch reloads page 1 of the newly chosen
                // tab.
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
                // With no stored user the load-more indicator is closed as failed and nothing is
                // requested.
                if (userBean == null) {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    return;
                }
                // The end date is compared with the clock in milliseconds; an expired or zero end
                // date shows the VIP upgrade prompt instead of loading.
                if (userBean.getEndDate() > System.currentTimeMillis()) {
                    getMore();
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    toastPopupWindow = new ToastPopupWindow(getActivity(), getString(R.string.not_vip_hint), onClickListener2);
                    toastPopupWindow.setDelete(getString(R.string.sure));
                    toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                }

            }
        });

        // Starts the first load of the current tab and fills the VIP strip.
        refreshLayout.autoRefresh();
        getVipList();
    }

    /**
     * Wired by x.view().inject to the views with these ids in the inflated layout.
     */
    @Event(value = {R.id.search_et, R.id.fliter_iv}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.search_et:
                searchPopupWindow.showAtLocation(view, Gravity.CENTER,
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                break;
            case R.id.fliter_iv:
                if (filterPopupWindow != null) {
                    // Seeds the filter popup with the current filter so it reopens with the last
                    // choices.
                    filterPopupWindow.setCountry(country.equals("") ? getString(R.string.all) : country);
                    filterPopupWindow.setGender(gender);
                    filterPopupWindow.setMaxAge(maxAge);
                    filterPopupWindow.setMinAge(minAge);
                    filterPopupWindow.showAtLocation(view, Gravity.CENTER,
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                break;
        }
    }

    /**
     * Without a network only a toast is shown; otherwise the user id, when known, is posted and
     * the reply goes to handler1.
     */
    private void getVipList() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            try {
                if (userBean != null) {
                    ob.put("userId", userBean.getId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = Tool.getParams(ob.toString(), getActivity(), "http://203.0.113.10/babyhey/user/getVipUser");
            MyLog.d(TAG, ob.toString());
            HttpUtil.goRequest(getActivity(), handler1, params, null);
        }
    }

    /**
     * Handles only the success code; any other result leaves the VIP strip as it was.
     */
    private Handler handler1 = new Handler() {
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
     * On ret 1 the list is parsed with Gson; a null result keeps the previous vipBeen but the
     * strip is still rebuilt from it.
     */
    private void setData1(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                DragBaseBean drag = DragBaseBean.PraseJSONObject(bean.getData());
                if (drag != null) {
                    Gson gson = new Gson();
                    List<VipUserBean> rs = new ArrayList<>();
                    Type type = new TypeToken<ArrayList<VipUserBean>>() {
                    }.getType();
                    rs = gson.fromJson(drag.getList(), type);
                    if (rs != null) {
                        vipBeen = rs;
                    }

                    setVipView();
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
     * Page counter of the active tab; the handler uses it to tell a refresh reply (page 1) from a
     * load-more reply.
     */
    private int getPage() {
        return tag == 1 ? page1 : page2;
    }

    /**
     * Clears the rows first so stale users vanish while page 1 is loading.
     */
    private void refreshPageNo() {
        recommendUserBeen.clear();
        adapter.notifyDataSetChanged();
        if (tag == 1) {
            page1 = 1;
            getData();
            // The VIP strip sits in the header shown only on tab 1, so only that tab refreshes it.
            getVipList();
        } else {
            page2 = 1;
            getData();
        }
    }

    /**
     * Increments before requesting, and handler undoes it on failure; with page1 = 2 and
     * totalPage1 = 3 it fetches page 3, and at page 3 it reports NO_MORE.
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

    /**
     * Builds the list request for the active tab and sends it; the reply or failure goes to
     * handler.
     */
    private void getData() {

        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
            // Closes the pull indicator as a failed request does.
            handler.sendEmptyMessage(1105);
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // Sends the active tab's page together with the tab number as "tip".
                ob.put("page", getPage());
                ob.put("tip", tag);
                // Reads the user again here rather than using the field.
                UserBean userBean = SqlUtil.getUser();
                if (userBean != null) {
                    ob.put("userId", userBean.getId());
                }
                if (tag == 2) {
                    // Both coordinates are replaced once a longitude string is stored; they are
                    // kept as strings and parsed to double.
                    if (!TextUtils.isEmpty(Tool.getStringShared(getActivity(), "longitude"))) {
                        longitude = Double.valueOf(Tool.getStringShared(getActivity(), "longitude"));
                        latitude = Double.valueOf(Tool.getStringShared(getActivity(), "latitude"));
                    }
                    ob.put("longitude", longitude);
                    ob.put("latitude", latitude);
                }
                params = Tool.getParams(ob.toString(), getActivity(), "http://203.0.113.10/babyhey/user/recommendUserList");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored so onDestroy can cancel a request still in flight.
            cancelable = HttpUtil.goRequest(getActivity(), handler, params, null);
        }

    }

    /**
     * Closes whichever indicator matches the request, refresh for page 1 and load-more otherwise,
     * before using the data.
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
                    if (getPage() == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        // A failed load-more asks for the same page next time.
                        if (tag == 1) {
                            page1--;
                        } else {
                            page2--;
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Unlike setData1, a reply with ret other than 1 shows no message and leaves the list
     * unchanged.
     */
    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                DragBaseBean drag = DragBaseBean.PraseJSONObject(bean.getData());
                if (drag != null) {
                    // Page count is stored before the rows so the next getMore compares against
                    // this response.
                    setPage(drag);
                    setList(drag);
                } else {
                    ToastUtils.showToast("数据异常，无法解析");
                }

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
     * For page 1 a new adapter is built with the current tag, so rows render for the active tab;
     * later pages extend the existing list.
     */
    private void setList(DragBaseBean drag) {
        Gson gson = new Gson();
        List<RecommendUserBean> rs = new ArrayList<>();
        Type type = new TypeToken<ArrayList<RecommendUserBean>>() {
        }.getType();
        rs = gson.fromJson(drag.getList(), type);
        if (rs != null) {
            if (getPage() == 1) {
                recommendUserBeen = rs;
                adapter = new RecommendAdapter(getActivity(), recommendUserBeen, tag);
                // Clearing the adapter first makes the list drop the old adapter before the new
                // one is attached.
                listView.setAdapter(null);
                listView.setAdapter(adapter);
            } else {
                recommendUserBeen.addAll(rs);
                // Points the adapter at the extended list before asking it to redraw.
                adapter.beens = recommendUserBeen;
                adapter.notifyDataSetChanged();
            }

        } else {
            ToastUtils.showToast(getString(R.string.data_error));
        }
    }

    /**
     * Filter popup buttons: confirm copies the popup values and opens SearchResultActivity with
     * type "filter", cancel resets every filter field to its default, and the country row opens
     * the chooser.
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sure_tv:
                    minAge = filterPopupWindow.getMinAge();
                    maxAge = filterPopupWindow.getMaxAge();
                    gender = filterPopupWindow.getGender();
                    if (filterPopupWindow != null) {
                        filterPopupWindow.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("minAge", minAge);
                    intent.putExtra("maxAge", maxAge);
                    intent.putExtra("gender", gender);
                    intent.putExtra("country", country);
                    intent.setType("filter");
                    startActivity(intent);
                    break;
                case R.id.cancel_tv:
                    minAge = 18;
                    maxAge = 55;
                    gender = 0;
                    country = "";
                    countryId = "";
                    if (filterPopupWindow != null) {
                        filterPopupWindow.dismiss();
                    }
                    break;
                case R.id.country_layout:
                    /* 选择国家*/
                    Intent intent1 = new Intent(getActivity(), ChooseCountryActivity.class);
                    intent1.putExtra("type", 1);
                    // Request code 101 is what onActivityResult checks to pick up the chosen
                    // country.
                    startActivityForResult(intent1, 101);

                    break;
            }
        }
    };
    /**
     * Search popup buttons: the search button opens SearchResultActivity with the popup's text,
     * cancel just closes it.
     */
    private View.OnClickListener onItemClick1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_iv:
                    if (searchPopupWindow != null) {
                        searchPopupWindow.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("search", searchPopupWindow.getSearch());
                    startActivity(intent);
                    break;
                case R.id.cancel_tv:
                    if (searchPopupWindow != null) {
                        searchPopupWindow.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful country pick updates the filter; a cancelled pick keeps the previous
        // country.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                country = data.getStringExtra("country");
                countryId = data.getStringExtra("countryId");
                if (filterPopupWindow != null) {
                    filterPopupWindow.setCountry(country.equals("") ? getString(R.string.all) : country);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Rebuilds the header strip from vipBeen, one 70dp item per VIP with a 20px right margin,
     * after clearing old items.
     */
    private void setVipView() {
        if (titleRecommendLayout.getChildCount() != 0) {
            titleRecommendLayout.removeAllViews();
        }
        for (int i = 0; i < vipBeen.size(); i++) {
            // Final copy of the index so each click listener keeps its own position.
            final int position = i;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.vip_list_layout, null);
            ImageView headIv = (ImageView) view.findViewById(R.id.head_iv);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            nameTv.setText(vipBeen.get(position).getNick());
            Picasso.with(getActivity()).load(vipBeen.get(i).getHeadImage()).resize(Tool.dip2px(getActivity(), 70), Tool.dip2px(getActivity(), 70)).centerCrop().error(getActivity().getResources().getDrawable(R.drawable.default_image)).transform(new RoundCornTransform(10)).into(headIv);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tool.dip2px(getActivity(), 70), Tool.dip2px(getActivity(), 70));
            layoutParams.setMargins(0, 0, 20, 0);
            view.setLayoutParams(layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Another user's item opens their name card by id; the user's own item
                    // switches MainActivity to tab 3.
                    if (userBean == null || vipBeen.get(position).getId() != userBean.getId()) {
                        Intent intent = new Intent(getActivity(), NameCardActivity.class);
                        intent.putExtra("id", vipBeen.get(position).getId());
                        startActivity(intent);
                    } else {
                        ((MainActivity) getActivity()).setRadioGroupChick(3);
                    }
                }
            });
            titleRecommendLayout.addView(view);
        }
    }

    /**
     * Confirm popup for pinning: the delete_tv button, labelled "sure", closes it and calls
     * setTop.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            switch (v.getId()) {
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;

                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    setTop();
                    break;
            }

        }
    };
    /**
     * Shown when coins are below 10: its confirm button opens gold recharge.
     */
    private View.OnClickListener onClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            switch (v.getId()) {
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;

                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    Intent intent = new Intent(getActivity(), GoldRechargeActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    };
    /**
     * Shown when load-more is blocked for a non-VIP: its confirm button opens the VIP upgrade
     * screen.
     */
    private View.OnClickListener onClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            switch (v.getId()) {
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

    /**
     * Posts a charge of 10 with the user id and shows loadingDialog while waiting; the reply goes
     * to handler2.
     */
    private void setTop() {

        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("money", 10);
                ob.put("userId", userBean.getId());
                params = Tool.getParams(ob.toString(), getActivity(), "http://203.0.113.10/babyhey/user/setTop");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(getActivity(), handler2, params, loadingDialog);
        }

    }

    /**
     * Only the success code is handled; failures leave coins and the strip untouched.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    setData2(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * On ret 1 the same 10 coins are taken off the local balance, saved to the database and the
     * VIP strip reloaded so the user appears in it.
     */
    private void setData2(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                userBean.setGoldCoin(userBean.getGoldCoin() - 10);
                try {
                    SqlUtil.db.saveOrUpdate(userBean);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                ToastUtils.showToast(getString(R.string.set_top_success));
                getVipList();
            }

        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    /**
     * Cancels the last tracked request so its handler does not run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (cancelable != null) {
            cancelable.cancel();
        }
        super.onDestroy();
    }
}
