/*
 * Full-width confirmation popup with a message, a confirm button and a cancel button, both handled
 * by the caller's listener. It keeps the confirm button so that setDelete can relabel it after
 * construction.
 */
package com.ralvoza.babyhey.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvoza.babyhey.R;

/**
 * 底部确认弹窗：提示文字 + 确定(delete_tv) / 取消(cancel_tv)，点击交给调用者的监听器
 */
public class ToastPopupWindow extends PopupWindow {
    private final TextView deleteTv;

    public ToastPopupWindow(Context context, String message, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_toast, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        // A null message leaves the layout's own text in place.
        if (message != null) {
            ((TextView) view.findViewById(R.id.pop_message_tv)).setText(message);
        }
        deleteTv = (TextView) view.findViewById(R.id.delete_tv);
        deleteTv.setOnClickListener(listener);
        view.findViewById(R.id.cancel_tv).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setDelete(String text) {
        deleteTv.setText(text);
    }
}
