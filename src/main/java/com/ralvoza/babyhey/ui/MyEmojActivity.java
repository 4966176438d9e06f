/*
 * Shows the user's own meme list in a pull-to-refresh list, one page per request. A pull-down
 * resets to page 1, and a pull-up asks for the next page until totalPage is reached. getEmoj sends
 * the request, and the handler finishes the refresh or load-more state chosen by the current page.
 * setData and setList then replace or extend the shared list that the adapter shows.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.MyEmojAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.DragBaseBean;
import com.ralvoza.babyhey.bean.MyEmojBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableListView;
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
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_emoj)
public class MyEmojActivity extends BaseActivity {
    private static final String TAG="MyEmojActivity";

    @ViewInject(R.id.listview)
    private PullableListView mListView;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;

    private MyEmojAdapter adapter;
    private UserBean userBean;
    /**
     * Page last requested, starting at 1; it is lowered again when a load-more fails so the same
     * page is retried.
     */
    private int page=1;
    /**
     * Taken from each parsed reply; until the first reply it is 1, so a load-more reports no more
     * data.
     */
    private int totalPage=1;
    private Context context=this;
    private List<MyEmojBean> myEmojBeen=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView(){
        userBean=SqlUtil.getUser();
        if (userBean==null){
            showToast(getString(R.string.unlogin_hint));
            Intent intent=new Intent(this,LoginActivity.class);
            enterActivity(intent);
            finish();
            // Returning here skips adapter and listener setup, which would need the user id.
            return;
        }
        adapter=new MyEmojAdapter(context,myEmojBeen);
        mListView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                page=1;
                getEmoj(page);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // With page 2 of 3 loaded, a pull-up asks for page 3; at page 3 it only closes the
                // load-more with NO_MORE.
                if (page<totalPage){
                    page=page+1;
                    getEmoj(page);
                }else {
                    // NO_MORE：没有更多数据
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
                }

            }
        });
        refreshLayout.autoRefresh();
    }

    @Event(type = View.OnClickListener.class,value = {R.id.top_back})
    private void onBtnClick(View v){
        switch (v.getId()){
            case R.id.top_back:
                exitActivity();
                break;
        }
    }

    private void getEmoj(int page){
        if (!HttpUtil.isNetworkConnected(context)){
            showToast(getString(R.string.no_net_hint));
            // Offline, no request is made, so 1105 is posted directly to end the spinner as a
            // failure.
            handler.sendEmptyMessage(1105);
        }else {

            JSONObject ob=new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("page",page);
                ob.put("userId",userBean.getId());
                params=Tool.getParams(ob.toString(),context,"http://203.0.113.1/babyhey/vip/getMyMemes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.goRequest(context,handler,params,loadingDialog);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0：成功，1：失败
                case 1104: {
                    // The page value tells which gesture started the request: page 1 means a
                    // refresh, and any higher page a load-more.
                    if (page==1){
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    setData(msg.obj.toString());
                    break;
                }

                case 1102:
                case 1105: {
                    if (page==1){
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }else {
                        // Undoing the increment from onLoadMore keeps page equal to the last page
                        // actually loaded, so a failed page 2 is requested again as 2.
                        page--;
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }

    };

    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean= BaseBean.praseJSONObject(data);
        if (bean!=null){
            // A reply whose ret is not 1 changes nothing and shows no toast.
            if (bean.getRet()==1){
                DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                if (bean1!=null){
                    totalPage=bean1.getTotalPage();
                    setList(bean1);
                }else {
                    ToastUtils.showToast("数据异常，无法解析");
                }
            }
        }else {
            showToast(getString(R.string.request_fail));
        }

    }

    private void setList(DragBaseBean bean){
        Gson gson = new Gson();
        List<MyEmojBean> rs = new ArrayList<MyEmojBean>();
        Type type=new TypeToken<ArrayList<MyEmojBean>>(){
        }.getType();
        // Gson parses the list string into MyEmojBean objects; a null result leaves the shown list
        // unchanged.
        rs=gson.fromJson(bean.getList(),type);
        if (rs!=null){
            if (page==1){
                // Page 1 replaces the list and later pages append, so two pages of ten items leave
                // twenty. The adapter is given the list again because a replacement makes a new
                // object.
                myEmojBeen=rs;
            }else {
                myEmojBeen.addAll(rs);
            }
            adapter.setResultList(myEmojBeen);
            adapter.notifyDataSetChanged();
        }else {
            ToastUtils.showToast(getString(R.string.data_error));
        }
    }
}
