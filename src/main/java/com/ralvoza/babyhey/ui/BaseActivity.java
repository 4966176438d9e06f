/*
 * Serves as a base for screens, giving them a translucent status bar, a loading dialog with a
 * looping frame animation, toast helpers and animated screen transitions. In onCreate each
 * instance registers its own receiver for the "com.ralvoza.perchat" action and installs an IM
 * user-status listener. When the IM SDK reports a forced offline, the listener clears the stored
 * login fields and the local user and emoji tables, then broadcasts "accountChange". The receiver
 * turns that broadcast into a dialog that returns to LoginActivity and finishes the screen.
 * Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.ralvoza.babyhey.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;

import org.xutils.ex.DbException;

/**
 * 自定义Activity基类，自定义吐司、dialog、跳转
 *
 */

public class BaseActivity extends Activity
{
    /**
     * createLoadingDialog builds a local dialog of the same name and does not assign this field.
     */
    public Dialog loadingDialog;
    /**
     * Each call to createLoadingDialog overwrites this with the newest dialog's animation.
     */
    private AnimationDrawable anim;// 加载动画
    /**
     * 为0时加载框显示默认提示文字，否则显示传入的文字
     */
    int dialogType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // From KitKat on, the window draws under a translucent status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //强制下线的广播接收
        IntentFilter filter = new IntentFilter("com.ralvoza.perchat");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it; older versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(BaseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(BaseReceiver, filter);
        }
        App.getInstance().setCurrentContext(this);
        /**在app运行时监听IM系统是否有异常*/
        IMForceLogout();
    }

    public Dialog createLoadingDialog(Context context, String str)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.get_data_progressbar, null);
        TextView tv = (TextView) v.findViewById(R.id.tip_tv);
        final ImageView iv = (ImageView) v.findViewById(R.id.progressbar);
        try
        {
            // Inflating the frame drawable can run out of memory; in that case the dialog is still
            // built, only without a running animation.
            iv.setBackgroundResource(R.drawable.drop_down_move_1);
            anim = (AnimationDrawable) iv.getBackground();
            anim.setOneShot(false);
            anim.start();
        }
        catch (OutOfMemoryError oom)
        {
            oom.printStackTrace();
        }


        // dialogType is a field, not a parameter: at its default 0, str is ignored and
        // loading_hint is shown. With dialogType set to 1, passing "Saving" shows "Saving".
        if (dialogType == 0)
        {
            tv.setText(getString(R.string.loading_hint));
        }
        else
        {
            tv.setText(str);
        }

        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
        // Cancelable, so the back key dismisses the dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(v);

        return loadingDialog;

    }

    public void showToast(String content)
    {
        try
        {

            // Any exception while building or showing the toast is only printed, so the caller is
            // never interrupted.
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 网络信号不好的提示
     */
    public void HttpErrorHint()
    {
        // Uses the application context and bypasses showToast, so exceptions here are not caught.
        Toast.makeText(getApplicationContext(),"网络信号不好，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 数据解析错误的提示
     */
    public void PraseDataErrorHint()
    {
        showToast("数据异常，无法解析");
    }

    protected void enterActivity(Intent intent)
    {
        startActivity(intent);
        // overridePendingTransition must come right after startActivity to apply to this
        // transition.
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    protected void enterActivity(Intent intent, int requestCode)
    {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    protected void exitActivity()
    {
        finish();
        // Called after finish so the back animations apply to leaving this screen.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }


    /**
     * 以下为异常信息通知所用广播
     */
    private BroadcastReceiver BaseReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, Intent intent)
        {

            Bundle bu = intent.getExtras();
            // Broadcasts without extras are ignored.
            if (bu == null)
            {
                return;
            }
            String receiverString = bu.getString("receiverString");

            //账号异地登录 或者被下线需要提醒用户，然后退出系统
            if ("accountChange".equals(receiverString))
            {
                // Tool.createDialog receives the codes 1102 and 1103, and the handler treats both
                // the same way: it opens LoginActivity as single-top and finishes this activity.
                // So the user lands on login whichever code arrives.
                Tool.createDialog(getString(R.string.accout_login_other), context, new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        switch (msg.what)
                        {
                            case 1102:
                                Intent intentIM = new Intent(context, LoginActivity.class);
                                intentIM.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intentIM);
                                finish();
                                break;
                            case 1103:
                                Intent cancelIntent = new Intent(context, LoginActivity.class);
                                cancelIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(cancelIntent);
                                finish();
                                break;
                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                }, 1102, 1103);

                //强制下线
            }
            else if ("forceOffLine".equals(receiverString))
            {
                // Same handling as accountChange; only the dialog text differs.
                Tool.createDialog(getString(R.string.force_off_line), context, new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        switch (msg.what)
                        {
                            case 1102:
                                Intent intentIM = new Intent(context, LoginActivity.class);
                                intentIM.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intentIM);
                                finish();
                                break;
                            case 1103:
                                Intent cancelIntent = new Intent(context, LoginActivity.class);
                                cancelIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(cancelIntent);
                                finish();
                                break;
                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                }, 1102, 1103);
            }

        }
    };


    @Override
    protected void onDestroy()
    {
        // Undoes the registration made in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(BaseReceiver);// 注销广播接收
        super.onDestroy();
    }

    /**
     * 在app运行时监听IM系统是否有异常
     */
    private void IMForceLogout()
    {
        // The listener is set on the shared TIMManager instance and refers to this activity
        // through BaseActivity.this.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener()
        {
            @Override
            public void onForceOffline()
            {
                Log.d("base Activity", "receive force offline message");
                // Resets the login flag and clears the saved phone, password, login type, open id
                // and country id, so the stored state reads as logged out.
                Tool.setBooleanShared(BaseActivity.this, "isLogin", false);
                Tool.setStringShared(BaseActivity.this, "phone", "");
                Tool.setStringShared(BaseActivity.this, "password", "");
                Tool.setStringShared(BaseActivity.this, "loginType", "");
                Tool.setStringShared(BaseActivity.this, "openId", "");
                Tool.setStringShared(BaseActivity.this, "countryId", "");
                try
                {
                    // Removes cached user and emoji rows; a database failure is only printed and
                    // the broadcast below is still sent.
                    SqlUtil.db.delete(UserBean.class);
                    SqlUtil.db.delete(EmojItem.class);
                }
                catch (DbException e)
                {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.setAction("com.ralvoza.perchat");
                // Limiting the broadcast to this package matches the non-exported receiver. Each
                // BaseActivity that is still registered receives it.
                intent.setPackage(getPackageName());
                // Sends "accountChange", so the dialog shows the logged-in-elsewhere text rather
                // than force_off_line.
                intent.putExtra("receiverString", "accountChange");
                sendBroadcast(intent);
            }

            @Override
            public void onUserSigExpired()
            {
            }
        });
    }
}
