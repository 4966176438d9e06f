/*
 * Bottom popup with year, month and day wheels that reports the chosen date as a zero-padded
 * yyyy-MM-dd string. Years run from a hundred years before the current year up to the current
 * year. Each wheel's selection is a 0-based position that onItemSelect and onClick turn into
 * calendar values. Choosing a year or a month rebuilds the day wheel with that month's length, and
 * either button dismisses the popup.
 */
package com.ralvoza.babyhey.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.pickerview.LoopListener;
import com.ralvoza.babyhey.pickerview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 生日选择弹窗：年 / 月 / 日三个滚轮，确定时回调 "yyyy-MM-dd"
 */
public class PopBirthHelper implements View.OnClickListener, LoopListener {
    private final PopupWindow popupWindow;
    private final LoopView yearLv, monthLv, dayLv;
    /**
     * Year shown at wheel position 0; adding the year wheel's position to it gives the real year.
     */
    private final int firstYear;
    private OnClickOkListener listener;

    public interface OnClickOkListener {
        void onClickOk(String birthday);
    }

    public PopBirthHelper(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_birth, null);
        yearLv = (LoopView) view.findViewById(R.id.pop_year_lv);
        monthLv = (LoopView) view.findViewById(R.id.pop_month_lv);
        dayLv = (LoopView) view.findViewById(R.id.pop_day_lv);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        firstYear = thisYear - 100;
        yearLv.setNotLoop();
        yearLv.setArrayList(numbers(firstYear, thisYear));
        // Position 75 preselects firstYear + 75, which is the current year minus 25.
        yearLv.setPosition(75);
        yearLv.setListener(this);
        monthLv.setArrayList(numbers(1, 12));
        monthLv.setListener(this);
        // Starts with 31 days until the first year or month change trims the list. The day wheel
        // has no listener, so picking a day never triggers a rebuild.
        dayLv.setArrayList(numbers(1, 31));
        view.findViewById(R.id.sure_tv).setOnClickListener(this);
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static ArrayList<String> numbers(int from, int to) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    public void setOnClickOkListener(OnClickOkListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** 年或月改变时更新当月天数 */
    @Override
    public void onItemSelect(int item) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based like the wheel positions, so the month position is passed as
        // is. Day 1 keeps set() from rolling into the next month when today's day of the month
        // exceeds the target month's length.
        calendar.set(firstYear + yearLv.getSelectedItem(), monthLv.getSelectedItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps the selected day inside the new month: day 31 (index 30) moved to a 30-day month
        // becomes index 29, which is day 30.
        int day = Math.min(dayLv.getSelectedItem(), days - 1);
        dayLv.setArrayList(numbers(1, days));
        dayLv.setPosition(day);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure_tv && listener != null) {
            // Positions are 0-based, so month and day add 1: year position 75, month 1 and day 4
            // give firstYear + 75 followed by -02-05. Locale.US keeps the digits ASCII.
            listener.onClickOk(String.format(Locale.US, "%04d-%02d-%02d", firstYear + yearLv.getSelectedItem(),
                    monthLv.getSelectedItem() + 1, dayLv.getSelectedItem() + 1));
        }
        // Runs for cancel as well as confirm, and also when no listener is set.
        popupWindow.dismiss();
    }
}
