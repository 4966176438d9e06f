/*
 * Lets the user buy VIP, or gold coins when type is 1. The goods list comes from the server and is
 * shown through GoodAdapter, and a tapped item opens PaypalWebActivity. getData posts the request,
 * HttpUtil hands the body to handler as what 1104, and handler passes it to setData. setData fills
 * two parallel copies of the same server array, goods as raw JSON and goodBeen as beans, and
 * goodHandler relies on both having the same positions. onActivityResult reads the returned
 * parameters and writes them to the stored user only when status is paid.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.GoodAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.GoodBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 升级VIP：商品列表来自服务器，点击后到PayPal网页支付；只有返回结果为已支付才更新本地用户
 */
@ContentView(R.layout.activity_vip_update_layout)
public class VipUpdateActivity extends BaseActivity {
    private static final String TAG = "VipUpdateActivity";
    @ViewInject(R.id.listview)
    private ListView listView;

    /**
     * 商品类型：1 金币，2 VIP
     */
    protected int type = 2;
    /**
     * setData builds both this list and goods from the same array, so index i in one is the same
     * item as index i in the other.
     */
    private List<GoodBean> goodBeen = new ArrayList<>();
    private JSONArray goods = new JSONArray();
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout, the @ViewInject list view and the @Event click handler;
        // listView stays null until this runs, and setData needs it.
        x.view().inject(this);
        loadingDialog = createLoadingDialog(this, "");
        getData();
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
        // With no network only a toast is shown and no request goes out, so the list stays empty.
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // For VIP the body is {"type":2}, which Tool.getParams sends as the body field
                // json.
                ob.put("type", type);
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/user/getGoods");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only a delivered body (1104) is handled. Cancel (1102) and error (1105) fall
                // through, so the only visible effect is HttpUtil dismissing the dialog.
                case 1104:
                    setData(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            // ret 1 means success; any other ret shows the server's msg as a toast.
            if (bean.getRet() == 1) {
                List<GoodBean> rs = null;
                try {
                    // If either parse throws, rs stays null and data_error is shown. If only the
                    // Gson step fails, goods has already been replaced.
                    goods = new JSONArray(bean.getData());
                    rs = new Gson().fromJson(bean.getData(), new TypeToken<ArrayList<GoodBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rs != null) {
                    goodBeen = rs;
                    // The adapter is given goodHandler, so a buy tap reaches the handler below as
                    // what 1.
                    GoodAdapter adapter = new GoodAdapter(context, goodBeen, goodHandler);
                    adapter.setType(type);
                    listView.setAdapter(adapter);
                } else {
                    showToast(getString(R.string.data_error));
                }
            } else {
                showToast(bean.getMsg());
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }

    /**
     * GoodAdapter点击购买：what 1，obj 为GoodBean；商品的id、名称、支付地址取自同位置的服务器数据
     */
    private Handler goodHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // indexOf compares with equals, and the position of the first bean that matches
                // the tapped one selects the raw JSON object at the same index. That object's
                // name, id, amount and url fill the extras. name is reused as the description, and
                // amount as both price and total for a quantity of 1.
                JSONObject good = goods.optJSONObject(goodBeen.indexOf(msg.obj));
                Intent intent = new Intent(context, PaypalWebActivity.class);
                intent.putExtra("goodName", good.optString("name"));
                intent.putExtra("goodId", good.optString("id"));
                intent.putExtra("description", good.optString("name"));
                intent.putExtra("quantity", "1");
                intent.putExtra("price", good.optString("amount"));
                intent.putExtra("totalAmount", good.optString("amount"));
                intent.putExtra("url", good.optString("url"));
                // onActivityResult acts only on request code 1.
                enterActivity(intent, 1);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * PayPal返回RESULT_OK和result（返回地址的参数）；只有status=paid时才按返回值更新本地用户
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Prefixing ? turns the returned parameter string into a query. For example,
            // status=paid&grade=2&endDate=100 becomes ?status=paid&grade=2&endDate=100, and
            // getQueryParameter("status") then yields paid.
            Uri result = Uri.parse("?" + data.getStringExtra("result"));
            UserBean userBean = SqlUtil.getUser();
            // Any status other than paid, or no stored user, shows the unpaid hint and changes
            // nothing.
            if ("paid".equals(result.getQueryParameter("status")) && userBean != null) {
                try {
                    // Type 1 sets the coin count; any other type sets the VIP grade and end date.
                    if (type == 1) {
                        userBean.setGoldCoin(Integer.valueOf(result.getQueryParameter("goldCoin")));
                    } else {
                        userBean.setGrade(Integer.valueOf(result.getQueryParameter("grade")));
                        userBean.setEndDate(Long.valueOf(result.getQueryParameter("endDate")));
                    }
                    // A missing or non-numeric parameter throws NumberFormatException before this
                    // save, and a failed save throws DbException. Both are only printed, so no
                    // success toast appears and the stored row keeps its old values.
                    SqlUtil.db.saveOrUpdate(userBean);
                    showToast(getString(R.string.pay_success_hint));
                } catch (NumberFormatException | DbException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(getString(R.string.pay_unpaid_hint));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
