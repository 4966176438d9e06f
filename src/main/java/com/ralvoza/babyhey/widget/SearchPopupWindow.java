/*
 * Focusable, full-width popup holding one search field. Taps on the search icon and on cancel go
 * to the caller's listener, which reads the typed query through getSearch.
 */
package com.ralvoza.babyhey.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralvoza.babyhey.R;

/**
 * 搜索弹窗：输入框 + 搜索(search_iv) / 取消(cancel_tv)
 */
public class SearchPopupWindow extends PopupWindow {
    private final EditText searchEt;

    public SearchPopupWindow(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_search, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        searchEt = (EditText) view.findViewById(R.id.pop_search_et);
        view.findViewById(R.id.search_iv).setOnClickListener(listener);
        view.findViewById(R.id.cancel_tv).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public String getSearch() {
        // Trimmed, so input made only of spaces comes back as an empty string.
        return searchEt.getText().toString().trim();
    }
}
