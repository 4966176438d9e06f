/*
 * Publishes a post of text plus up to four gallery photos for the locally stored user. Photos are
 * picked from the system gallery, resolved to file paths in onActivityResult and shown as
 * thumbnails. getData then sends the JSON fields plus one "images" file part per photo, with the
 * publish button disabled until the handler gets a reply. On a reply with ret 1 it returns result
 * code 101 to the caller and closes.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发布动态：文字 + 最多4张相册图片，成功后setResult(101)
 */
@ContentView(R.layout.activity_publish_fresh_layout)
public class PublishFreshActivity extends BaseActivity {
    private static final String TAG = "PublishFreshActivity";
    /**
     * Request code for the gallery pick. onActivityResult matches on it.
     */
    private static final int ALBUMS = 1;
    @ViewInject(R.id.content_et)
    private EditText contentEt;
    @ViewInject(R.id.image_layout)
    private LinearLayout imageLayout;
    @ViewInject(R.id.add_iv)
    private ImageView addIv;
    @ViewInject(R.id.right_tv)
    private TextView publishTv;

    /**
     * File paths in pick order. Their count enforces the four-photo limit and feeds the empty-post
     * check, and each path becomes one upload part.
     */
    private List<String> photos = new ArrayList<>();
    private UserBean userBean;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        loadingDialog = createLoadingDialog(this, "");
        userBean = SqlUtil.getUser();
        // Without a stored user the screen redirects to login, because getData needs the user's
        // id.
        if (userBean == null) {
            showToast(getString(R.string.unlogin_hint));
            enterActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back, R.id.add_iv, R.id.right_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.add_iv:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ALBUMS);
                break;
            case R.id.right_tv:
                // A post needs either trimmed text or at least one photo. Text alone or photos
                // alone both pass.
                if (TextUtils.isEmpty(contentEt.getText().toString().trim()) && photos.size() == 0) {
                    showToast(getString(R.string.empty_hint));
                } else {
                    getData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or any other request code, is ignored here and passed on to the
        // superclass.
        if (requestCode == ALBUMS && resultCode == RESULT_OK) {
            String path = null;
            try {
                // The URI is turned into a filesystem path through the DATA column. Any exception,
                // a null cursor or an empty cursor leaves path null.
                Uri selectedImage = Tool.geturi(data, context);
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The file must still exist on disk, because it is uploaded later as a File.
            if (path != null && new File(path).exists()) {
                addPhoto(path);
            } else {
                showToast(getString(R.string.can_not_find_photo));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 在添加按钮前加一张缩略图，满4张隐藏添加按钮
     */
    private void addPhoto(String path) {
        photos.add(path);
        int size = Tool.dip2px(context, 70);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(0, 0, Tool.dip2px(context, 5), 0);
        imageView.setLayoutParams(layoutParams);
        Picasso.with(context).load(new File(path)).resize(size, size).centerCrop().into(imageView);
        // The thumbnail is inserted before the last child, so thumbnails keep their pick order
        // ahead of that view. With one child present, the first thumbnail goes to index 0.
        imageLayout.addView(imageView, imageLayout.getChildCount() - 1);
        // Reaching the fourth photo hides the add button, so no fifth pick can be started from it.
        if (photos.size() >= 4) {
            addIv.setVisibility(View.GONE);
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        } else {
            // The button is disabled before sending, so repeated taps cannot start a second
            // upload. The handler re-enables it for messages 1104, 1102 and 1105.
            publishTv.setEnabled(false);
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("userId", userBean.getId());
                // The content is sent untrimmed, even though the emptiness check above used the
                // trimmed text.
                ob.put("content", contentEt.getText().toString());
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/news/publishNews");
                for (String path : photos) {
                    // Every photo goes under the same "images" name, one part per file.
                    params.addBodyParameter("images", new File(path));
                }
                MyLog.d(TAG, ob.toString() + " images:" + photos.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    // Message 1104 carries the response text. Messages 1102 and 1105 only
                    // re-enable the button and show no toast here.
                    publishTv.setEnabled(true);
                    setData(msg.obj.toString());
                    break;
                case 1102:
                case 1105:
                    publishTv.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            // The server message is shown in every case. Only ret 1 also returns result 101 and
            // closes the screen; otherwise the text and photos stay for another try.
            showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                setResult(101);
                exitActivity();
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }
}
