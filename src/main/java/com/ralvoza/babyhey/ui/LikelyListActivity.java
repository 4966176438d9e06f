/*
 * Shows a paged, pull-to-refresh list of users under three tabs chosen by a radio group, loaded
 * from a server and bound through LikelyAdapter. Each tab keeps its own current page and total
 * page count, and `tag` picks which pair getPage, setPage, refreshPageNo and getMore work on. A
 * refresh or load-more calls getData, whose reply arrives on `handler` as a message code and flows
 * through setData into setPage and setList. In edit mode, selected rows are confirmed in a popup
 * and sent to goDelete, whose reply arrives on `handler1` and triggers a fresh refresh.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.LikelyAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.DragBaseBean;
import com.ralvoza.babyhey.bean.LikelyUserBean;
import com.ralvoza.babyhey.bean.UserBean;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 喜欢
 */
@ContentView(R.layout.activity_likely_list)
public class LikelyListActivity extends BaseActivity {

    @ViewInject(R.id.top_back)
    private ImageView backIv;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.edit_iv)
    private ImageView editIv;
    @ViewInject(R.id.left_tv)
    private TextView leftTv;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.listview)
    private PullableListView listView;
    @ViewInject(R.id.main)
    private View mainView;
    @ViewInject(R.id.null_layout)
    private RelativeLayout nullLayout;
    @ViewInject(R.id.error_btn)
    private Button errorBtn;
    @ViewInject(R.id.error_tv)
    private TextView errorTv;

    private LikelyAdapter adapter;

    private UserBean userBean;

    /**
     * Current page for tabs 1, 2 and 3, chosen through `tag`. Page 1 means the next successful
     * reply replaces the list instead of appending to it.
     */
    private int page1=1;
    private int page2=1;
    private int page3=1;
    /**
     * Total pages per tab as last reported by the server. getMore only advances while page <
     * total, so with page1=3 and totalPage1=3 load-more ends with NO_MORE.
     */
    private int totalPage1=1;
    private int totalPage2=1;
    private int totalPage3=1;

    /**
     * Rows shown by the adapter. A first-page reply replaces the whole list and later pages are
     * appended to it.
     */
    private List<LikelyUserBean> been=new ArrayList<>();
    /**
     * Rows chosen for deletion, taken from the adapter when edit mode is closed. getids joins
     * their favorite ids, and a successful delete clears the list.
     */
    private List<LikelyUserBean> selectedBeen=new ArrayList<>();
    private static final String TAG="LikelyListActivity";
    /**
     * Active tab, set by the radio listener and sent as the request's "type". Any value other than
     * 1 or 2 is treated as tab 3 by the page helpers.
     */
    private int tag=1;
    private Context context=this;
    /**
     * Edit-mode flag, toggled by both edit_iv and left_tv. It is pushed into each new adapter so
     * the mode survives a first-page reload.
     */
    private boolean isEdit=false;
    private Callback.Cancelable cancelable;
    private ToastPopupWindow toastPopupWindow=null;
    private ToastPopupWindow vipPopupWindow=null;
    /**
     * Chooses what error_btn does: 0 (empty list) goes to MainActivity, 1 (failed request) retries
     * with a refresh.
     */
    private int type1=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * With no stored user, this opens login and finishes. Otherwise it wires the listeners and
     * starts the first load; the code below relies on userBean being set.
     */
    private void initView(){
        userBean= SqlUtil.getUser();
        if(userBean==null){
            Intent intent=new Intent(this, LoginActivity.class);
            enterActivity(intent);
            finish();
        }else {

            toastPopupWindow = new ToastPopupWindow(context, null, onClickListener);
            adapter=new LikelyAdapter(this,been);
            listView.setAdapter(adapter);
            // Switching tabs only updates `tag` and the edit controls, which are shown only for
            // the first tab. autoRefresh then reloads the chosen tab from page 1 through
            // onRefresh.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.radio_01:
                            tag=1;
                            if(isEdit){
                                leftTv.setVisibility(View.VISIBLE);
                                editIv.setVisibility(View.GONE);
                            }else{
                                editIv.setVisibility(View.VISIBLE);
                                leftTv.setVisibility(View.GONE);
                            }
                            break;
                        case R.id.radio_02:
                            tag=2;
                            editIv.setVisibility(View.GONE);
                            leftTv.setVisibility(View.GONE);
                            break;
                        case R.id.radio_03:
                            tag=3;
                            editIv.setVisibility(View.GONE);
                            leftTv.setVisibility(View.GONE);
                            break;
                    }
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
                    // For users with grade below 1, load-more is ended as FAIL and a popup offers
                    // the upgrade screen instead of loading another page.
                    if(userBean.getGrade()>=1){
                        getMore();
                    }else{
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        vipPopupWindow = new ToastPopupWindow(LikelyListActivity.this, getString(R.string.not_vip_hint), onClickListener2);
                        vipPopupWindow.setDelete(getString(R.string.sure));
                        vipPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                    }

                }
            });
            // Initial load of the default tab (tag 1) through the same onRefresh path.
            refreshLayout.autoRefresh();

        }

    }

    @Event(value = {R.id.top_back,R.id.edit_iv,R.id.left_tv,R.id.error_btn},type = View.OnClickListener.class)
    private void onBtnClick(View v){
        switch (v.getId()){
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.edit_iv:
                // Entering edit mode resets the adapter's selection map to a new empty HashMap, so
                // no earlier choice stays checked.
                isEdit=!isEdit;
                if(adapter!=null)
                    adapter.setIsEdit(isEdit);
                editIv.setVisibility(View.GONE);
                leftTv.setVisibility(View.VISIBLE);
                adapter.setHashMap(new HashMap<>());
                adapter.notifyDataSetChanged();
                break;
            case R.id.left_tv:
                // Leaving edit mode: if the adapter collected any rows, selectedBeen is pointed at
                // the adapter's list and the delete confirmation is shown. With no rows, the
                // selection map is just reset.
                isEdit=!isEdit;
                if(adapter!=null)
                    adapter.setIsEdit(isEdit);
                editIv.setVisibility(View.VISIBLE);
                leftTv.setVisibility(View.GONE);
                if(adapter.selecetedBeen.size()!=0){
                    selectedBeen=adapter.selecetedBeen;
                    toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                }else {
                    adapter.setHashMap(new HashMap<>());
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.error_btn:
                refreshLayout.setVisibility(View.VISIBLE);
                nullLayout.setVisibility(View.GONE);
                // type1 is 0 after an empty first page, so the button leaves for MainActivity with
                // the "mainRadio" preference set to 1. After a failed request type1 is 1 and the
                // button retries the current tab.
                if(type1==0){
                    Tool.setIntShared(context, "mainRadio", 1);
                    Intent intent=new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    enterActivity(intent);
                    exitActivity();
                }else{
                    refreshLayout.autoRefresh();
                }


                break;
        }
    }


    /**
     * Listener for the grade popup: delete_tv, labelled with the "sure" string, dismisses the
     * popup and opens VipUpdateActivity, and cancel_tv only dismisses it.
     */
    private View.OnClickListener onClickListener2=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancel_tv:
                    vipPopupWindow.dismiss();
                    break;
                case R.id.delete_tv:
                    vipPopupWindow.dismiss();
                    Intent intent=new Intent(LikelyListActivity.this, VipUpdateActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };


    /**
     * Listener for the delete confirmation popup: only delete_tv goes on to goDelete, and
     * cancel_tv leaves selectedBeen as it is.
     */
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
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


    /**
     * Posts the comma-joined ids of selectedBeen and gets the reply on handler1. Without a network
     * connection only a toast is shown and nothing is sent.
     */
    private void goDelete(){
        if(!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(getString(R.string.no_net_hint));
        }else{
            JSONObject ob=new JSONObject();
            RequestParams params=new RequestParams();
            try {
                // If building the JSON throws, params keeps its empty initial value and the
                // request below is still issued with it.
                ob.put("ids",getids());
                params= Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/user/deleteFavorites");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable= HttpUtil.goRequest(context,handler1, params, loadingDialog);
        }
    }


    /**
     * Only code 1104 is acted on, with msg.obj carrying the response text; any other code is
     * ignored here.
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
     * With ret 1 this shows the server message, reloads the current tab from page 1 and empties
     * selectedBeen. Any other ret only shows the message, and an unparsable body shows the
     * request-fail text.
     */
    private void setData1(String data){
        MyLog.e(TAG, data);
        BaseBean bean= BaseBean.praseJSONObject(data);
        if(bean!=null){
            if(bean.getRet()==1){
                ToastUtils.showToast(bean.getMsg());
                refreshLayout.autoRefresh();
                selectedBeen.clear();
            }else{
                ToastUtils.showToast(bean.getMsg());
            }
        }else{
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    /**
     * Joins favorite ids with commas and no trailing comma: ids 7, 9 and 12 give "7,9,12". An
     * empty selection gives an empty string.
     */
    private String getids(){
        String ids="";
        for(int i=0;i<selectedBeen.size();i++){
            if(i==selectedBeen.size()-1){
                ids+=selectedBeen.get(i).getFavoriteId();
            }else {
                ids+=selectedBeen.get(i).getFavoriteId()+",";
            }
        }
        return ids;
    }

    /**
     * Resets only the active tab's page to 1 before requesting, leaving the other tabs' paging
     * alone.
     */
    private void refreshPageNo(){
        if(tag==1) {
            page1 = 1;
            getData();
        }else if(tag==2){
            page2=1;
            getData();
        }else{
            page3=1;
            getData();
        }
    }

    /**
     * Example: with page2=1 and totalPage2=2, page2 becomes 2 and getData runs. The next load-more
     * on that tab then ends with NO_MORE.
     */
    private void getMore(){
       if(tag==1){
           if(page1<totalPage1){
               page1++;
               getData();
           }else{
               //结束上拉
               refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
           }
       }else if(tag==2){
           if(page2<totalPage2){
               page2++;
               getData();
           }else{
               //结束上拉
               refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
           }
       }else {
           if(page3<totalPage3){
               page3++;
               getData();
           }else{
               //结束上拉
               refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
           }
       }
    }

    /**
     * Builds the request from the active tab's page, the tab number and the user id. With no
     * network it posts 1105 to handler, so the pull indicator closes the same way it does for a
     * failed request.
     */
    private void getData(){
        if(!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(getString(R.string.no_net_hint));
            handler.sendEmptyMessage(1105);
        }else{
            JSONObject ob=new JSONObject();
            RequestParams params=new RequestParams();
            try {
                ob.put("page",getPage());
                ob.put("type",tag);
                ob.put("userId", userBean.getId());
                params= Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/user/getFavoriteUser");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable= HttpUtil.goRequest(context,handler, params, loadingDialog);
        }
    }


    /**
     * 1102 and 1105 are handled as failures and 1104 as success. getPage decides whether the
     * result belongs to a refresh (page 1) or a load-more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1102:
                case 1105:
                    // A first-page failure ends the refresh as FAIL and replaces the list with the
                    // error layout. It also sets type1 to 1 so the error button retries.
                    if(getPage()==1){
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        type1=1;
                        refreshLayout.setVisibility(View.GONE);
                        nullLayout.setVisibility(View.VISIBLE);
                        errorBtn.setText(getString(R.string.refresh));
                        errorTv.setText(getString(R.string.http_error_1));
                    }else{
                        // A later-page failure undoes getMore's increment, so the same page is
                        // asked for again on the next load-more.
                        if(tag==1) page1--; else if(tag==2) page2--; else page3--;
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                    break;
                case 1104:
                    // The pull indicator is closed before the body is parsed, so it closes even
                    // when the body proves invalid.
                    if(getPage()==1){
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }else{
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    setData(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses the outer envelope with BaseBean. On ret 1 the inner data is parsed as DragBaseBean,
     * which carries the total page count and the list JSON.
     */
    private void setData(String data){
        MyLog.e(TAG, data);
        BaseBean bean= BaseBean.praseJSONObject(data);
        if(bean!=null){
            if(bean.getRet()==1){
                DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                if(bean1!=null){
                    // The total page count is stored before the rows are bound, so getMore sees
                    // the new limit for the next load-more.
                    setPage(bean1);
                    setList(bean1);
                }else{
                    ToastUtils.showToast("数据异常，无法解析");
                }
            }else{
                ToastUtils.showToast(bean.getMsg());
            }
        }else{
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    /**
     * Page of the active tab: tag 1 gives page1, tag 2 gives page2, and anything else gives page3.
     */
    private int getPage(){
        return tag==1?page1:tag==2?page2:page3;
    }

    private void setPage(DragBaseBean bean){
        if(tag==1){
            totalPage1=bean.getTotalPage();
        }else if(tag==2){
            totalPage2=bean.getTotalPage();
        }else{
            totalPage3=bean.getTotalPage();
        }
    }

    /**
     * Decodes the list JSON with Gson into LikelyUserBean objects, using a TypeToken so the
     * generic element type is kept.
     */
    private void setList(DragBaseBean bean1){
        Gson gson=new Gson();
        List<LikelyUserBean> rs=new ArrayList<>();
        Type type = new TypeToken<ArrayList<LikelyUserBean>>(){}.getType();
        // The empty list assigned above is replaced here. rs is null only if Gson returns nothing,
        // which leads to the data-error toast below.
        rs = gson.fromJson(bean1.getList(), type);
        if(rs!=null){

            // On page 1 a new adapter is built around the new list, and the edit flag is carried
            // over. An empty result shows the empty-state text and sets type1 to 0, so the button
            // leads to the main screen.
            if(getPage()==1){
                been=rs;
                adapter=new LikelyAdapter(this,been);
                adapter.setEdit(isEdit);
                listView.setAdapter(adapter);
                if(been.size()==0) {
                    type1=0;
                    refreshLayout.setVisibility(View.GONE);
                    errorTv.setText(getString(R.string.like_null_hint));
                    errorBtn.setText(getString(R.string.encounter_right_now));
                    nullLayout.setVisibility(View.VISIBLE);
                }else{
                    refreshLayout.setVisibility(View.VISIBLE);
                    nullLayout.setVisibility(View.GONE);
                }
            }else{
                // On later pages the rows are appended to `been` and the adapter is given the list
                // again before being told to redraw.
                been.addAll(rs);
                adapter.beens=been;
                adapter.setEdit(isEdit);
                adapter.notifyDataSetChanged();

            }

        }else{
            ToastUtils.showToast(getString(R.string.data_error));
        }

    }

}
