/*
 * Shows a full-screen pager of images built from the semicolon-separated list in the "url" extra,
 * opening at the page given by the "index" extra. Each page is an ImageView filled by Picasso, and
 * blank entries or failed loads show the default icon. Tapping any page closes the activity.
 */
package com.ralvoza.babyhey.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 全屏查看图片，左右滑动切换，点击图片返回
 */
@ContentView(R.layout.activity_image_look_layout)
public class ImageLookActivity extends BaseActivity {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        String url = getIntent().getStringExtra("url");
        List<View> views = new ArrayList<>();
        // A missing or empty extra leaves the view list empty, so the pager gets an adapter with
        // no pages.
        if (!TextUtils.isEmpty(url)) {
            // Empty segments still get a page, so "a;;b" yields three pages and the middle one
            // shows the default icon. String.split drops trailing empty segments, so "a;b;" yields
            // only two pages.
            for (String path : url.split(";")) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (!TextUtils.isEmpty(path)) {
                    Picasso.with(this).load(path).placeholder(R.mipmap.default_ic).error(R.mipmap.default_ic).into(imageView);
                } else {
                    imageView.setImageResource(R.mipmap.default_ic);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitActivity();
                    }
                });
                views.add(imageView);
            }
        }
        viewPager.setAdapter(new ViewPagerAdapter(views, this));
        // The index is applied after the adapter is set. Without the extra, paging starts at the
        // first image.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
