/*
 * Pages a fixed list of Fragments inside a ViewPager. The constructor registers the object with
 * the pager as its adapter and as a page-change listener, so creating it is enough to show the
 * pages. instantiateItem adds a Fragment to the pager's container through the FragmentManager on
 * first use. destroyItem only takes its view out of the container. Page selections are passed on
 * to an optional OnExtraPageChangeListener.
 */
package com.ralvoza.babyhey.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 主页 Fragment 的 ViewPager 适配器：构造时设置给 ViewPager 并监听页面切换。
 * Fragment 添加到 ViewPager 后一直保留。
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private final FragmentManager fragmentManager;
    private final ViewPager viewPager;
    private final List<Fragment> fragments;
    private OnExtraPageChangeListener onExtraPageChangeListener;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        this.fragments = fragments;
        // With the limit equal to the page count, every page stays within range of the current
        // one, so the pager keeps all pages instead of destroying them while the user swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
        this.onExtraPageChangeListener = listener;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the Fragment, and its page view is the
        // Fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        // Adding an already-added Fragment throws, so the transaction runs only once per Fragment.
        // commitNow attaches the view synchronously, before the pager checks it. The
        // AllowingStateLoss variant does not throw after state has been saved.
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view leaves the container; the Fragment itself stays in the FragmentManager.
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The listener is optional; selections made before it is set are dropped.
        if (onExtraPageChangeListener != null) {
            onExtraPageChangeListener.onExtraPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Subclass this and override onExtraPageSelected; the default body does nothing.
     */
    public static class OnExtraPageChangeListener {
        public void onExtraPageSelected(int position) {
        }
    }
}
