/*
 * Collects a nickname, gender and age for the third-party account named by the "openId" and
 * "thirdType" extras, posts them to the server, and on success logs the user in. The click handler
 * validates input and calls getData. Its asynchronous reply comes back through the handler to
 * setData, and a successful body goes to praseUserData, which stores photos, emoji and the user
 * before loginTim signs in to Tencent IM. Only after that IM login succeeds are openId and
 * thirdType saved to shared preferences and MainActivity started on a fresh task.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendGenderType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.bean.PhotoList;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;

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

/**
 * 第三方登录的新用户完善资料（昵称、性别、年龄），完成后按登录流程进入主页
 */
@ContentView(R.layout.activity_perfect_info_layout)
public class PerfectInfoActivity extends BaseActivity {
    private static final String TAG = "PerfectInfoActivity";
    @ViewInject(R.id.nick_et)
    private EditText nickEt;
    @ViewInject(R.id.age_et)
    private EditText ageEt;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.radio_01)
    private RadioButton womanRb;
    @ViewInject(R.id.radio_02)
    private RadioButton manRb;

    /**
     * Both values come from the launching intent. They are sent with the profile and, after IM
     * login succeeds, saved to shared preferences.
     */
    private String openId;
    private String thirdType;
    /**
     * Assigned in praseUserData and read in the IM login callback for gender and age. It must
     * therefore be set before loginTim runs, which praseUserData ensures by calling loginTim right
     * after parsing it.
     */
    private UserBean userBean;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        loadingDialog = createLoadingDialog(this, "");
        openId = getIntent().getStringExtra("openId");
        thirdType = getIntent().getStringExtra("thirdType");
        // The radio labels come from Tool.getGender with the same codes the request sends: 1 for
        // the first button and 2 for the second.
        womanRb.setText(Tool.getGender(this, 1));
        manRb.setText(Tool.getGender(this, 2));
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back, R.id.sure_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.sure_btn:
                String nick = nickEt.getText().toString().trim();
                String age = ageEt.getText().toString();
                int checked = radioGroup.getCheckedRadioButtonId();
                // The nickname is trimmed but the age is not. The checked id is -1 when no radio
                // button is selected.
                if (TextUtils.isEmpty(nick) || TextUtils.isEmpty(age) || checked == -1) {
                    showToast(getString(R.string.empty_hint));
                } else if (nick.length() < 2 || nick.length() > 15) {
                    showToast(getString(R.string.nick_not_right));
                } else if (age.length() > 2 || Integer.valueOf(age) < 18 || Integer.valueOf(age) > 80) {
                    showToast(getString(R.string.age_error));
                } else {
                    // Gender is 1 for radio_01 and 2 otherwise. For example, a 25-year-old who
                    // picks the second button sends gender 2 and age 25.
                    getData(nick, checked == R.id.radio_01 ? 1 : 2, Integer.valueOf(age));
                }
                break;
        }
    }

    private void getData(String nick, int gender, int age) {
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("openId", openId);
                ob.put("thirdType", thirdType);
                ob.put("nick", nick);
                ob.put("gender", gender);
                ob.put("age", age);
                // Tool.getParams builds the request from the JSON text and the endpoint. The
                // loading dialog created in onCreate is passed to HttpUtil along with it.
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/login/perfectInfo");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    /**
     * Only message 1104 is handled here, and its obj holds the response text. Every other message
     * goes straight to the superclass.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    setData(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setData(String data) {
        MyLog.e(TAG, data);
        // A null bean means the reply could not be parsed. A ret of 1 is the only path that
        // continues; any other ret shows the server's message and leaves the screen open.
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                try {
                    // A JSONException while reading data is only logged, so the user stays on this
                    // screen.
                    praseUserData(new JSONObject(bean.getData()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(bean.getMsg());
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }

    /**
     * 与LoginActivity登录成功后的解析相同：保存用户、照片、表情，然后腾讯IM登录
     */
    private void praseUserData(JSONObject object) throws JSONException {
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Each of the three keys is optional. A reply without "user" stores whatever else it
        // contains but never reaches loginTim, so the screen stays open.
        if (object.has("photoList")) {
            List<PhotoList> photoList = gson.fromJson(object.getString("photoList"), new TypeToken<ArrayList<PhotoList>>() {
            }.getType());
            App.getInstance().setPhotoList(photoList);
        }
        if (object.has("memeList")) {
            List<EmojItem> emojItems = gson.fromJson(object.getString("memeList"), new TypeToken<ArrayList<EmojItem>>() {
            }.getType());
            // The download service starts only when at least one emoji item arrived. A database
            // error during saving is logged, and the service still starts.
            if (emojItems.size() != 0) {
                try {
                    for (EmojItem item : emojItems) {
                        SqlUtil.db.saveOrUpdate(item);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                startService(new Intent(context, EmojDownLoadService.class));
            }
        }
        if (object.has("user")) {
            userBean = gson.fromJson(object.getString("user"), UserBean.class);
            try {
                SqlUtil.db.saveOrUpdate(userBean);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The IM identifier and signature come from the user bean that was just parsed and
            // saved.
            loginTim(userBean.getTimIdentifier(), userBean.getGenSignature());
        }
    }

    private void loginTim(String identifier, String userSig) {
        TIMUser user = new TIMUser();
        user.setIdentifier(identifier);
        // The login is asynchronous. Everything that leaves this screen happens inside onSuccess.
        TIMManager.getInstance().login(1400044531, user, userSig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                // The gender and birthday updates ignore their own results, so a failure in either
                // one does not stop navigation to the main screen.
                TIMCallBack none = new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                };
                // Gender 1 maps to Female and any other value to Male, which matches the radio
                // codes. The age is passed as the birthday value.
                TIMFriendshipManager.getInstance().setGender(userBean.getGender() == 1 ? TIMFriendGenderType.Female : TIMFriendGenderType.Male, none);
                TIMFriendshipManager.getInstance().setBirthday(userBean.getAge(), none);
                showToast(getString(R.string.login_success));
                // The third-party identity is stored only here. A failed IM login therefore saves
                // nothing.
                Tool.setStringShared(context, "openId", openId);
                Tool.setStringShared(context, "thirdType", thirdType);
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("type", 2);
                // NEW_TASK combined with CLEAR_TASK clears the existing task. Pressing back in
                // MainActivity cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                enterActivity(intent);
                finish();
            }

            @Override
            public void onError(int code, String desc) {
                // On failure the screen and its input stay, so tapping confirm again repeats the
                // whole profile request.
                showToast(getString(R.string.login_fail));
                MyLog.d(TAG, "login failed. code: " + code + " errmsg: " + desc);
            }
        });
    }
}
