/*
 * ViewPager that never reacts to touch, so only code changes the page, and every setCurrentItem
 * call jumps straight to the page without the smooth-scroll animation.
 */
package com.ralvoza.babyhey.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页ViewPager：不能左右滑动，由底部RadioGroup直接切换页面(无滑动动画)
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent means a drag never turns pages; touches are
        // left to the pages' own children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
