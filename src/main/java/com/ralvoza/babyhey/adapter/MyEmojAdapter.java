/*
 * Lists emoji packs in a ListView, showing each pack's image, name and coin price, with a download
 * button only while no file in Constants.EMOJ_PATH carries the pack's name. getView binds each row
 * through a holder stored as the view's tag, asks isNotDownload whether the pack is on disk, and
 * wires two clicks. The button builds a zip path under the folder, checks it with isInsideFolder
 * and passes it to downloadFile. The row opens EmojDetailActivity with a copied EmojItem.
 * downloadFile shows a blocking progress dialog, saves the zip through xUtils, then unzips it
 * beside itself into a folder named after the pack.
 */
package com.ralvoza.babyhey.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.bean.MyEmojBean;
import com.ralvoza.babyhey.ui.EmojDetailActivity;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.FileUtil;
import com.ralvoza.babyhey.utils.Tool;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyEmojAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced wholesale by setResultList, which does not redraw the list; the caller must call
     * notifyDataSetChanged for new data to show.
     */
    private List<MyEmojBean> resultList;

    public void setResultList(List<MyEmojBean> resultList) {
        this.resultList = resultList;
    }

    public MyEmojAdapter(Context context, List<MyEmojBean> resultList) {
        super();
        this.context = context;
        this.resultList = resultList;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Shared across getView calls: it points at the holder of whichever row was bound last, so it
     * is only meaningful within a single getView call.
     */
    private ListItemView listItemView;
    /**
     * Holds the dialog of the latest download; the download callbacks read this field when they
     * update or dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A fresh row inflates the layout and caches its four views in a holder set as the view's
        // tag; a recycled row reads the holder back instead of calling findViewById again.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.emojshop_listitem, null);
            listItemView.image = (ImageView) convertView
                    .findViewById(R.id.list_image);
            listItemView.name = (TextView) convertView.findViewById(R.id.name);
            listItemView.gold = (TextView) convertView.findViewById(R.id.gold);
            listItemView.buy = (Button) convertView.findViewById(R.id.buy);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        final MyEmojBean emojItem = resultList.get(i);
        listItemView.name.setText(emojItem.getName());
        // The price text is the worth followed by the gold_coin string, so a worth of 20 shows 20
        // with that suffix appended.
        listItemView.gold.setText(emojItem.getWorth()+context.getString(R.string.gold_coin));

        // URLs ending in .gif load as animated GIFs and any other image loads as a still image;
        // the check is case-sensitive, so .GIF takes the still path.
        if (emojItem.getImg().endsWith(".gif")) {
            Glide.with(context).load(emojItem.getImg()).asGif()
                    .into(listItemView.image);
        } else {
            Glide.with(context).load(emojItem.getImg()).into(listItemView.image);
        }
        // The button is set to VISIBLE or GONE on every bind because a recycled row keeps whatever
        // state its previous item left.
        if (isNotDownload(emojItem.getName())) {
            listItemView.buy.setVisibility(View.VISIBLE);
            listItemView.buy.setText(context.getString(R.string.download));
        } else {
            listItemView.buy.setVisibility(View.GONE);
        }

        listItemView.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder is created if missing so the downloaded zip has a directory to be
                // saved into.
                File file = new File(Constants.EMOJ_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String zipPath = Constants.EMOJ_PATH + "/"
                        + emojItem.getName() + ".zip";
                // A pack name that resolves outside the folder, such as one containing ../, makes
                // the click do nothing, with no message shown.
                if (!isInsideFolder(file, new File(zipPath))) {
                    return;
                }
                downloadFile(emojItem.getZipPath(), zipPath);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojItem item = new EmojItem();
                item.setCounts(emojItem.getCount());
                item.setImg(emojItem.getImg());
                item.setName(emojItem.getName());
                item.setZipPath(emojItem.getZipPath());
                item.setWorth(emojItem.getWorth());
                Intent intent = new Intent(context, EmojDetailActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("emoj", item);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Compares canonical paths, which resolve . and .. segments and symbolic links. The separator
     * is appended so that a sibling like /sd/emojX/a.zip does not pass as inside /sd/emoj. If
     * resolving either path throws, the target counts as outside.
     */
    private boolean isInsideFolder(File folder, File target) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }
            return target.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scans the files FileUtil.getFile returns for the folder and reports true only when none has
     * a Tool.getFileName equal to the pack name, stopping at the first match. It runs on every
     * bind, so the folder is read once per row shown.
     */
    private boolean isNotDownload(String name) {
        boolean isNotDownload = true;
        Vector<File> files = FileUtil.getFile(Constants.EMOJ_PATH);
        for (int j = 0; j < files.size(); j++) {
            if (Tool.getFileName(files.get(j)).equals(name)) {
                isNotDownload = false;
                break;
            }
        }
        return isNotDownload;
    }

    private class ListItemView { // 自定义控件集合
        private ImageView image;
        private TextView name;
        private TextView gold;
        private Button buy;
    }

    private void downloadFile(final String url, String path) {
        // The dialog cannot be cancelled by the user, so it covers the screen until onSuccess or
        // onError dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("努力下载中...");
        progressDialog.show();
        final RequestParams requestParams = new RequestParams(url);
        // xUtils writes the response body to this path and passes the saved File to onSuccess.
        requestParams.setSaveFilePath(path);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                progressDialog.dismiss();
                try {
                    // The zip is extracted beside itself into a folder named after the file minus
                    // its last four characters, so /emoj/cat.zip unpacks into /emoj/cat. Only an
                    // IOException from unzipping is reported as a failure here.
                    FileUtil.upZipFile(result, result.getParent()
                            + "/"
                            + result.getName().substring(0,
                                    result.getName().length() - 4));
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT)
                            .show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(context, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT)
                        .show();
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The long byte counts are cast to int because the dialog takes int max and
                // progress values.
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
            }

        });
    }
}
