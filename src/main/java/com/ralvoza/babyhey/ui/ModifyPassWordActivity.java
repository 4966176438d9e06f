/*
 * Lets a signed-in user change the password. The click handler checks the three inputs in a fixed
 * order, getData sends the old and new password with the user id, and setData stores the new
 * password locally once the server reports ret 1. The values typed at click time are kept in
 * fields, so the reply is matched with the password that was actually sent.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modify_password)
public class ModifyPassWordActivity extends BaseActivity {
    private static final String TAG="ModifyPassWordActivity";
    @ViewInject(R.id.old_password_et)
    private EditText oldPasswordEt;
    @ViewInject(R.id.new_password_et)
    private EditText newPasswordEt;
    @ViewInject(R.id.sure_password_et)
    private EditText surePasswordEt;
    @ViewInject(R.id.top_back)
    private ImageView backIv;

    private String oldPassword;
    private String newPassword;
    private String surePassword;
    private org.xutils.common.Callback.Cancelable cancelable;
    private UserBean userBean;

    private Context context=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView(){
        // The loading dialog is created before any request can start, since getData passes it to
        // HttpUtil.goRequest.
        loadingDialog=createLoadingDialog(this,"");
        userBean=SqlUtil.getUser();
        // With no stored user the screen redirects to login and finishes, because the request
        // needs the user id.
        if (userBean==null){
            showToast(getString(R.string.unlogin_hint));
            Intent intent=new Intent(this,LoginActivity.class);
            enterActivity(intent);
            finish();
        }
    }

    @Event(type = View.OnClickListener.class,value = {R.id.top_back,R.id.sure_btn})
    private void onBtnClick(View v){
        switch (v.getId()){
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.sure_btn:
                oldPassword=oldPasswordEt.getText().toString();
                newPassword=newPasswordEt.getText().toString();
                surePassword=surePasswordEt.getText().toString();
                // Checks run in order and only the first failure is shown: each field non-empty,
                // then the new password 6 to 16 characters, then Tool.isLetterDigit, then a match
                // with the confirmation. For example, "abc12" fails as too short before its
                // characters or the confirmation are checked.
                if (TextUtils.isEmpty(oldPassword)){
                    showToast(getString(R.string.old_password_empty_hint));
                }else if (TextUtils.isEmpty(newPassword)){
                    showToast(getString(R.string.new_password_empty_hint));
                }else if (TextUtils.isEmpty(surePassword)){
                    showToast(getString(R.string.sure_password_empty_hint));
                }else if (newPassword.length()>16){
                    showToast(getString(R.string.new_password_too_long_hint));
                }else if (newPassword.length()<6){
                    showToast(getString(R.string.new_password_too_short_hint));
                }else if (!Tool.isLetterDigit(newPassword)){
                    showToast(getString(R.string.new_password_error_hint));
                }else if(!newPassword.equals(surePassword)){
                    showToast(getString(R.string.new_password_unsame_hint));
                }else {
                    // Only input that passes every check reaches the server.
                    getData();
                }
                break;
        }
    }

    private void getData(){
        if (!HttpUtil.isNetworkConnected(context)){
            showToast(getString(R.string.no_net_hint));
        }else {

            JSONObject ob=new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("userId",userBean.getId());
                ob.put("oldPassword",oldPassword);
                ob.put("newPassword",newPassword);
                params=Tool.getParams(ob.toString(),context,"http://203.0.113.1/babyhey/personal/updatePassword");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply comes back through handler, which passes the text of message 1104 to
            // setData.
            cancelable= HttpUtil.goRequest(context,handler,params,loadingDialog);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104: {
                    setData(msg.obj.toString());
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null){
            // The server's message is shown whatever ret is, so a refusal is explained by the
            // server's own text.
            showToast(bean.getMsg());
            if (bean.getRet()==1){
                // The saved value is the newPassword field captured at click time, so editing the
                // box while the request runs does not change what is stored under the "password"
                // key.
                Tool.setStringShared(context,"password",newPassword);
                exitActivity();
            }
        }else {
            showToast(getString(R.string.request_fail));
        }
    }
}
