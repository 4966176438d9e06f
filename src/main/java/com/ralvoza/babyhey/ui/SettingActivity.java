/*
 * Settings screen that opens the password, about and text pages and logs the user out. Logout is
 * confirmed in a popup built once in onCreate. Its confirm view calls logout, which clears the
 * stored user and saved login values, then ends the messaging session and returns to login on
 * success.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";

    @ViewInject(R.id.main)
    private View mainView;

    private Context context = this;

    /**
     * Built once in onCreate and shown again each time logout_tv is tapped.
     */
    private ToastPopupWindow toastPopupWindow = null;

    /**
     * cancel_tv only closes the popup; delete_tv, labelled with the sure string, closes it and
     * runs logout.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;
                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    logout();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Created after injection, so the text and listener are in place before the first tap on
        // logout_tv.
        toastPopupWindow = new ToastPopupWindow(context, getString(R.string.sure_to_logout), onClickListener);
        toastPopupWindow.setDelete(getString(R.string.sure));
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back, R.id.modify_password_layout, R.id.use_terms_layout, R.id.logout_tv,
            R.id.privacy_policy_layout, R.id.about_us_layout, R.id.safe_make_friend_layout})
    private void onBtnClick(View v) {
        // The three text pages share TextShowActivity and are told apart by the type extra: 1, 2
        // and 3.
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.modify_password_layout:
                Intent intent = new Intent(this, ModifyPassWordActivity.class);
                enterActivity(intent);
                break;
            case R.id.about_us_layout:
                Intent intent2 = new Intent(this, AboutUsActivity.class);
                enterActivity(intent2);
                break;
            case R.id.safe_make_friend_layout:
                Intent intent4 = new Intent(this, TextShowActivity.class);
                intent4.putExtra("type", 1);
                enterActivity(intent4);
                break;
            case R.id.use_terms_layout:
                Intent intent3 = new Intent(this, TextShowActivity.class);
                intent3.putExtra("type", 2);
                enterActivity(intent3);
                break;
            case R.id.privacy_policy_layout:
                Intent intent5 = new Intent(this, TextShowActivity.class);
                intent5.putExtra("type", 3);
                enterActivity(intent5);
                break;
            case R.id.logout_tv:
                toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Deletes the stored UserBean and EmojItem rows and blanks the saved login flag, credentials,
     * third-party ids and main tab index. A DbException from the first delete skips every clear
     * after it.
     */
    private void logout() {
        try {
            SqlUtil.db.delete(UserBean.class);

            Tool.setBooleanShared(context, "isLogin", false);
            Tool.setStringShared(context, "phone", "");
            Tool.setStringShared(context, "password", "");
            Tool.setStringShared(context, "countryId", "");
            Tool.setStringShared(context, "openId", "");
            Tool.setStringShared(context, "thirdType", "");
            Tool.setIntShared(this, "mainRadio", 0);
            SqlUtil.db.delete(EmojItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The session logout runs whatever the local clear did. Only onSuccess leaves this screen;
        // onError just logs.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                MyLog.d(TAG, "logout failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                showToast(getString(R.string.logout_success));
                Intent intent6 = new Intent(context, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                // screens of the logged-out user.
                intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                enterActivity(intent6);
                finish();
            }
        });
    }
}
