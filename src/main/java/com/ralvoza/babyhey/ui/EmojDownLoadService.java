/*
 * Re-downloads emoji packs that the local database lists but the emoji folder lacks. Each start
 * reads every EmojItem row, collects the names of the files already in the folder, and queues each
 * item that has no file of that name and whose zip path stays inside the folder. The queue is
 * worked through one pack at a time through the shared index. Each finished or failed download
 * moves the index on and starts the next pack, and a successful one is unzipped beside its zip.
 */
package com.ralvoza.babyhey.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.FileUtil;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EmojDownLoadService extends Service {
    /**
     * Filled from the database in onStart. If the query throws, the list keeps its earlier
     * contents, and the check in goInit catches a null result.
     */
    private List<EmojItem> emojItems = new ArrayList<>();
    private List<EmojItem> downloads = new ArrayList<>();
    /**
     * Position in downloads of the pack being fetched; only the download callbacks move it
     * forward.
     */
    private int index = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            emojItems = SqlUtil.db.findAll(EmojItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        goInit();
        super.onStart(intent, startId);
    }

    private void goInit() {
        Vector<File> files = FileUtil.getFile(Constants.EMOJ_PATH);
        String fileNames = "";
        // Joins the folder's file names with commas and no trailing comma, so files a and b give
        // "a,b", which the split below turns back into a list.
        for (int i = 0; i < files.size(); i++) {
            if (i != files.size() - 1) {
                fileNames = fileNames + Tool.getFileName(files.get(i)) + ",";
            } else {
                fileNames = fileNames + Tool.getFileName(files.get(i));
            }
        }


        if (null != emojItems && 0 != emojItems.size()) {
            List<String> names = Arrays.asList(fileNames.split(","));
            for (int i = 0; i < emojItems.size(); i++) {
                // A name that climbs out of the folder fails isInEmojDir and is never queued.
                if (!names.contains(emojItems.get(i).getName())
                        && isInEmojDir(Constants.EMOJ_PATH + "/" + emojItems.get(i).getName() + ".zip")) {
                    downloads.add(emojItems.get(i));
                }
            }
            // Only the first download starts here; the callbacks start each later one, so only one
            // download runs at a time.
            downloadPack();
        }
    }

    /** Downloads the pack at index, while one is left. */
    private void downloadPack() {
        if (index < downloads.size()) {
            downloadFile(downloads.get(index).getZipPath(), Constants.EMOJ_PATH + "/" + downloads.get(index).getName() + ".zip");
        }
    }

    private static boolean isInEmojDir(String path) {
        try {
            String base = new File(Constants.EMOJ_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve .. segments, so a name like ../x falls outside the base. The
            // appended separator stops a sibling such as emoj2 from matching a base of emoj.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadFile(final String url, final String path) {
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
            }

            @Override
            public void onSuccess(File result) {
                try {
                    // Unzips into a folder named after the zip without its four-character .zip
                    // suffix, so cats.zip becomes cats in the same directory. An unzip failure is
                    // only logged and the queue still moves on.
                    FileUtil.upZipFile(result, result.getParent() + "/" + result.getName().substring(0, result.getName().length() - 4));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                index++;
                downloadPack();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // A failed pack is skipped, not retried, so one bad URL cannot stall the rest of
                // the queue.
                index++;
                downloadPack();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }
}
