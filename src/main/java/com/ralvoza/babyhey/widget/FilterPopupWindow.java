/*
 * Focusable, full-width popup for filter criteria. One listener from the caller receives taps on
 * confirm, cancel and the country row, and then reads the chosen values back through the getters.
 * Gender travels as a position in GENDER_IDS. Each age comes from a text field and falls back to a
 * default when that field is left empty.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvoza.babyhey.R;

/**
 * 筛选弹窗：国家(country_layout)、性别(0 全部 1 女 2 男)、年龄范围；确定(sure_tv) / 取消(cancel_tv)
 */
public class FilterPopupWindow extends PopupWindow {
    /**
     * Order matters: a button's position here is the gender code that setGender takes and
     * getGender returns.
     */
    private static final int[] GENDER_IDS = {R.id.pop_gender_all, R.id.pop_gender_female, R.id.pop_gender_male};
    private final TextView countryTv;
    private final RadioGroup genderRg;
    private final EditText minAgeEt, maxAgeEt;

    public FilterPopupWindow(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_filter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        countryTv = (TextView) view.findViewById(R.id.pop_country_tv);
        genderRg = (RadioGroup) view.findViewById(R.id.pop_gender_rg);
        minAgeEt = (EditText) view.findViewById(R.id.pop_min_age_et);
        maxAgeEt = (EditText) view.findViewById(R.id.pop_max_age_et);
        view.findViewById(R.id.sure_tv).setOnClickListener(listener);
        view.findViewById(R.id.cancel_tv).setOnClickListener(listener);
        view.findViewById(R.id.country_layout).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setCountry(String country) {
        countryTv.setText(country);
    }

    public void setGender(int gender) {
        // A gender outside 0..2 throws ArrayIndexOutOfBoundsException instead of being ignored.
        genderRg.check(GENDER_IDS[gender]);
    }

    public int getGender() {
        for (int i = 0; i < GENDER_IDS.length; i++) {
            if (GENDER_IDS[i] == genderRg.getCheckedRadioButtonId()) {
                return i;
            }
        }
        // When no button is checked, getCheckedRadioButtonId returns -1, matches nothing, and the
        // result falls back to 0.
        return 0;
    }

    public void setMinAge(int age) {
        minAgeEt.setText(String.valueOf(age));
    }

    public void setMaxAge(int age) {
        maxAgeEt.setText(String.valueOf(age));
    }

    /**
     * An empty minimum field reads as 18 and an empty maximum field as 55, through age().
     */
    public int getMinAge() {
        return age(minAgeEt, 18);
    }

    public int getMaxAge() {
        return age(maxAgeEt, 55);
    }

    // 输入为空时取默认值
    private static int age(EditText et, int def) {
        String s = et.getText().toString().trim();
        // Whitespace-only input counts as empty after trim, but text that is not a whole number,
        // such as "2a", makes parseInt throw NumberFormatException.
        return s.length() == 0 ? def : Integer.parseInt(s);
    }
}
