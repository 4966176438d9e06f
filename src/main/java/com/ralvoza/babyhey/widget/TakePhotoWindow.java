package com.ralvoza.babyhey.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralvoza.babyhey.R;

/**
 * 拍照 / 相册 / 取消
 */
public class TakePhotoWindow extends PopupWindow {

    public TakePhotoWindow(Context context, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_take_photo, null);
        view.findViewById(R.id.camera_btn).setOnClickListener(listener);
        view.findViewById(R.id.photos_btn).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
