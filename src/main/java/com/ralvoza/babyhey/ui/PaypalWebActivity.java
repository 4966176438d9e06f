/*
 * Runs a payment page inside a WebView. initView enables JavaScript, turns off caching, reads the
 * goods fields and a start URL from the intent, and loads that URL. The WebViewClient checks each
 * page start for the return address; when it appears, the query string goes back to the caller as
 * the "result" extra with RESULT_OK and the screen closes. When a page finishes loading, handler1
 * dispatches a synthetic tap into the WebView 200 ms later. getData can instead post the goods
 * fields to the checkout endpoint and load the URL from its reply.
 */
package com.ralvoza.babyhey.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * PayPal支付网页
 */
@ContentView(R.layout.activity_paypal_web)
public class PaypalWebActivity extends BaseActivity {
    private String TAG = "PaypalWebActivity";
    /**
     * 网页
     */
    @ViewInject(R.id.web_view)
    private WebView webView;
    /**
     * 加载地址
     */
    private String url;
    private String goodName;//商品名称
    private String goodId;//商品id
    private String description;//商品说明
    private String quantity;//商品数量
    private String price;//商品价格
    private String totalAmount;//总金额
    /**
     * Set by getData when it starts the checkout request.
     */
    private org.xutils.common.Callback.Cancelable cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new MyChromeClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript runs on loaded pages, and turning off wide viewport and zoom keeps the page
        // at the WebView's own scale.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Created here so that a later getData call has a dialog to pass to HttpUtil.
        loadingDialog = createLoadingDialog(this, null);
        // The goods values arrive as string extras and are used only to build getData's request
        // body; a missing extra stays null.
        goodName = getIntent().getStringExtra("goodName");
        goodId = getIntent().getStringExtra("goodId");
        description = getIntent().getStringExtra("description");
        quantity = getIntent().getStringExtra("quantity");
        price = getIntent().getStringExtra("price");
        totalAmount = getIntent().getStringExtra("totalAmount");
        url = getIntent().getStringExtra("url");
        MyLog.e(TAG, "url===>" + url);
        webView.loadUrl(url);
    }

    /**
     * 请求数据
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // Android's JSONObject.put removes the key when the value is null, so absent
                // extras are left out of the body.
                ob.put("goodName", goodName);
                ob.put("goodId", goodId);
                ob.put("description", description);
                ob.put("quantity", quantity);
                ob.put("price", price);
                ob.put("totalAmount", totalAmount);
                params = Tool.getParams(ob.toString(), this, "http://203.0.113.1/babyhey/paypal/ExpressCheckout");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(this, handler, params, loadingDialog);
        }

    }

    /**
     * Receives the checkout reply; only code 1104 reaches setData, and every message is then
     * passed on to super.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104://请求成功
                    setData(msg.obj.toString());
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }


    };

    /**
     * 赋值
     */
    private void setData(String obj) {
        MyLog.e(TAG, obj);
        BaseBean bean = BaseBean.praseJSONObject(obj);
        if (bean != null) {
            // On ret 1, the data is parsed as JSON and its "url", when present, is loaded in the
            // same WebView; data without that key does nothing. Other ret values toast the server
            // message.
            if (bean.getRet() == 1) {
                try {
                    JSONObject ob = new JSONObject(bean.getData());
                    if (ob.has("url")) {
                        String url = ob.getString("url");
                        MyLog.e(TAG, "url===>" + url);
                        webView.loadUrl(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(bean.getMsg());
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyLog.e(TAG, "url===>" + url);
            // For the return address, the text after the first '?' becomes the result; for
            // example, ".../back?token=A&id=B" gives "token=A&id=B". Without a '?', indexOf
            // returns -1, so the whole URL is returned.
            if (isReturnUrl(url)) {
                String result = url.substring(url.indexOf("?") + 1);
                Intent data = new Intent();
                data.putExtra("result", result);
                setResult(Activity.RESULT_OK, data);
                exitActivity();
            }
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            MyLog.e(TAG, "url===>" + url);
            // The message is queued so the synthetic tap happens 200 ms after the load completes
            // rather than at once.
            if (url.contains(url)) {
                handler1.sendEmptyMessageDelayed(1, 200);
            }
            super.onPageFinished(view, url);

        }
    };

    /**
     * Matches only https URLs whose host equals the fixed return host, ignoring case; the path and
     * query play no part, and null never matches.
     */
    private boolean isReturnUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.baidu.com".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Message 1 taps the WebView at (150, 60) in the view's own coordinates.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setSimulateClick(webView, 150, 60);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Adds nothing, so the WebView gets default WebChromeClient behaviour.
     */
    private class MyChromeClient extends WebChromeClient {
    }

    /**
     * 模拟在x,y处点击
     *
     * @param view 点击的view
     * @param x    view中的x坐标
     * @param y    view中的y坐标
     */
    private void setSimulateClick(View view, float x, float y) {

        // Both events share one timestamp, so the tap has zero duration at the given view-relative
        // point. The events come from MotionEvent's pool and are recycled once dispatched.
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
                MotionEvent.ACTION_DOWN, x, y, 0);
        final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime,
                MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(downEvent);
        view.dispatchTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    /**
     * Back exits without calling setResult, unlike the return-address path.
     */
    @Event(value = {R.id.back_iv, R.id.right_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                exitActivity();
                break;
            case R.id.right_tv://特权
                Intent intent = new Intent(this, TextShowActivity.class);
                intent.putExtra("type", 5);
                enterActivity(intent);
                break;
        }

    }

}
