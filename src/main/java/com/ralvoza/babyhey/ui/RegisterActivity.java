/*
 * Validates a phone number and a password entered twice, then posts the phone, password and
 * country code to the endpoint that url() returns. The country code defaults to 86 and is replaced
 * by the result from ChooseCountryActivity under request code 101. The reply comes through the
 * handler to setData, which shows the server message and closes the screen when ret is 1. A
 * subclass changes only the endpoint by overriding url() and keeps the rest of the flow.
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
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 手机号注册
 */
@ContentView(R.layout.activity_register_layout)
public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    @ViewInject(R.id.country_id_tv)
    private TextView countryIdTv;
    @ViewInject(R.id.phone_number_et)
    private EditText phoneNumEt;
    @ViewInject(R.id.password_et)
    private EditText passwordEt;
    @ViewInject(R.id.sure_password_et)
    private EditText surePasswordEt;

    /**
     * Sent without a plus sign. The plus is added only to the on-screen label.
     */
    private String countryId = "86";
    /**
     * phoneNum and password are captured when confirm is tapped and read later by getData. getData
     * therefore has to run after a validation pass in onBtnClick.
     */
    private String phoneNum;
    private String password;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        loadingDialog = createLoadingDialog(this, "");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back, R.id.country_id_tv, R.id.sure_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.country_id_tv:
                Intent intent = new Intent(this, ChooseCountryActivity.class);
                enterActivity(intent, 101);
                break;
            case R.id.sure_btn:
                phoneNum = phoneNumEt.getText().toString();
                password = passwordEt.getText().toString();
                String surePassword = surePasswordEt.getText().toString();
                // The checks run in order and stop at the first failure: empty phone, empty
                // password, empty confirmation, longer than 16, shorter than 6, rejected by
                // Tool.isLetterDigit, then mismatch. For example, "abc12" fails as too short
                // before its characters are checked. The phone number is only checked for
                // emptiness.
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast(getString(R.string.account_phone_empty_hint));
                } else if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.new_password_empty_hint));
                } else if (TextUtils.isEmpty(surePassword)) {
                    showToast(getString(R.string.sure_password_empty_hint));
                } else if (password.length() > 16) {
                    showToast(getString(R.string.new_password_too_long_hint));
                } else if (password.length() < 6) {
                    showToast(getString(R.string.new_password_too_short_hint));
                } else if (!Tool.isLetterDigit(password)) {
                    showToast(getString(R.string.new_password_error_hint));
                } else if (!password.equals(surePassword)) {
                    showToast(getString(R.string.new_password_unsame_hint));
                } else {
                    getData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK for request 101 replaces the code. Picking 44 shows "+44" and sends "44".
        if (requestCode == 101 && resultCode == RESULT_OK) {
            countryId = data.getStringExtra("countryId");
            countryIdTv.setText("+" + countryId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("phone", phoneNum);
                ob.put("password", password);
                ob.put("countryId", countryId);
                // url() is read at send time, so an override applies to every request.
                params = Tool.getParams(ob.toString(), context, url());
                // Only the phone and country are logged, never the password.
                MyLog.d(TAG, "phone=" + phoneNum + " countryId=" + countryId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    /** Where the phone and password go: a new account here, a new password in ForgetPassWordActivity. */
    protected String url() {
        return "http://203.0.113.10/babyhey/login/register";
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only message 1104 is handled, and its obj holds the response text.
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
            // The server message shows for both success and failure. Only ret 1 leaves the screen;
            // otherwise the input stays for another try.
            showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                exitActivity();
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }
}
