/*
 * Shows the emoji pack shop as a paged pull-to-refresh list and lets the user buy a pack with gold
 * coins, then download it. List pages are requested with the user id and page number, and their
 * replies return through handler. handler also takes pack clicks and opens a confirm, recharge or
 * detail screen. A purchase returns through handler1. On success it stores the new coin balance
 * and the pack locally, reloads page one, and fetches and unzips the pack unless fileNames, the
 * cached folder listing, already holds it.
 */
package com.ralvoza.babyhey.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.EmojShopAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.EmojBean;
import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableListView;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.FileUtil;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_emoj_package)
public class EmojPackageActivity extends BaseActivity {

    private static final String TAG = "EmojPackageActivity";
    @ViewInject(R.id.top_back)
    private ImageView mBack;
    @ViewInject(R.id.listview)
    private PullableListView mListView;
    private EmojShopAdapter mEmojShopAdapter;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    /**
     * Page last requested. Load-more raises it before the request, and the failure branch of
     * handler takes it back.
     */
    private int page = 1;
    /**
     * Page count from the latest list reply; it caps load-more.
     */
    private int totalPage = 1;
    private ArrayList<EmojItem> emojs = new ArrayList<>();
    private UserBean userBean;


    @ViewInject(R.id.main)
    private View mainView;
    private Context context = this;
    @ViewInject(R.id.left_tv)
    private TextView myEmojTv;

