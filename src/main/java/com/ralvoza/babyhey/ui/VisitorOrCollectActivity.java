/*
 * Shows a paged, pull-to-refresh list of the stored user's visitors (type 1) or collections (any
 * other type), and lets the user pick entries and delete them. initView reads the type, sends the
 * user to login if no user is stored, and wires the refresh listener. getData posts the page
 * request, and handler receives the result as message code 1104 for success or 1102/1105 for
 * failure. setData and setList then replace or extend the list. Leaving edit mode with entries
 * picked opens a popup whose delete button calls goDelete, and handler1 and setData1 show the
 * outcome and reload page 1. The field page1 is shared state: the refresh listener, handler and
 * setList all read it to tell a first-page result from a load-more result.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.VisitorAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.DragBaseBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.bean.VisitorBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableListView;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 游客列表或者收藏列表
 */
@ContentView(R.layout.activity_visitor_or_collect)
public class VisitorOrCollectActivity extends BaseActivity {

    private static final String TAG = "LikelyListActivity";

    @ViewInject(R.id.listview)
    private PullableListView listView;

    @ViewInject(R.id.null_layout)
    private RelativeLayout nullLayout;

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;

    /**
     * page1 is the page most recently requested (a failed load-more steps it back); the handler
     * uses page1 == 1 to tell a refresh result from a load-more result.
     */
    private int page1 = 1, totalPage1 = 1;

    /**
     * Backs the adapter: a page-1 result replaces it, and each later page is appended to it.
     */
    private List<VisitorBean> been = new ArrayList<>();

    /**
     * Entries chosen for deletion, copied from the adapter when edit mode is left with picks;
     * getids reads it, and a successful delete clears it.
     */
    private List<VisitorBean> selectedBeen = new ArrayList<>();

    private int tag = 1;

    private Context context = this;

    /**
     * Handle of the most recent request; the list request and the delete request both overwrite
     * it.
     */
    private Cancelable cancelable;

    @ViewInject(R.id.main)
    private View mainView;

    @ViewInject(R.id.top_back)
    private ImageView backIv;

    @ViewInject(R.id.edit_iv)
    private ImageView editIv;

    @ViewInject(R.id.left_tv)
    private TextView leftTv;

    @ViewInject(R.id.error_tv)
    private TextView errorTv;

    @ViewInject(R.id.error_btn)
    private Button errorBtn;

    @ViewInject(R.id.top_title)
    private TextView titleTv;

    /**
     * Stored user read in initView; its id is sent with every list request.
     */
    private UserBean userBean;

    /**
     * Toggled by both header buttons and passed to every adapter, so a rebuilt adapter keeps the
     * current mode.
     */
    private boolean isEdit = false;

    private VisitorAdapter adapter;

    /**
     * Taken from the "type" intent extra (default 1): 1 picks the visitor title, any other value
     * the collection title. It is sent as "tip" in both requests and also decides whether an empty
     * list shows the add hint.
     */
    private int type = 1;

    //类型  0：去添加视频，1：空页面重试
    private int type1 = 0;

