/*
 * About screen that puts the value from Tool.getVersion into the about_us_version string and
 * closes through exitActivity when back is tapped.
 */
package com.ralvoza.babyhey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.utils.Tool;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于我们：应用名称和版本号
 */
@ContentView(R.layout.activity_about_us_layout)
public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.version_tv)
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills versionTv and wires onBtnClick, so it must run before versionTv is used
        // on the next line.
        x.view().inject(this);
        versionTv.setText(getString(R.string.about_us_version, Tool.getVersion(this)));
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
        }
    }
}
