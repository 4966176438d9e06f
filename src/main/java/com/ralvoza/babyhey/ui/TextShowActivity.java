/*
 * Shows a static text page chosen by the type extra, putting the same string resource into both
 * the toolbar title and the page title, with the matching body text below.
 */
package com.ralvoza.babyhey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvoza.babyhey.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_text_show)
public class TextShowActivity extends BaseActivity {
    @ViewInject(R.id.top_title)
    private TextView titleTv1;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.text_view)
    private TextView contentTv;

    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Types 2 to 5 pick terms of use, privacy policy, common questions or privileges. Type 1
        // (the default) and any other value set no text, so the layout's own text stays.
        type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            titleTv.setText(getString(R.string.use_terms));
            titleTv1.setText(getString(R.string.use_terms));
            contentTv.setText(getString(R.string.use_terms_content));
        } else if (type == 3) {
            titleTv.setText(getString(R.string.privacy_policy));
            titleTv1.setText(getString(R.string.privacy_policy));
            contentTv.setText(getString(R.string.privacy_policy_content));
        } else if (type == 4) {
            titleTv.setText(getString(R.string.normal_question));
            titleTv1.setText(getString(R.string.normal_question));
            contentTv.setText(getString(R.string.normal_question_content));
        } else if (type == 5) {
            titleTv.setText(getString(R.string.privilege));
            titleTv1.setText(getString(R.string.privilege));
            contentTv.setText(getString(R.string.privilege_content));
        }
    }

    /**
     * Only the back arrow is bound, and it leaves through exitActivity.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.top_back})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
        }
    }
}
