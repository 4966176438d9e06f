/*
 * Static helpers used across the app: shared preferences in the babyhey file, unit and screen
 * sizes, xUtils request params, confirm dialogs that report through a Handler, display text,
 * sharing, file copying and package checks. The preference setters use commit, which writes
 * synchronously, so a value can be read back right after the call.
 */
package com.ralvoza.babyhey.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.view.AlertDialog;

import org.xutils.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tool {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("babyhey", Context.MODE_PRIVATE);
    }

    public static void setBooleanShared(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void setStringShared(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static String getStringShared(Context context, String key) {
        // A missing key reads as an empty string here and as 0 in getIntShared.
        return sp(context).getString(key, "");
    }

    public static void setIntShared(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static int getIntShared(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getwindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The JSON goes out as body field "json"; a File added later switches the request to multipart. */
    public static RequestParams getParams(String json, Context context, String url) {
        // The override runs on every added value. A File switches the request to multipart, while
        // the json String added below leaves it a plain form body.
        RequestParams params = new RequestParams(url) {
            @Override
            public void addBodyParameter(String name, Object value) {
                if (value instanceof File) {
                    setMultipart(true);
                }
                super.addBodyParameter(name, value);
            }
        };
        params.addBodyParameter("json", json);
        return params;
    }

    /**
     * Each button dismisses the dialog and then sends its what code, so the handler learns the
     * choice after the dialog is gone. This method does not call show.
     */
    public static AlertDialog createDialog(String msg, Context context, final Handler handler, final int okWhat, final int cancelWhat) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.setMessage(msg);
        dialog.setPositiveButton(context.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(okWhat);
            }
        });
        dialog.setNegativeButton(context.getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(cancelWhat);
            }
        });
        return dialog;
    }

    public static void createUpdateDialog(Context context, String title, String msg, Handler handler, int cancelWhat, int okWhat) {
        // cancelWhat comes before okWhat in this signature, the reverse of createDialog.
        createDialog(msg, context, handler, okWhat, cancelWhat).setTitle(title);
    }

    public static void setVip(int grade, ImageView view) {
        // Grades other than 0, 1 and 2 leave the view as it was.
        switch (grade) {
            case 0:
                view.setVisibility(View.GONE);
                break;
            case 1:
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.mipmap.vip_1_ic);
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.mipmap.vip_2_ic);
                break;
        }
    }

    /** ts in epoch seconds (values beyond 1e11 are taken as milliseconds). */
    public static String getTime(Context context, long ts) {
        // Values above 1e11 are divided by 1000, so 200000000000 becomes 200000000, and smaller
        // values pass through as seconds.
        return TimeUtil.getTimeStr(ts > 100000000000L ? ts / 1000 : ts);
    }

    public static String getGender(Context context, int gender) {
        // 2 maps to Male, 1 to Female, and any other value to an empty string.
        return gender == 2 ? "Male" : gender == 1 ? "Female" : "";
    }

    /** Writes the app icon to outPath as the share image. */
    public static void copyBigDataToSD(Context context, String outPath) {
        try {
            // The launcher mipmap is opened as raw bytes and written out unchanged; any failure is
            // only printed.
            InputStream in = context.getResources().openRawResource(R.mipmap.ic_launcher);
            copy(in, new FileOutputStream(outPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShare(Context context, String title, String text, String url, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static String getFileName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is removed, and a leading dot counts as part of the name:
        // photo.tar.gz gives photo.tar, and .nomedia stays .nomedia.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A file:// result becomes the MediaStore content Uri of that file. */
    public static Uri geturi(Intent data, Context context) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[]{uri.getPath()}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The row's _ID is appended to the external images base Uri.
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + cursor.getInt(0));
                }
                cursor.close();
            }
        }
        return uri;
    }

    public static int CopySdcardFile(String from, String to) {
        try {
            copy(new FileInputStream(from), new FileOutputStream(to));
            // Returns 0 on success and -1 on any failure; the exception is only printed.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1, then flushes and closes both streams, so
     * callers pass freshly opened streams and do not reuse them.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.flush();
        in.close();
        out.close();
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    public static boolean ExistSDCard() {
        // Only the mounted, writable state counts; read-only media gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isLetterDigit(String str) {
        // The string must contain at least one letter and one digit, and nothing but ASCII letters
        // and digits: abc123 matches, while abcdef and abc_12 do not.
        return str.matches("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]+$");
    }

    public static String formatDate(long millis, String pattern) {
        // Formats with the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** True when the named package is installed. */
    public static boolean isHaveGooglePlay(Context context, String packageName) {
        try {
            // Works for any package name. Flags 0 requests only basic info, and only
            // NameNotFoundException is taken to mean the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersion(Context context) {
        try {
            // Returns an empty string if the app's own package info can't be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
