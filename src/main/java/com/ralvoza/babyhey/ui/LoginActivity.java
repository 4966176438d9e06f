/*
 * Drives the login screen: phone-and-password login, plus Facebook and WeChat login through
 * ShareSDK, each ending in a Tencent IM login and a jump to MainActivity. A password login posts
 * phone, password, country code and the last AMap location; the response comes back through
 * handler and is parsed by setData. A third-party login first authorizes through ShareSDK, whose
 * listener posts the platform to handler, and then asks the server whether the account is
 * registered, answered through handler2 and setData1. Both paths meet in praseUserData, which
 * stores the user, photo and emoji data, logs into IM and saves the credentials used.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.facebookmessenger.FacebookMessengerClientNotExistException;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面
 */

@ContentView(R.layout.activity_login_layout)
public class LoginActivity extends BaseActivity {

    /**
     * Despite being an EditText, this shows "+" plus the chosen country code; tapping it opens the
     * country picker instead of taking typed input.
     */
    @ViewInject(R.id.country_id_tv)
    private EditText countryIdTv;
    @ViewInject(R.id.phone_number_et)
    private EditText phoneNumEt;
    @ViewInject(R.id.password_et)
    private EditText passwordEt;
    @ViewInject(R.id.login_btn)
    private Button loginBtn;

    /**
     * Default country values; countryId is sent with every password login and is replaced only by
     * a successful result from the country picker.
     */
    private String country = "中国";
    private String countryId = "86";
    private String phoneNum = "";
    private String password = "";
    private Context context = this;

    /**
     * Blocks repeated third-party taps: set when WeChat or Facebook authorization starts, and
     * cleared on authorization error or cancel, no network, the unavailable-client messages and
     * every code handler2 handles.
     */
    private boolean isClick = false;

    private List<PhotoList> photoList;
    private String TAG = "LoginActivity";

    /**
     * Filled by praseUserData; goSetting and getGender read it, and they run only from the IM
     * success callback, which is started after this is assigned.
     */
    private UserBean userBean;
    private App app = null;

    private Cancelable cancelable;
    private Platform platform;
    /**
     * thirdType ("fb" or "wx") and openId are set in handler before goLoginByThird runs, so
     * setData1 and loginTim can reuse them after the server replies.
     */
    private String thirdType;
    private String openId = "";
    //处理第三方授权结果及登录接口返回的消息
    private Handler handler = new Handler() {
        // Codes 101 and 102 come from the Facebook and WeChat authorization listeners with the
        // Platform in msg.obj; 1104 carries response text for setData; 1105 only re-enables the
        // login button.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    if (null != loadingDialog && !isFinishing()) {
                        loadingDialog.show();
                    }
                    platform = (Platform) msg.obj;
                    thirdType = "fb";
                    // The platform user id is kept as openId and also passed on; tip 2 marks
                    // Facebook in the server request.
                    openId = platform.getDb().getUserId().toString();
                    goLoginByThird(platform.getDb().getUserId().toString(),2);
                    break;
                case 102:
                    if (null != loadingDialog && !isFinishing()) {
                        loadingDialog.show();
                    }
                    platform = (Platform) msg.obj;
                    thirdType = "wx";
                    openId = platform.getDb().getUserId().toString();
                    // Same as the Facebook case, but tip 1 selects the wxOpenid field in
                    // goLoginByThird.
                    goLoginByThird(platform.getDb().getUserId().toString(),1);
                    break;

                case 1104:
                    // loginBtn was disabled on click, so it is re-enabled whether or not setData
                    // accepts the response.
                    setData(msg.obj.toString());
                    loginBtn.setEnabled(true);
                    break;

                case 103:
                // Both WeChat failure codes show the same client-unavailable message.
                case 104:
                    showToast(getString(R.string.wechat_client_inavailable));
                    isClick = false;
                    break;

