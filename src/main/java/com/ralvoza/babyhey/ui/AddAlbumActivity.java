/*
 * Screen for creating a photo album. It reads the current user from local storage and checks that
 * a name was typed. It then posts the name and user id to the server. Replies arrive on handler,
 * where only message code 1104 is acted on. A reply with ret 1 shows the server message and closes
 * the screen with result code 101, which the album list uses to reload.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_album)
public class AddAlbumActivity extends BaseActivity {
    private static final String TAG = "AddAlbumActivity";

    @ViewInject(R.id.create_btn)
    private Button createBtn;
    @ViewInject(R.id.edit_text)
    private EditText et;

    /**
     * This field refers to the activity itself. It is passed to the network check, the request
     * helper and the loading dialog.
     */
    private Context context = this;
    private Cancelable cancelable;
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }


    private void initView() {
        userBean = SqlUtil.getUser();
        // With no stored user there is no id to send, so the screen shows a hint, opens the login
        // screen and calls finish.
        if (userBean == null) {
            showToast(getString(R.string.unlogin_hint));
            Intent intent = new Intent(this, LoginActivity.class);
            enterActivity(intent);
            finish();
        }


        // The inherited loadingDialog is built here because goRequest receives it for every
        // request this screen makes.
        loadingDialog = createLoadingDialog(context, "");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back, R.id.create_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.create_btn:
                // TextUtils.isEmpty only rejects null or zero-length text, so a name made only of
                // spaces still goes to the server.
                if (TextUtils.isEmpty(et.getText().toString())) {
                    ToastUtils.showToast(R.string.create_alumb_hint);
                    return;
                }
                getData();
                break;
        }
    }


    private void getData() {
        // When offline, the screen only shows a toast; no request is sent and the screen stays
        // open.
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("name", et.getText().toString());
                ob.put("userId", userBean.getId());
                params = Tool.getParams(ob.toString(), this, "http://203.0.113.10/babyhey/personal/addAlbums");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The returned Cancelable is kept as the handle to the pending request. The reply is
            // delivered as a message to handler.
            cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only code 1104 carries a reply body. Any other code is ignored here.
                case 1104:// 成功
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
            showToast(bean.getMsg());
            // Result 101 is the value AlbumListActivity checks, together with request code 1,
            // before refetching its list.
            if (bean.getRet() == 1) {
                setResult(101);
                exitActivity();
            }
        } else {
            // A null bean means the reply could not be parsed, so a generic failure text is shown.
            showToast(getString(R.string.request_fail));
        }
    }
}
