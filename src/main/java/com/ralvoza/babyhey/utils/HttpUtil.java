/*
 * Network check plus one POST helper on top of xUtils. goRequest shows the optional loading
 * dialog, posts params and turns the callback into handler messages. onFinished dismisses the
 * dialog after any outcome, and the returned Cancelable lets a caller stop the request, which then
 * reports 1102.
 */
package com.ralvoza.babyhey.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** Posts a request and reports to the handler: 1104 with the body as obj, 1102 cancelled, 1105 error. */
public class HttpUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network (null) counts as disconnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Callback.Cancelable goRequest(Context context, final Handler handler, RequestParams params, final Dialog loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response body travels as the message obj; callers read it with
                // msg.obj.toString().
                handler.sendMessage(handler.obtainMessage(1104, result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("HttpUtil", "request failed: " + ex);
                // An error thrown inside onSuccess must not turn a delivered success into a failure.
                if (!isOnCallback) {
                    handler.sendEmptyMessage(1105);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                handler.sendEmptyMessage(1102);
            }

            @Override
            public void onFinished() {
                // The isShowing check skips a dialog the caller has already closed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
