/*
 * Shows one album's photos in a pull-to-refresh grid, twelve per request, and lets the user add a
 * photo from the camera or the gallery. Each refresh or load-more sets page and calls getData. The
 * reply goes to handler, setData parses it, and setList appends it to photosList, building the
 * adapter on page 1 and only notifying it on later pages. A picked or captured image lands in the
 * fixed imagepath file, and saveImage compresses it and writes a timestamped copy to headimg.
 * upLoadImage then sends that copy, and handler1 passes a success reply to setData1, which bumps
 * the user's photo count and refreshes the grid. When type is 1, each refresh first puts a
 * placeholder entry with id -1 at the head of the list.
 */
package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.PhotoListAdapter;
import com.ralvoza.babyhey.bean.AlbumBean;
import com.ralvoza.babyhey.bean.AlbumPhotoBean;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.DragBaseBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.pulltorefresh.PullToRefreshLayout;
import com.ralvoza.babyhey.pulltorefresh.pullableview.PullableGridView;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.ImageHelper;
import com.ralvoza.babyhey.utils.ImageUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.TakePhotoWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

@ContentView(R.layout.activity_album_photo_list)
public class AlbumPhotoListActivity extends BaseActivity {

    private static final String TAG = "AlbumPhotoListActivity";

    @ViewInject(R.id.top_title)
    private TextView titleTv;

    /**
     * Album from the "album" intent extra; its name is the title, and its id scopes both the photo
     * query and the upload.
     */
    private AlbumBean albumBean = null;

    @ViewInject(R.id.main_view)
    private View mainView;

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;

    @ViewInject(R.id.gridview)
    private PullableGridView gridView;

    private PhotoListAdapter adapter = null;

    /**
     * List the adapter shows. A refresh clears it, each successful page is appended, and in type 1
     * index 0 holds the id -1 placeholder.
     */
    private List<AlbumPhotoBean> photosList = new ArrayList<AlbumPhotoBean>();

    /**
     * Page sent by the next getData call; it is moved before the request, and handler steps it
     * back on a failed load-more.
     */
    private int page = 1;
    /**
     * Page count from the last successful reply; load-more stops once page reaches it, and its
     * start value of 1 means no load-more runs before the first reply.
     */
    private int totalPage = 1;

    private UserBean userBean = null;

    private Context context = this;

    private Cancelable cancelable;

    /**
     * Intent extra "type"; 1 adds a placeholder cell at the start of the grid, and the value is
     * also handed to the adapter.
     */
    private int type = 0;

    /**
     * Request codes checked in onActivityResult; onClickListener starts PHOTOGRAPH and ALBUMS, and
     * a PHONE_CROP reply carries its own imagePath extra.
     */
    private static final int PHONE_CROP = 13;
    private static final int PHOTOGRAPH = 100;
    private static final int ALBUMS     = 11;

    /**
     * 相机拍照路径
     */
    private String imagepath;
    /**
     * Bitmap路径
     */
    private String headimg;