    /**
     * Comma-joined names of the files in the emoji folder, rebuilt by initFile. A purchase
     * downloads only packs whose name is absent here.
     */
    private String fileNames = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        userBean = SqlUtil.getUser();
        // Without a stored user there is no userId to send, so the screen goes to login and
        // returns before any adapter, listener or request is set up.
        if (null == userBean) {
            showToast(getString(R.string.unlogin_hint));
            Intent intent = new Intent(this, LoginActivity.class);
            enterActivity(intent);
            finish();
            return;
        }
        mEmojShopAdapter = new EmojShopAdapter(this, new ArrayList<EmojItem>(), handler);
        // Grade 2 is also the level at which isFree lets free-flagged packs cost nothing.
        mEmojShopAdapter.setCrown(userBean.getGrade() == 2);
        mListView.setAdapter(mEmojShopAdapter);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                page = 1;
                getEmoj(page);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // With page 3 of 3 loaded, load-more reports NO_MORE and sends no request.
                if (page < totalPage) {
                    page++;
                    getEmoj(page);
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
                }
            }
        });

        refreshLayout.autoRefresh();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        myEmojTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MyEmojActivity.class);
                enterActivity(intent);
            }
        });
        initFile();

    }


    private void initFile() {
        // Cleared first, or a rebuild after a download would append the listing to the old one.
        if (!TextUtils.isEmpty(fileNames)) {
            fileNames = "";
        }
        Vector<File> files = FileUtil.getFile(Constants.EMOJ_PATH);
        for (int i = 0; i < files.size(); i++) {
            if (i != files.size() - 1) {
                fileNames = fileNames + Tool.getFileName(files.get(i)) + ",";
            } else {
                fileNames = fileNames + Tool.getFileName(files.get(i));
            }
        }
    }

    /**
     * 请求表情商城列表
     *
     * @param page
     */
    private void getEmoj(int page) {
        if (!HttpUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.no_net_hint));
            // 1105 takes the same path in handler as a failed request, so the refresh indicator
            // stops and page is rolled back.
            handler.sendEmptyMessage(1105);
            return;
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("userId", userBean.getId());
                ob.put("page", page);
                params = Tool.getParams(ob.toString(), this, "http://203.0.113.1/babyhey/vip/getMemes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // handler reads 1104 as a reply with the body in msg.obj, and 1102 or 1105 as failure.
            HttpUtil.goRequest(this, handler, params, loadingDialog);
        }
    }

    /**
     * Pack from the latest click message (1 or 2). buyEmoj, isFree and setData1 all read it, so a
     * purchase acts on the most recent click.
     */
    private EmojItem emojItem;
    private ToastPopupWindow toastPopupWindow = null;
    /**
     * Confirm popup for a purchase; its sure button starts buyEmoj.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    buyEmoj();
                    break;
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Popup for too few coins; its sure button opens the recharge screen instead of buying.
     */
    private View.OnClickListener onClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    Intent intent = new Intent(EmojPackageActivity.this, GoldRechargeActivity.class);
                    enterActivity(intent);
                    break;
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1102:
                case 1105:
                    if (page == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        // Undoes the raise from onLoadMore. If page 2 becomes 3 and the request
                        // fails, page goes back to 2, so the next load-more asks for page 3 again.
                        page--;
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                    break;
                case 1104:
                    if (page == 1) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    setData(msg.obj.toString());
                    break;
                case 1:
                    emojItem = (EmojItem) msg.obj;
                    // A pack priced at or above the balance needs a recharge unless it is free for
                    // this user, so worth 10 with 10 coins shows the recharge prompt.
                    if (emojItem.getWorth() >= userBean.getGoldCoin() && !isFree()) {
                        toastPopupWindow = new ToastPopupWindow(context, getString(R.string.gold_coin_less), onClickListener1);
                        toastPopupWindow.setDelete(getString(R.string.sure));
                        toastPopupWindow.showAtLocation(mainView,
                                Gravity.BOTTOM, 0, 0);
                    } else {
                        toastPopupWindow = new ToastPopupWindow(context, getString(
                                R.string.buy_emoj_hint,isFree()?0:emojItem.getWorth() + ""), onClickListener);
                        toastPopupWindow.setDelete(getString(R.string.sure));
                        toastPopupWindow.showAtLocation(mainView,
                                Gravity.BOTTOM, 0, 0);
                    }
                    break;
                case 2:
                    emojItem = (EmojItem) msg.obj;
                    Intent intent = new Intent(context, EmojDetailActivity.class);
                    intent.putExtra("emoj", emojItem);
                    // Request code 101 is matched in onActivityResult, which refreshes the list
                    // when the detail screen returns RESULT_OK.
                    startActivityForResult(intent, 101);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 处理表情列表
     *
     * @param str
     */
    private void setData(String str) {
        MyLog.e(TAG, str);
        BaseBean bean = BaseBean.praseJSONObject(str);
        if (null != bean) {
            // A reply with ret other than 1 changes nothing and shows no message.
            if (bean.getRet() == 1) {
                Gson gson = new Gson();
                EmojBean emjBean = gson.fromJson(bean.getData(), EmojBean.class);
                // totalPage is updated from every reply, so the load-more bound follows the
                // server.
                totalPage = emjBean.getPage();
                // Page 1 replaces the list and later pages append to it; the adapter is then given
                // the whole list.
                if (page == 1) {
                    emojs = emjBean.getResultList();
                } else {
                    emojs.addAll(emjBean.getResultList());
                }
                mEmojShopAdapter.setResultList(emojs);
                mEmojShopAdapter.notifyDataSetChanged();
            }
        } else {
            showToast(getString(R.string.request_fail));
        }

    }

    private void buyEmoj() {
        // The dialog is created even when the network check below fails and returns.
        loadingDialog = createLoadingDialog(context, "");
        if (!HttpUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.no_net_hint));
            return;
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("userId", userBean.getId());
                ob.put("memeId", emojItem.getId());
                // Sends 0 for a pack that isFree makes free, matching the price shown in the
                // confirm popup.
                ob.put("worth", isFree() ? 0 : emojItem.getWorth());
                params = Tool.getParams(ob.toString(), this, "http://203.0.113.1/babyhey/vip/buyMeme");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply goes to handler1, so handler never takes a purchase reply for a list page.
            HttpUtil.goRequest(this, handler1, params, loadingDialog);
        }
    }

    private boolean isFree() {
        boolean isFree = false;
        // Both conditions must hold: a free-flagged pack still costs coins for a user whose grade
        // is not 2.
        if (emojItem.getIsFree() == 1 && userBean.getGrade() == 2) {
            isFree = true;
        }
        return isFree;
    }

    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only 1104 is handled, so other results of the purchase request show nothing
                // here.
                case 1104:
                    setData1(msg.obj.toString());
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void setData1(String str) {
        MyLog.e(TAG, str);
        BaseBean bean = BaseBean.praseJSONObject(str);
        if (null != bean) {
            showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                try {
                    JSONObject ob = new JSONObject(bean.getData());
                    // count becomes the new coin balance. Saving the pack to the local database
                    // also puts it among the rows the background download service reads.
                    if (ob.has("count")) {
                        int goldCoin = ob.getInt("count");
                        userBean.setGoldCoin(goldCoin);
                        SqlUtil.db.saveOrUpdate(userBean);
                        SqlUtil.db.saveOrUpdate(emojItem);
                        // Reloads from page 1 so the list reflects the purchase.
                        page = 1;
                        getEmoj(page);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The download check runs whenever ret is 1, even if count was missing or the data
                // failed to parse.
                String zipFilePath = Constants.EMOJ_PATH + "/" + emojItem.getName() + ".zip";
                // Same guard as the background service: it skips packs already in the folder and
                // paths that leave it.
                if (!Arrays.asList(fileNames.split(",")).contains(emojItem.getName()) && isInEmojDir(zipFilePath)) {
                    downloadFile(emojItem.getZipPath(), zipFilePath);
                }
            } else {
                showToast(bean.getMsg());
            }
        } else {
            showToast(getString(R.string.request_fail));
        }

    }

    private ProgressDialog progressDialog;

    private static boolean isInEmojDir(String path) {
        try {
            String base = new File(Constants.EMOJ_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve .. segments, and the trailing separator stops a sibling
            // folder that shares the base's prefix from passing.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadFile(String url, final String path) {
        progressDialog = new ProgressDialog(context);
        // Not cancellable, so the dialog closes only from onSuccess or onError.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("努力下载中...");
        progressDialog.show();
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(path);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is counted in the bytes the download reports, cast to int.
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
            }

            @Override
            public void onSuccess(File result) {
                Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                try {
                    // Unzips into a folder named after the zip without .zip, so cats.zip becomes
                    // cats in the same directory; an unzip failure is only logged.
                    FileUtil.upZipFile(result, result.getParent() + "/" + result.getName().substring(0, result.getName().length() - 4));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Rebuilding fileNames keeps a second purchase of this pack from downloading it
                // again.
                initFile();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(context, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                // On failure nothing is retried and fileNames is unchanged, so buying again will
                // try the download again.
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            refreshLayout.autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