                case 1105:
                    loginBtn.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both stay 0.0 until the first successful fix, so a login sent before then carries zero
     * coordinates.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            // Only error code 0 counts as a fix; the coordinates are also written to shared
            // preferences as strings, and the client is stopped and destroyed, so at most one fix
            // is taken. Other codes are only logged and leave the coordinates unchanged.
            if (aLocation != null) {
                if (aLocation.getErrorCode() == 0) {
                    latitude = aLocation.getLatitude();
                    longitude = aLocation.getLongitude();
                    Tool.setStringShared(context, "latitude", latitude + "");
                    Tool.setStringShared(context, "longitude", longitude + "");
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();

                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aLocation.getErrorCode() + ", errInfo:"
                            + aLocation.getErrorInfo());
                }
            }
        }
    };
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first so the @ViewInject fields and @Event handlers are bound before
        // use.
        x.view().inject(this);

        ShareSDK.initSDK(this);// 初始化ShareSDK
        app = App.getInstance();
        // This dialog is shown while a third-party login waits and is handed to HttpUtil.goRequest
        // for each request.
        loadingDialog = createLoadingDialog(context, "");
        // Starts the one-shot location lookup as soon as the screen opens, so a fix may already
        // exist when the user taps login.
        initLocation();

    }

    @Override
    protected void onDestroy() {
        // mLocationClient is created in onCreate, so it is non-null here.
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    /**
     * xUtils binds this method as the click listener of the six listed views.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.country_id_tv, R.id.regist_tv, R.id.forget_pwd_tv, R.id.login_btn, R.id.facebook_iv, R.id.weixin_iv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.country_id_tv:
                Intent intent2 = new Intent(this, ChooseCountryActivity.class);
                // Request code 101 is the one onActivityResult checks to read the chosen country.
                enterActivity(intent2, 101);

                break;
            case R.id.regist_tv:
                Intent intent3 = new Intent(this, RegisterActivity.class);
                enterActivity(intent3);
                break;
            case R.id.forget_pwd_tv:
                Intent intent4 = new Intent(this, ForgetPassWordActivity.class);
                enterActivity(intent4);
                break;
            case R.id.login_btn:
                // Disabled to block duplicate submits; re-enabled by the no-network branch of
                // getData or by handler codes 1104 and 1105.
                loginBtn.setEnabled(false);
                phoneNum = phoneNumEt.getText().toString();
                password = passwordEt.getText().toString();
                getData();
                break;
            case R.id.facebook_iv://FB登录

                FBLogin();
                break;
            case R.id.weixin_iv://微信登录

                wxLogin();
                break;
        }
    }


    /**
     * 获取当前详细位置
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // Builds the AMap client once per screen: battery-saving mode, the latest single fix, no
        // cache. mLocationListener receives the result.
        mLocationClient.setLocationListener(mLocationListener);

        //声明AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //获取最近3s内精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 登录接口
     */
    private static final String path = "http://203.0.113.10/babyhey/login/login";

    /**
     * Sends the password login. With no network it only shows a hint and re-enables the button;
     * otherwise the response arrives at handler.
     */
    private void getData() {

        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
            loginBtn.setEnabled(true);
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("phone", phoneNum);
                ob.put("passWord", password);
                ob.put("countryId", countryId);
                ob.put("longitude", longitude);
                ob.put("latitude", latitude);
                // Tool.getParams turns the JSON text and the login path into the request
                // parameters.
                params = Tool.getParams(ob.toString(), this, path);

                //日志中不输出密码
                JSONObject logOb = new JSONObject(ob.toString());
                logOb.remove("passWord");
                MyLog.d(TAG, logOb.toString());
            } catch (JSONException e) {
                // If building the JSON fails, params stays an empty RequestParams and the request
                // below is still sent.
                e.printStackTrace();
            }
            // The handle is kept in cancelable, which is shared with the third-party request.
            cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    /**
     * ret 1 means success: the data string is parsed as JSON and handed to praseUserData with
     * index 0. Any other ret shows the server message, and an unparseable response shows the
     * generic failure text.
     */
    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                try {
                    JSONObject object = new JSONObject(bean.getData());

                    praseUserData(object, 0);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick from the country screen (request 101, RESULT_OK) updates the
        // country and the displayed code; data is read without a null check in that case.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            country = data.getStringExtra("country");
            countryId = data.getStringExtra("countryId");
            countryIdTv.setText("+" + countryId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 腾讯IM 登录
     */
    private void loginTim(String identifier, String userSig, final int index) {
        // identifier 为用户id
        // userSig 为用户身份凭证
        TIMUser user = new TIMUser();
        // Logs into Tencent IM with the server-issued identifier and signature; index 0 marks a
        // password login, any other value a third-party one.
        user.setIdentifier(identifier);

        //发起登录请求
        TIMManager.getInstance().login(
                1400044531,
                user,
                userSig,
                new TIMCallBack() {//回调接口
                    @Override
                    public void onSuccess() {
                        // goSetting runs first and reads userBean, which praseUserData assigned
                        // before calling this method.
                        goSetting();
                        showToast(getString(R.string.login_success));
                        Log.d(TAG, "login succ");
                        // A password login saves phone, password and country code; a third-party
                        // login saves openId and thirdType instead.
                        if (index == 0) {
                            //存储手机号密码
                            Tool.setStringShared(context, "phone", phoneNum);
                            Tool.setStringShared(context, "password", password);
                            Tool.setStringShared(context, "countryId", countryId);
                        } else {
                            //存储第三方登录信息
                            Tool.setStringShared(context, "openId", openId);
                            Tool.setStringShared(context, "thirdType", thirdType);
                        }

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // Opens MainActivity with type 2 and finishes this screen, so back does
                        // not return to login.
                        intent.putExtra("type", 2);
                        enterActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // On IM failure only a toast is shown; the screen stays open and neither
                        // the button nor isClick is changed here.
                        showToast(getString(R.string.login_fail));
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Log.d(TAG, "login failed. code: " + code + " errmsg: " + desc);
                    }
                });

    }

    /**
     * 腾讯IM 设置相关资料
     */
    private void goSetting() {
        // Pushes gender and birthday, taken from userBean's age, to the IM profile; both callbacks
        // are empty, so failures are ignored.
        TIMFriendshipManager.getInstance().setGender(getGender(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });

        TIMFriendshipManager.getInstance().setBirthday(userBean.getAge(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    private TIMFriendGenderType getGender() {
        // Gender code 1 maps to Female; every other value, 0 included, maps to Male.
        return userBean.getGender() == 1 ? TIMFriendGenderType.Female : TIMFriendGenderType.Male;
    }

    /**
     * 微信登录逻辑
     */
    private void wxLogin() {
        // While a third-party attempt is pending, further taps only show a wait message.
        if (isClick)
            showToast("您已经点过了，请稍后");
        else {
            isClick = true;
            //消失缓冲框
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            // Any stored authorization is removed so showUser always asks the user to authorize
            // again.
            if (wechat.isValid())
                wechat.removeAccount();
            wechat.SSOSetting(false);
            // 设置授权事件回调
            wechat.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform errorPlatform, int action, Throwable throwable) {
                    isClick = false;
                    // Only a missing WeChat client or an unsupported version gets a message,
                    // through codes 103 and 104; other errors just clear isClick.
                    if (throwable instanceof WechatClientNotExistException) {
                        handler.sendEmptyMessage(103);
                        // 未安装微信
                    } else if (throwable instanceof WechatTimelineNotSupportedException) {
                        // 微信版本不支持
                        handler.sendEmptyMessage(104);
                    }
                }

                @Override
                public void onComplete(Platform plat, int action,
                                       HashMap<String, Object> res) {
                    MyLog.e(TAG, "here is third Login==>" + res.toString());
                    // The authorized platform is posted to handler as code 102, where the user id
                    // is read and the server check starts.
                    Message msg = new Message();
                    msg.obj = plat;
                    msg.what = 102;// 授权
                    handler.sendMessage(msg);


                }

                @Override
                public void onCancel(Platform cancelPlatform, int action) {
                    MyLog.e(TAG, "here is third Login cancel==>");
                    showToast("微信登录已取消");
                    isClick = false;
                }
            });
            // Starts authorization and fetching user info; the outcome arrives only through the
            // listener set above.
            wechat.showUser(null);// 授权并获取用户信息
        }

    }

    /**
     * facebook登录
     */
    private void FBLogin() {
        // Same flow as wxLogin for Facebook: the success path posts code 101, and only a missing
        // Messenger client shows a message on error.
        if (isClick)
            showToast("您已经点过了，请稍后");
        else {
            isClick = true;
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Platform FBPlate = ShareSDK.getPlatform(Facebook.NAME);
            if (FBPlate.isValid())
                FBPlate.removeAccount();
            FBPlate.SSOSetting(false);
            // 设置授权事件回调
            FBPlate.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform errorPlatform, int action, Throwable throwable) {
                    isClick = false;
                    if (throwable instanceof FacebookMessengerClientNotExistException) {
                        showToast(getString(R.string.ssdk_facebookmessenger_client_inavailable));

                    }
                }

                @Override
                public void onComplete(Platform plat, int action,
                                       HashMap<String, Object> res) {
                    MyLog.e(TAG, "here is third Login==>" + res.toString());
                    MyLog.e(TAG, "here is third openid==>" + plat.getDb().getUserId().toString());
                    Message msg = new Message();
                    msg.obj = plat;
                    msg.what = 101;// 授权
                    handler.sendMessage(msg);
                }

                @Override
                public void onCancel(Platform cancelPlatform, int action) {

                    showToast(getString(R.string.cancel_facebook_login));
                    isClick = false;
                }
            });
            FBPlate.showUser(null);// 授权并获取用户信息
        }
    }
    /**
     * Handles replies to the registration check; every code it handles clears isClick, and 1104
     * passes the response text to setData1.
     */
    private Handler handler2 = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1104:
                    isClick = false;
                    setData1(msg.obj.toString());
                    break;
                case 1102:
                case 1105:
                    isClick = false;
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * 第三方登录
     * @param openId
     * @param type
     */
    private void goLoginByThird(String openId,int type) {
        // Asks the server whether the third-party account is registered. With no network it shows
        // a hint, clears isClick and hides the dialog; otherwise the reply goes to handler2.
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
            isClick = false;
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // type 1 sends the id as wxOpenid, any other value as faceBookid; tip repeats the
                // type. For example, a WeChat id is sent as {"wxOpenid": id, "tip": 1}.
                if(type==1){
                    ob.put("wxOpenid",openId);
                }else{
                    ob.put("faceBookid",openId);
                }

                ob.put("tip",type);

                params = Tool.getParams(ob.toString(), this, "http://203.0.113.10/babyhey/login/checkWxOrFbRegister");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e(TAG,"服务器请求地址：http://203.0.113.10/babyhey/login/checkWxOrFbRegister?"+params);

            cancelable = HttpUtil.goRequest(context, handler2, params, loadingDialog);
        }

    }

    /**
     * ret 1 with isRegister 0 opens PerfectInfoActivity with openId, thirdType and type 1, leaving
     * this screen open; any other isRegister value logs in through praseUserData with index 1.
     * Data without isRegister does nothing.
     */
    private void setData1(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            if (bean.getRet() == 1) {
                try {
                    JSONObject object = new JSONObject(bean.getData());
                    if(object.has("isRegister")){
                        if(object.getInt("isRegister")==0){
                            //跳转到完善基本信息页面

                            Intent intent2 = new Intent(this,PerfectInfoActivity.class);
                            intent2.putExtra("openId",openId);
                            intent2.putExtra("thirdType",thirdType);
                            intent2.putExtra("type",1);
                            enterActivity(intent2);
                        }else{
                            //已注册，解析用户数据并登录
                            praseUserData(object, 1);
                        }
                    }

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

    /**登录成功后的JSON解析方法
     * @param object JSON对象
     * @param index 0 代表密码登录，1代表第三方登录
     * @throws JSONException
     */
    private void praseUserData(JSONObject object, int index) throws JSONException {
         /*
        * 解析用户信息
        * */
        if (object.has("user")) {
            // Each of the keys user, photoList and memeList is handled only if present, and the
            // keys are independent, so a reply can update any subset.
            Gson gson = new GsonBuilder().serializeNulls().create();
            Type type = new TypeToken<UserBean>() {
            }.getType();
            userBean = gson.fromJson(object.getString("user"), type);
            try {
                // A DbException or NullPointerException from saving is only printed, so the IM
                // login below still runs when the local save fails.
                SqlUtil.db.save(userBean);
            } catch (DbException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            //腾讯IM登录
            loginTim(userBean.getTimIdentifier(), userBean.getGenSignature(), index);
        }

        /*
        * 解析用户照片list
        * */
        if (object.has("photoList")) {
            Gson gson = new GsonBuilder().serializeNulls().create();
            Type type = new TypeToken<ArrayList<PhotoList>>() {
            }.getType();
            photoList = gson.fromJson(object.getString("photoList"), type);
            // The photo list is kept on the App instance, not in the database.
            app.setPhotoList(photoList);
        }

        /*
        * 解析表情list
        * */
        if (object.has("memeList")) {
            Gson gson = new GsonBuilder().serializeNulls().create();
            Type type = new TypeToken<ArrayList<EmojItem>>() {
            }.getType();
            List<EmojItem> emojItems = gson.fromJson(object.getString("memeList"), type);
            // An empty emoji list neither touches the database nor starts the download service.
            if (emojItems.size() != 0) {
                for (int i = 0; i < emojItems.size(); i++) {
                    try {
                        // Each item goes through saveOrUpdate one at a time; a failed item is
                        // printed and the loop moves on to the next.
                        SqlUtil.db.saveOrUpdate(emojItems.get(i));

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                //开启下载服务
                Intent intent = new Intent(context, EmojDownLoadService.class);
                // The download service starts only after every item has been stored.
                startService(intent);
            }
        }
    }
}
