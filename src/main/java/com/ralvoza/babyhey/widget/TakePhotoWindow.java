/*
 * Full-width, focusable popup with camera, album and cancel buttons. All three go to one listener
 * from the caller, which tells them apart by view id. The class keeps no state and never dismisses
 * itself; the caller has to.
 */
package com.ralvoza.babyhey.widget;

import android.content.Context;
import android.graphics.Color;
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
        super(LayoutInflater.from(context).inflate(R.layout.pop_take_photo, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.camera_btn).setOnClickListener(listener);
        view.findViewById(R.id.photos_btn).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