    /**
     * Bottom popup with camera, gallery and cancel buttons, wired to onClickListener in initView.
     */
    private TakePhotoWindow takePhotoWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        type = getIntent().getIntExtra("type", 0);
        userBean = SqlUtil.getUser();
        // Without a stored user the screen cannot load, so it hands over to LoginActivity and
        // finishes before any view is set up.
        if(userBean == null){
            Intent intent = new Intent(this,LoginActivity.class);
            enterActivity(intent);
            finish();
        } else {
            albumBean = (AlbumBean) getIntent().getSerializableExtra("album");
            titleTv.setText(albumBean.getName());
            takePhotoWindow = new TakePhotoWindow(context, onClickListener);
            // Every camera shot and gallery pick is written to this one fixed file, which
            // saveImage then overwrites with a compressed version.
            imagepath = Constants.IMAGE_PATH + "/currentimage.jpg";

            refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    // A refresh starts over from page 1, so the old items are dropped before the
                    // new reply is appended.
                    if(photosList.size() != 0) {
                        photosList.clear();
                    }
                    if(type == 1){
                        // The placeholder has an empty url and id -1, and it is added before the
                        // reply so it stays first in the grid.
                        AlbumPhotoBean bean = new AlbumPhotoBean();
                        bean.setPhotoUrl("");
                        bean.setId(-1);
                        photosList.add(bean);
                    }
                    page = 1;
                    getData();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                    // With totalPage 3, load-more asks for pages 2 and then 3, and after that it
                    // only reports NO_MORE.
                    if( page < totalPage ){
                        page += 1;
                        getData();
                    } else {
                        // 没有更多数据
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        // Reloading page 1 on every resume also refreshes the grid after returning from the
        // camera, the gallery or another screen.
        refreshLayout.autoRefresh();
        super.onResume();
    }

    /**
     * Asks the server for the current page of the album. With no network it posts 1105 to handler,
     * so the running refresh or load-more ends as a failure.
     */
    private void getData(){
        if(!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(getString(R.string.no_net_hint));
            handler.sendEmptyMessage(1105);
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("page", page);
                // row fixes the page size at 12 photos.
                ob.put("row", 12);
                ob.put("albumId", albumBean.getId());
                params = Tool.getParams(ob.toString(), context,"http://203.0.113.1/babyhey/personal/getAlbumPhoto");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // handler treats reply code 1104 as success and 1102 or 1105 as failure; cancelable
            // keeps the latest request.
            cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1102://取消或失败
                case 1105://取消或失败
                    // page is incremented before the request is sent, so page 1 here means the
                    // reply belongs to a pull-to-refresh and not to a load-more, whose page is
                    // stepped back so the next load-more asks for it again.
                    if (page == 1) { refreshLayout.refreshFinish(PullToRefreshLayout.FAIL); } else { page--; refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);  }
                    break;
                case 1104://成功
                    // The spinner is stopped before the body is parsed, so a reply that cannot be
                    // parsed still ends the animation.
                    if (page == 1) { refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED); } else { refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED); }
                    setData(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Unwraps the reply in two layers: BaseBean, whose ret of 1 means success, and then
     * DragBaseBean, which holds totalPage and the photo list as JSON. Any other ret shows the
     * server's msg instead.
     */
    private void setData(String data) {
        MyLog.e(TAG,data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if( bean != null ){
            if( bean.getRet() == 1 ){
                DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                if( bean1 != null ){
                    // totalPage is taken from every successful page, so load-more always checks
                    // the latest count.
                    totalPage = bean1.getTotalPage();
                    setList( bean1 );
                }else{
                    ToastUtils.showToast(getString(R.string.data_error));
                }
            } else {
                ToastUtils.showToast(bean.getMsg());
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back, R.id.photos_btn})
    private void onBtnClick(View v){
        switch (v.getId()){
            case R.id.top_back:
                exitActivity();
                break;
        }
    }

    /**
     * Parses the JSON list into AlbumPhotoBean objects and appends them. On page 1 it builds a new
     * adapter with an empty view map; on later pages it hands the same list to the existing
     * adapter and notifies it.
     */
    private void setList(DragBaseBean bean1) {
        Gson gson = new Gson();
        List<AlbumPhotoBean> rs = new ArrayList<AlbumPhotoBean>();
        Type listType = new TypeToken<ArrayList<AlbumPhotoBean>>() {}.getType();
        rs = gson.fromJson(bean1.getList(), listType);
        // When parsing gives null, the list keeps its current items, but the adapter below is
        // still rebuilt or notified.
        if( rs != null ){
            photosList.addAll( rs );
        } else {
            ToastUtils.showToast(getString(R.string.data_error));
        }
        if ( page == 1 ) {
            adapter = new PhotoListAdapter(AlbumPhotoListActivity.this, photosList,choosePhotoHandler,type);
            adapter.setHashMap(new HashMap<Integer, View>());
            gridView.setAdapter(adapter);
        } else {
            adapter.photoBeen = photosList;
            adapter.notifyDataSetChanged();
        }
    }

    //选择图片
    private Handler choosePhotoHandler = new Handler() {
        // Handed to PhotoListAdapter; message 1 opens the camera/gallery popup anchored to the
        // bottom of mainView.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://弹出拍照/相册选择窗口
                    takePhotoWindow.showAtLocation(mainView,

                            Gravity.BOTTOM, 0, 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the popup's buttons. The camera is given imagepath as EXTRA_OUTPUT, so it writes the
     * full image there instead of returning it in the result.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.camera_btn:
                    File file=new File(imagepath);
                    Uri imageUri = Uri.fromFile(file);
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, PHOTOGRAPH);
                    takePhotoWindow.dismiss();
                    break;
                case R.id.photos_btn:
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, ALBUMS);
                    takePhotoWindow.dismiss();
                    break;
                case R.id.btn_cancel:
                    takePhotoWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled. A gallery pick is resolved to a file path and copied
        // over imagepath, a camera shot is read straight from imagepath, and each then goes
        // through saveImage.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ALBUMS:
                    try {
                        if (data != null) {
                            MyLog.e(TAG, "here is return data===>" + data.getData());
                            MyLog.e(TAG, "here is get data===>" + Tool.geturi(data, context));
                            Uri selectedImage = Tool.geturi(data, context);
                            // A gallery URI on this path points to a cloud copy with no local
                            // file, so the pick is rejected with a message.
                            if(selectedImage.toString().contains("MIUI/Gallery/cloud")){
                                showToast("请不要选择云照片，本地无法找到图片");
                                return;
                            }
                            String[] filePathColumn = { MediaStore.Images.Media.DATA };
                            Cursor cursor = getContentResolver().query(selectedImage,
                                    filePathColumn, null, null, null);
                            if (cursor != null) {
                                // The query is for a single picked URI, so only the first row's
                                // DATA column, the file path, is read.
                                cursor.moveToFirst();
                                int columnIndex = cursor
                                        .getColumnIndex(filePathColumn[0]);
                                String picturePath = cursor.getString(columnIndex);
                                cursor.close();
                                Tool.CopySdcardFile(picturePath, imagepath);
                                saveImage();
                            }
                        } else {
                            showToast(getString(R.string.can_not_find_photo));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.can_not_find_photo));
                    }
                    break;
                case PHOTOGRAPH:// 拍照
                    // A non-null data means the camera returned a thumbnail instead of writing to
                    // imagepath, and that case is left without action.
                    if (null != data) {
                        // 回传的是缩略图
                    } else {
                        try {
                            // 回传的是原图
                            File f = new File(imagepath);
                            // File.length is 0 both for an empty file and a missing one, so no
                            // upload starts unless the camera actually wrote the image.
                            if (f.length() != 0) {
                                saveImage();
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
                case PHONE_CROP:
                    // This reply names its own image file in the imagePath extra, which replaces
                    // imagepath before saving.
                    imagepath = data.getStringExtra("imagePath");
                    saveImage();

                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /***
     * 压缩并保存图片，然后上传
     */
    private boolean saveImage() {
        // Returns true only when the image could not be decoded; that early return also skips the
        // upload.
        boolean result = false;

        try {
            // Compresses the file in place, with a 200dp by 200dp bound passed to ImageUtil.
            ImageUtil.compressImage(imagepath, imagepath, Tool.dip2px(context,200), Tool.dip2px(context,200));
            Bitmap photo = null ;
            // 文件过大时按正方形缩放读取
            if (Tool.getFileSize(new File(imagepath)) > 204800L) {
                // Files over 204800 bytes (200 KB) are decoded as a square 200dp on a side to
                // limit memory; smaller files are decoded at full size.
                photo = ImageHelper.getBitmapSqureByPath(imagepath,Tool.dip2px(context, 200));
            }
            else{
                photo = BitmapFactory.decodeFile(imagepath);
            }
            if (photo == null) {
                showToast(getString(R.string.the_photo_is_big));
                result = true;
                return result;
            } else {

                MyLog.d(TAG,"the photo size is==>" + photo.getByteCount());
            }
            // 保存图片名称
            String fileName = "";
            try {
                // The copy goes under IMAGE_PATH when external storage exists, or else under the
                // app's private "perchat" directory. It is named by currentTimeMillis, so
                // successive saves get new names.
                if (Tool.ExistSDCard()) {
                    File sdcard = new File(Constants.IMAGE_PATH);
                    if (!sdcard.exists()) {
                        sdcard.mkdirs();
                    }
                    fileName = Constants.IMAGE_PATH + "/"
                            + System.currentTimeMillis() + ".jpg";
                    // upLoadImage reads headimg, so it has to be set here before the upload runs.
                    headimg = fileName;
                } else {
                    File sdcard = new File(getDir("perchat",
                            Context.MODE_PRIVATE) + "/perchat/picture/");
                    if (!sdcard.exists()) {
                        sdcard.mkdirs();
                    }
                    fileName = getDir("perchat", Context.MODE_PRIVATE)
                            + "/perchat/picture/" + System.currentTimeMillis()
                            + ".jpg";
                    headimg = fileName;
                }

                File f = new File(headimg);
                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Quality 100 keeps JPEG loss small; the size is already bounded by the earlier
                // compression and the decode step.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                try {
                    fOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The upload follows the write, and exceptions thrown while writing are only logged by
            // the inner catch, so they do not stop this call.
            upLoadImage();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }



    /**
     * Posts headimg as the "albumPhotos" file part together with the album id, sent as a string,
     * and the user id. The reply goes to handler1, and with no network only a toast is shown.
     */
    private void upLoadImage(){
        if(!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                ob.put("albumId", ""+albumBean.getId());
                ob.put("userId", userBean.getId());
                File file = new File(headimg);
                MyLog.e(TAG, "here is cover path==>" + file.getPath());
                params = Tool.getParams(ob.toString(), context,"http://203.0.113.1/babyhey/personal/addAlbumPhotos");
                params.addBodyParameter("albumPhotos", file);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context, handler1, params, loadingDialog);
        }
    }

    /**
     * Only the success code 1104 is acted on; other codes go straight to super.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104://成功
                    setData1(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the server's msg whatever ret is. On ret 1 it adds one to the stored user's photo
     * count, saves the user to the local db, and reloads the grid from page 1.
     */
    private void setData1(String data) {
        MyLog.e(TAG,data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if( bean != null ){
            ToastUtils.showToast(bean.getMsg());
            if( bean.getRet() == 1 ){
                userBean.setPhotos(userBean.getPhotos() + 1);
                try {
                    SqlUtil.db.saveOrUpdate(userBean);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                refreshLayout.autoRefresh();
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }
}
