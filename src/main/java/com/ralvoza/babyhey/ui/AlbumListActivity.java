/*
 * Shows a user's albums in a grid and, in editable mode, lets the owner add and delete them. The
 * user id and mode come from intent extras. onResume rebuilds the adapter and fetches the list
 * each time the screen comes to the front. Deletion is a chain: the adapter sends message 1 with
 * an album id to deleteHandler, a popup asks for confirmation, goDelete posts the id, and a
 * successful reply refetches the list. Returning from AddAlbumActivity with result 101 also
 * refetches.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.AlbumAdapter;
import com.ralvoza.babyhey.bean.AlbumBean;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_photo_album_list)
public class AlbumListActivity extends BaseActivity {
    private static final String TAG = "AlbumListActivity";

    @ViewInject(R.id.gridview)
    private GridView gridView;
    @ViewInject(R.id.top_right_iv)
    private ImageView rightIv;
    @ViewInject(R.id.top_back)
    private ImageView backIv;

    private Context context = this;
    private Cancelable cancelable;
    private boolean isEdit = false;
    private List<AlbumBean> albumBeen = new ArrayList<>();
    private AlbumAdapter adapter;
    private int type = 0;//0.默认，1可编辑
    /**
     * This is -1 when the intent has no userId extra; initView then shows an error instead of
     * requesting.
     */
    private int userId;
    /**
     * Holds the album id between the adapter's message and the confirmation click that sends it.
     */
    private int deleteId;
    private UserBean userBean;
    private ToastPopupWindow toastPopupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Both extras are read only here, so the mode and user stay fixed for the life of the
        // activity.
        type = getIntent().getIntExtra("type", 0);
        userId = getIntent().getIntExtra("userId", -1);

    }

    @Override
    protected void onResume() {
        // Running initView on every resume means the list is fetched again and a new popup and
        // adapter are created each time the screen returns.
        initView();
        super.onResume();
    }

    private void initView() {

        // The add button is shown only in editable mode; type is also handed to AlbumAdapter.
        if (type == 1) {
            rightIv.setVisibility(View.VISIBLE);
        } else {
            rightIv.setVisibility(View.GONE);
        }
        // The popup's clicks go to onClickListener below, which handles the cancel and delete
        // choices.
        toastPopupWindow = new ToastPopupWindow(context, null, onClickListener);

        // 设置适配器
        adapter = new AlbumAdapter(this, albumBeen, deleteHandler, type);
        gridView.setAdapter(adapter);

        if (userId != -1) {
            getData();
        } else {
            showToast(getString(R.string.error_userid));
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back, R.id.top_right_iv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;

            case R.id.top_right_iv:
                Intent intent = new Intent(context, AddAlbumActivity.class);
                // Request code 1 pairs with the check in onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("userId", userId);
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/personal/getUserAlbums");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply goes to handler and from there to setData.
            cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:// 成功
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
            // With ret 1 the data is turned into the list; otherwise the server's message is
            // shown.
            if (bean.getRet() == 1) {
                setList(bean);
            } else {
                ToastUtils.showToast(bean.getMsg());
            }

        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    private void setList(BaseBean bean) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<AlbumBean> at run
        // time, so Gson can build AlbumBean elements.
        Type listType = new TypeToken<ArrayList<AlbumBean>>() {
        }.getType();
        List<AlbumBean> rs = gson.fromJson(bean.getData(), listType);
        // A null parse result shows data_error and leaves the current grid unchanged.
        if (rs != null) {
            if (albumBeen.size() != 0) {
                albumBeen.clear();
            }
            // The field is pointed at the new list, and a new adapter is built over it rather than
            // the existing one being notified.
            albumBeen = rs;
            adapter = new AlbumAdapter(this, albumBeen, deleteHandler, type);
            gridView.setAdapter(adapter);
        } else {
            ToastUtils.showToast(getString(R.string.data_error));
        }
    }


    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj must hold an Integer album id, or this cast throws. The id is stored
                    // for goDelete, and the confirmation popup opens at the bottom of the grid.
                    deleteId = (Integer) msg.obj;
                    toastPopupWindow.showAtLocation(gridView, Gravity.BOTTOM, 0, 0);
                    break;
            }


            super.handleMessage(msg);
        }
    };


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;
                // The popup is dismissed first, then goDelete sends the id saved by deleteHandler.
                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    goDelete();
                    break;
            }
        }
    };


    private void goDelete() {
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // The id is sent as a string under "ids"; for example, album 42 is sent as "42".
                ob.put("ids", deleteId + "");
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/personal/deleteAlbums");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Delete replies go to handler1, not handler, so they are parsed by setData1 instead
            // of being read as a list.
            cancelable = HttpUtil.goRequest(context, handler1, params, loadingDialog);
        }
    }


    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:// 成功
                    setData1(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setData1(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            ToastUtils.showToast(bean.getMsg());
            // After a successful delete, the whole list is fetched again rather than one item
            // being removed locally.
            if (bean.getRet() == 1) {
                getData();
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This refetch runs only when AddAlbumActivity, started with request code 1, reports
        // success with result 101.
        if (requestCode == 1 && resultCode == 101) {
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