    /**
     * Built with onClickListener, so its cancel and delete buttons are handled at the end of this
     * class.
     */
    private ToastPopupWindow toastPopupWindow = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView uses the @ViewInject fields at
        // once.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        type = getIntent().getIntExtra("type",1);
        if(type==1){
            titleTv.setText(getString(R.string.visitor_title));
        }else{
            titleTv.setText(getString(R.string.collect_title));
        }
        userBean = SqlUtil.getUser();
        // With no stored user, the login screen starts in a cleared task and this screen finishes;
        // the return skips creating the adapter and the refresh listener.
        if(userBean==null){
            Intent intent=new Intent(VisitorOrCollectActivity.this,LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            enterActivity(intent);
            finish();
            return;
        }

        toastPopupWindow = new ToastPopupWindow(context,null,onClickListener);
        // Starts over the empty list; setList swaps in a new adapter for each page-1 result.
        adapter = new VisitorAdapter(this,been);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always restarts at page 1, so handler treats the result as a refresh
                // and setList replaces the list.
                page1 = 1;
                getData();
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Load-more asks the server only while pages remain. For example, with totalPage1
                // = 3 and page1 = 3, NO_MORE is reported with no request. Because totalPage1
                // starts at 1, load-more before the first successful parse also reports NO_MORE.
                if (page1 < totalPage1) {
                    page1++;
                    getData();
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
                }
            }
        });
        refreshLayout.autoRefresh();
    }



    /**
     * 点击事件
     * @param view
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.top_back,R.id.edit_iv,R.id.left_tv,R.id.error_btn
                   })
    private void onBtnClick(View view) {
        // Handles the back button, the two edit-mode header buttons and the button on the empty or
        // error layout.
        switch (view.getId()){
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.edit_iv:
                // Enters edit mode: the edit icon gives way to the left text, and a new empty view
                // map is given to the adapter before it redraws.
                isEdit =!isEdit;
                if(adapter!=null){
                    adapter.setIsEdit(isEdit);
                }
                editIv.setVisibility(View.GONE);
                leftTv.setVisibility(View.VISIBLE);
                adapter.setHashMap(new HashMap<Integer, View>());
                adapter.notifyDataSetChanged();
                break;
            case R.id.left_tv:
                // Leaves edit mode. If the adapter holds picks, they become selectedBeen and the
                // delete popup opens at the bottom; otherwise the view map is reset and the list
                // redraws.
                isEdit =!isEdit;
                if(adapter!=null){
                    adapter.setIsEdit(isEdit);
                }
                editIv.setVisibility(View.VISIBLE);
                leftTv.setVisibility(View.GONE);
                if(adapter.selecetedBeen.size()!=0){
                    selectedBeen =  adapter.selecetedBeen;
                    toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                }else{
                    adapter.setHashMap(new HashMap<Integer, View>());
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.error_btn:
                refreshLayout.setVisibility(View.VISIBLE);
                nullLayout.setVisibility(View.GONE);
                // type1 0 (empty collection) stores mainRadio = 0, opens MainActivity with
                // CLEAR_TOP and closes this screen; type1 1 (failed first page) retries the
                // refresh.
                if (type1 == 0) {
                    Tool.setIntShared(context,"mainRadio",0);
                    Intent intent=new Intent(context,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    enterActivity(intent);
                    exitActivity();
                }else{
                    refreshLayout.autoRefresh();
                }

                break;
        }
    }

    /***
     * 删除收藏或者访客
     */
    private void goDelete() {
        // When offline, only a toast is shown and nothing is sent.
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // Sends the comma-joined ids with the list type as "tip"; the response goes to
                // handler1, not handler.
                ob.put("ids",getids());
                ob.put("tip",type);
                params = Tool.getParams(ob.toString(), context,
                        "http://203.0.113.1/babyhey/personal/deleteUserVisitors");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context, handler1, params, loadingDialog);
        }
    }

    private void setData1(String data) {
        MyLog.e(TAG, data);
        // A ret of 1 shows the server message, reloads page 1 and clears the picks; any other ret
        // shows only the message, and an unparsable reply shows the generic failure text.
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                ToastUtils.showToast(bean.getMsg());
                refreshLayout.autoRefresh();
                selectedBeen.clear();
            } else {
                ToastUtils.showToast(bean.getMsg());
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    /**
     * 获取要删除的ids
     * @return
     */
    private String getids(){
        // Joins visitor ids with commas and adds no trailing comma: ids 4, 9 and 12 give "4,9,12",
        // and an empty selection gives "".
        String ids = "";
        for(int i=0;i<selectedBeen.size();i++){
            if(i==selectedBeen.size()-1){
                ids+=selectedBeen.get(i).getVisitorId();
            }else{
                ids+=selectedBeen.get(i).getVisitorId()+",";
            }
        }

        return ids;
    }




    /**
     * 网络请求获取列表
     */
    private void getData() {
        // Sends 1105 so the offline case takes the same failure path in handler, which ends the
        // spinner and shows the retry layout or steps page1 back.
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
            handler.sendEmptyMessage(1105);
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // The body holds the page, the list type, the user id and the longitude and
                // latitude saved in shared preferences.
                ob.put("page",page1);
                ob.put("tip",type);
                ob.put("userId",userBean.getId());
                ob.put("longitude", Tool.getStringShared(context,"longitude"));
                ob.put("latitude",Tool.getStringShared(context,"latitude"));
                params = Tool.getParams(ob.toString(), context,
                        "http://203.0.113.1/babyhey/personal/getUserVisitorsOrCollections");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    /**
     * 网络请求处理
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only code 1104 is handled, so a failed delete shows no message here.
            switch (msg.what) {
                case 1104:
                    setData1(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 网络请求处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1104:
                    // Ends the refresh or load-more indicator that matches the request before the
                    // reply is parsed.
                    if (page1 == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    setData(msg.obj.toString());
                    break;
                // 1102 and 1105 are handled as failures: on page 1 the list is replaced by the
                // retry layout, on later pages load-more stops and page1 steps back to the last
                // page loaded.
                case 1102:
                case 1105:
                    if (page1 == 1) {
                        type1=1;
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        refreshLayout.setVisibility(View.GONE);
                        nullLayout.setVisibility(View.VISIBLE);
                        errorBtn.setText(getString(R.string.refresh));
                        errorTv.setText(getString(R.string.http_error_1));
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        // Steps the page back after a failed load-more: if page 3 fails, page1
                        // returns to 2, so the next load-more asks for page 3 again.
                        page1--;
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 解析返回的数据
     * @param data
     */
    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                // Only a ret of 1 is parsed further. totalPage1 is updated before setList, so the
                // next load-more check uses the new page count.
                DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                if (bean1 != null) {
                    totalPage1 =  bean1.getTotalPage();
                    setList(bean1);
                }else{
                    ToastUtils.showToast("数据异常，无法解析");
                }
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }

    }

    /**
     * 设置列表
     * @param bean1
     */
    private void setList(DragBaseBean bean1){
        // Gson reads the list string into an ArrayList of VisitorBean, using a TypeToken to keep
        // the generic type.
        Gson gson=new Gson();
        List<VisitorBean> rs=new ArrayList<>();
        Type listType=new TypeToken<ArrayList<VisitorBean>>() {
        }.getType();
        rs=gson.fromJson(bean1.getList(), listType);
        if (rs != null) {
            // Page 1 builds a new adapter over the fresh list with the current edit mode.
            if (page1 == 1) {
                been = rs;
                adapter = new VisitorAdapter(this,been);
                adapter.setEdit(isEdit);
                listView.setAdapter(adapter);
                // An empty list shows the "add" hint only for collections (type != 1) and sets
                // type1 to 0 so the button leads to the main screen; an empty visitor list stays
                // in the list view.
                if(been.size()==0&&type!=1){
                    type1=0;
                    refreshLayout.setVisibility(View.GONE);
                    errorTv.setText(getString(R.string.collect_null_hint));
                    errorBtn.setText(getString(R.string.go_add));
                    nullLayout.setVisibility(View.VISIBLE);

                }else{
                    refreshLayout.setVisibility(View.VISIBLE);
                    nullLayout.setVisibility(View.GONE);
                }
            } else {
                // A later page is appended, the adapter is pointed at the grown list and the view
                // redraws without a new adapter.
                been.addAll(rs);
                adapter.beens = been;
                adapter.setEdit(isEdit);
                adapter.notifyDataSetChanged();

            }

        } else {
            ToastUtils.showToast(getString(R.string.data_error));
        }
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only closes the popup; delete closes it and then sends the delete request for
            // selectedBeen.
            switch (v.getId()) {
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;

                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    goDelete();
                    break;
            }
        }
    };
}
