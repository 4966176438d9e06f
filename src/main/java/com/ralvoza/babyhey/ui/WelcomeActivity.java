/*
 * Drives the launch screen: it picks between the guide and the home route, then tries to log a
 * returning user in again and opens the main screen. goIn compares the app version with the one
 * saved in preferences and posts GO_GUIDE or GO_HOME to mHandler after a short delay. The home
 * route waits again through handler1, then calls goDoLogin if a user is stored in the database.
 * The login request sends a phone and password, or a third-party open id. Its reply comes back
 * through handler or handler2 into setData or setData1 and then praseLogin, which stores the user,
 * emoji and photo data and logs into TIM before MainActivity starts.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAllowType;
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
import com.ralvoza.babyhey.service.CheckVersionService;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.PermissionsChecker;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_welcome_layout)
public class WelcomeActivity extends BaseActivity {

    /**
     * Delay in milliseconds that goIn waits before posting GO_HOME or GO_GUIDE to mHandler.
     */
    private static final long SPLASH_DELAY_MILLIS = 200;

    /**
     * Preferences file that keeps the version string of the last launch under the key "version".
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    /**
     * The two routing codes for mHandler's switch; they must not match the other codes it handles
     * (100, 101, 999, 1101).
     */
    private static final int GO_HOME = 1000;

    private static final int GO_GUIDE = 1001;
    private static final String TAG = "WelcomeActivity";

    // Tencent IM SDK app id
    private static final int TIM_SDK_APP_ID = 0;


    boolean isFirstIn = false;
    private String currentVersion = "";
    /**
     * Filled by goIn from preferences; it is empty on a first install, so it never equals a real
     * version then.
     */
    private String saveVersion = "";

    /**
     * Holds the handle of the latest login request; each call to goLogin or goLoginByThird
     * replaces it.
     */
    private org.xutils.common.Callback.Cancelable cancelable;
    private Context context = this;
    /**
     * Both stay 0 unless a location fix arrives, and goLogin sends whatever they hold at that
     * moment.
     */
    private double latitude = 0;
    private double longitude = 0;
    public AMapLocationClient mLocationClient = null;
    /**
     * Reacts only to a fix with error code 0: it saves the coordinates as strings, stops and
     * destroys the client so no second fix starts another login, then calls goDoLogin. A non-zero
     * code is only logged, and a null location is ignored.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    latitude = amapLocation.getLatitude();
                    longitude = amapLocation.getLongitude();
                    Tool.setStringShared(context, "latitude", latitude + "");
                    Tool.setStringShared(context, "longitude", longitude + "");
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    goDoLogin();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Set only by praseLogin; getGender reads it, so it must not run before a user has been
     * parsed.
     */
    private UserBean userBean;
    private List<PhotoList> photoList;
    /**
     * Both come from the version-check reply in case 1101 and are read later when the dialog
     * reports back with 100 or 101.
     */
    private String updateUrl;
    private boolean compel;
    private Runnable mStart = null;

    private PermissionsChecker mPermissionsChecker;

    /**
     * Created with the no-argument constructor while the activity is built, so it binds to the
     * main looper and every case runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // update dialog dismissed: a forced update quits the app
                case 101:
                    // With compel true a dismissed dialog ends the process; otherwise goIn runs
                    // the usual routing with its delay.
                    if (compel) {
                        System.exit(0);
                    } else {
                        goIn();
                    }
                    break;
                // update dialog confirmed: start downloading the new version
                case 100:
                    Intent intent1 = new Intent(WelcomeActivity.this, CheckVersionService.class);
                    intent1.putExtra("downLoadUrl", updateUrl);
                    startService(intent1);
                    break;
                case 999:

                    Intent intent = new Intent(WelcomeActivity.this, CheckVersionService.class);
                    intent.putExtra("downLoadUrl", updateUrl);
                    startService(intent);
                    break;
                case GO_HOME:
                    passInto();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                // version check response
                case 1101:
                    // A reply with ret "0" goes on to goIn, and ret "1" needs a data object with
                    // url, compel and remark. Any other ret value, or a JSONException, leaves the
                    // screen where it is.
                    String response = msg.obj.toString();
                    MyLog.e(TAG, "请求成功 ==>" + response);
                    try {
                        JSONObject result = new JSONObject(response);
                        String ret = result.getString("ret");
                        String error = result.getString("msg");
                        if (ret.equals("0")) {
                            goIn();
                        } else if (ret.equals("1")) {
                            updateUrl = result.getJSONObject("data").getString("url");
                            compel = result.getJSONObject("data").getBoolean("compel");
                            String remark = result.getJSONObject("data").getString("remark");
                            showUpdateDialog(remark);

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run right after super.onCreate so the injected layout is in place before anything
        // else uses the view.
        x.view().inject(this);

        // Compared with the stored version in goIn; a mismatch means a fresh install or an
        // upgrade.
        currentVersion = Tool.getVersion(this);
        goIn();
    }

    private void updateApp(Context context) {
        if (!HttpUtil.isNetworkConnected(this)) {

            showToast(getString(R.string.net_hint));
            goIn();

        } else {
            loadingDialog = createLoadingDialog(context, "正在检测版本...");
            RequestParams param = Tool.getParams("", context, "http://203.0.113.10/babyhey");
            x.http().post(param, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Message msg = new Message();
                    msg.what = 1101;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    HttpErrorHint();
                    goIn();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }

                }
            });

        }

    }

    /**
     * The dialog reports back through mHandler with code 101 or 100, and those cases in
     * handleMessage decide what follows.
     */
    public void showUpdateDialog(String remark) {
        Tool.createUpdateDialog(WelcomeActivity.this, getString(R.string.notice2),
                "检测到您当前的版本不是最新版本，是否更新到最新版本？\n" + remark,
                mHandler, 101, 100);

    }

    /**
     * Finishing here removes the splash screen from the back stack, so Back from the guide does
     * not come back to it.
     */
    private void goGuide() {
        Intent intent = new Intent(WelcomeActivity.this, AppGuideActivity.class);
        enterActivity(intent);
        WelcomeActivity.this.finish();
    }

    /**
     * Used on every login failure path; it finishes this activity so the user cannot go Back to
     * the splash screen.
     */
    private void goLoginPage() {
        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        enterActivity(intent);
        WelcomeActivity.this.finish();
    }

    /**
     * Receives the delayed 202 message posted by passInto; the dispatchMessage override only
     * passes the message on.
     */
    Handler handler1 = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 202:
                    // The "isOpen" flag is set before routing, so it is true whether the user goes
                    // to login or re-login.
                    Tool.setBooleanShared(getApplicationContext(), "isOpen", true);
                    Intent intent = new Intent();
                    // a stored user logs in again, otherwise show the login screen
                    if (SqlUtil.getUser() != null) {
                        goDoLogin();
                        return;
                    }
                    intent.setClass(WelcomeActivity.this, LoginActivity.class);
                    // CLEAR_TOP drops any LoginActivity instance above an existing one in the task
                    // before opening it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                    finish();
                    break;

            }

        }
    };


    /**
     * Each call replaces mStart and posts it 500 ms later. Together with the 200 ms delay in goIn,
     * routing happens about 700 ms after goIn.
     */
    private void passInto() {
        mStart = new Runnable() {
            @Override
            public void run() {
                Message msg = handler1.obtainMessage(202);
                msg.sendToTarget();
            }

        };
        handler1.postDelayed(mStart, 500);
    }


    private void initLocation() {

        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setLocationCacheEnable(false);

        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }

    /**
     * A non-empty saved phone selects the password login. Otherwise the saved openId and thirdType
     * are used: thirdType "wx" gives type 1, and any other value, such as "fb", gives 2.
     */
    private void goDoLogin() {
        if (!TextUtils.isEmpty(Tool.getStringShared(context, "phone"))) {
            goLogin();
        } else {
            goLoginByThird(Tool.getStringShared(context, "openId"),
                    Tool.getStringShared(context, "thirdType").equals("wx") ? 1 : 2);
        }

    }

    /**
     * On a first install saveVersion is "" and differs from, say, "1.2", so "1.2" is saved and the
     * guide shows. The next launch finds "1.2" equal and takes GO_HOME. commit writes the value
     * synchronously before the message is posted.
     */
    public void goIn() {
        SharedPreferences sp = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        saveVersion = sp.getString("version", "");
        // a new version shows the guide first
        if (currentVersion.equals(saveVersion)) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            sp.edit().putString("version", currentVersion).commit();
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }


    private void doUpdateSomething() {
        Tool.setBooleanShared(context, "isLogin", false);
        Tool.setStringShared(context, "username", "");
        Tool.setStringShared(context, "password", "");
        Tool.setStringShared(context, "countryId", "");
        Tool.setIntShared(context, "mainRadio", 0);
    }

    /**
     * Without a network it shows a toast and opens the login page at once, with no request sent.
     */
    private void goLogin() {


        if (!HttpUtil.isNetworkConnected(context)) {

            ToastUtils.showToast(getString(R.string.no_net_hint));
            goLoginPage();

        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {

                ob.put("phone", Tool.getStringShared(context, "phone"));
                ob.put("passWord", Tool.getStringShared(context, "password"));
                ob.put("countryId", Tool.getStringShared(context, "countryId"));
                // The coordinates are the fields filled by the location listener, or 0 if no fix
                // arrived.
                ob.put("longitude", longitude);
                ob.put("latitude", latitude);
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/login/login");

                // The log line uses a copy with "passWord" removed, so the password never reaches
                // the log while the request still carries it.
                JSONObject logOb = new JSONObject(ob.toString());
                logOb.remove("passWord");
                MyLog.d(TAG, logOb.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The reply comes back through handler: 1104 carries the response body to setData, and
            // 1105 goes straight to the login page.
            cancelable = HttpUtil.goRequest(context, handler, params, null);
        }
    }

    /**
     * Serves the phone login only; handler2 handles the same codes for the third-party login.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1104:
                    setData(msg.obj.toString());
                    break;
                case 1105:
                    goLoginPage();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses the wrapper with BaseBean and always shows the server message when parsing succeeds.
     * Only ret 1 goes on to praseLogin with the data string; any other ret, or a wrapper that
     * fails to parse, opens the login page.
     */
    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);

        if (bean != null) {
            ToastUtils.showToast(bean.getMsg());

            if (bean.getRet() == 1) {

                try {
                    JSONObject object = new JSONObject(bean.getData());
                    praseLogin(object);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                goLoginPage();
            }

        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
            goLoginPage();
        }

    }

    /**
     * Handles up to three keys in the login data. A non-empty "user" is saved to the database and
     * starts loginTim; without it LoginActivity is opened without finishing this one. "photoList"
     * and "memeList" are handled after that whether or not the user step succeeded.
     */
    private void praseLogin(JSONObject object) throws JSONException {


        if (object.has("user") && !TextUtils.isEmpty(object.get("user").toString())) {

            // serializeNulls affects only serialization; fromJson below gives missing fields their
            // Java defaults.
            Gson gson = new GsonBuilder().serializeNulls().create();
            Type type = new TypeToken<UserBean>() {
            }.getType();
            userBean = gson.fromJson(object.getString("user"), type);
            try {
                // saveOrUpdate keeps one row per user key, so logging in again overwrites the
                // stored user, which SqlUtil.getUser later finds on the next launch.
                SqlUtil.db.saveOrUpdate(userBean);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // The IM login is asynchronous, so the photo and emoji steps below run right away
            // without waiting for its callback.
            loginTim(userBean.getTimIdentifier(), userBean.getGenSignature());

        } else {
            Intent intent1 = new Intent(WelcomeActivity.this, LoginActivity.class);
            enterActivity(intent1);
        }

        if (object.has("photoList")) {

            Gson gson = new GsonBuilder().serializeNulls().create();
            Type type = new TypeToken<ArrayList<PhotoList>>() {
            }.getType();
            photoList = gson.fromJson(object.getString("photoList"), type);
            // Kept on the App singleton so later screens can read the list without another
            // request.
            App.getInstance().setPhotoList(photoList);
        }


        // replace the stored emoji list and download its images
        if (object.has("memeList")) {
            try {
                // All old rows are deleted before the new list is saved, so items the server no
                // longer sends do not stay behind; a delete failure is only logged and the save
                // goes on.
                SqlUtil.db.delete(EmojItem.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            Gson gson = new GsonBuilder().serializeNulls().create();
            Type type = new TypeToken<ArrayList<EmojItem>>() {
            }.getType();
            List<EmojItem> emojItems = gson.fromJson(object.getString("memeList"), type);
            // An empty list leaves the table empty and starts no download service.
            if (emojItems.size() != 0) {
                for (int i = 0; i < emojItems.size(); i++) {
                    try {
                        SqlUtil.db.saveOrUpdate(emojItems.get(i));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent(context, EmojDownLoadService.class);
                // The TypeToken asks Gson for an ArrayList, which is Serializable, so the list can
                // travel as an intent extra.
                intent.putExtra("emojItems", (Serializable) emojItems);
                startService(intent);
            }

        }


    }

    /**
     * Logs into TIM with the server's identifier and signature. A failure shows a toast and opens
     * the login page. On success it asks for friend requests from anyone and opens MainActivity at
     * once, without waiting for that request's result, which is only logged.
     */
    private void loginTim(String identifier, String userSig) {

        TIMUser user = new TIMUser();
        user.setIdentifier(identifier);

        TIMManager.getInstance().login(TIM_SDK_APP_ID,
                user,
                userSig,
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.d("LoginActivity", "login failed. code: " + code + " errmsg: " + desc);
                        ToastUtils.showToast(getString(R.string.login_fail));
                        goLoginPage();
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("LoginActivity", "login succ");


                        TIMFriendshipManager.getInstance().setAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY, new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                Log.e(TAG, "setAllowType failed: " + code + " desc: " + desc);
                            }

                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "setAllowType succ");
                            }
                        });


                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                        // Finishing keeps the splash screen out of the back stack once the main
                        // screen is open.
                        WelcomeActivity.this.finish();


                    }
                });
    }


    private void goSetting() {

        TIMFriendshipManager.getInstance().setGender(getGender(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "setGender failed: " + s + " desc");
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "setGender onSuccess: ");
            }
        });


        TIMFriendshipManager.getInstance().setBirthday(userBean.getAge(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "setBirthday failed: " + s + " desc");
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "setBirthday onSuccess: ");
            }
        });

    }

    /**
     * Gender code 1 maps to Female; any other value, 0 included, maps to Male.
     */
    private TIMFriendGenderType getGender() {
        return userBean.getGender() == 1 ? TIMFriendGenderType.Female : TIMFriendGenderType.Male;
    }


    /**
     * Same network check and request flow as goLogin, but the reply goes to handler2 and setData1.
     */
    private void goLoginByThird(String openId, int type) {


        if (!HttpUtil.isNetworkConnected(context)) {

            ToastUtils.showToast(getString(R.string.no_net_hint));
            goLoginPage();

        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {

                // type 1 is WeChat, otherwise Facebook
                if (type == 1) {

                    ob.put("wxOpenid", openId);

                } else {
                    ob.put("faceBookid", openId);
                }
                // "tip" repeats the type number so the server can tell which id field was sent.
                ob.put("tip", type);

                params = Tool.getParams(ob.toString(), WelcomeActivity.this, "http://203.0.113.10/babyhey/login/checkWxOrFbRegister");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyLog.e(TAG, "服务器请求地址：http://203.0.113.10/babyhey/login/checkWxOrFbRegister?" + params);
            cancelable = HttpUtil.goRequest(context, handler2, params, null);
        }
    }


    /**
     * Same codes as handler: 1104 passes the body to setData1, and 1105 opens the login page.
     */
    private Handler handler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    setData1(msg.obj.toString());
                    break;
                case 1105:
                    goLoginPage();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Works like setData, except that the server message is shown only when ret is not 1, so a
     * successful third-party login shows no toast.
     */
    private void setData1(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);

        if (bean != null) {

            if (bean.getRet() == 1) {

                try {
                    JSONObject object = new JSONObject(bean.getData());
                    praseLogin(object);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(bean.getMsg());
                goLoginPage();
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
            goLoginPage();
        }

    }

}
