/*
 * Runs the first-launch guide: four pages in a ViewPager with a row of dot indicators, plus a
 * title and text that follow the selected page. The skip button on pages 0–2 and the enter button
 * on the last page both set isFirstIn to false in first_pref. After a 100 ms delay, handler sets
 * the isOpen flag through Tool and opens MainActivity if a user is stored locally, or
 * LoginActivity if not. The activity adds itself to ActivityStackControlUtil on create and removes
 * itself on destroy.
 */
package com.ralvoza.babyhey.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.ViewPagerAdapter;
import com.ralvoza.babyhey.utils.ActivityStackControlUtil;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用引导界面
 */
public class AppGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    private Button goHomeBtn,jumpBtn;
    private static final String TAG = "GuideActivity";


    private TextView titleTv,contentTv;

    /**
     * One dot per guide page, taken from the children of the ll layout; a disabled dot marks the
     * current page.
     */
    private ImageView[] dots ;
    private int currentIndex;

    private Handler mHandler = new Handler();

    /**
     * Becomes non-null once the move to the next screen is scheduled, so repeated taps post it
     * only once.
     */
    Runnable mStart = null;

    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    private boolean isLast = false;

    private int state = -1;

    private boolean isCan = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guide);
        ActivityStackControlUtil.add(this);
        initViews();
        initDots();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
    }
    private void initViews() {
        goHomeBtn = (Button) findViewById(R.id.go_home_btn) ;
        jumpBtn = (Button) findViewById(R.id.jump_btn);
        titleTv = (TextView) findViewById(R.id.title_tv) ;
        contentTv = (TextView) findViewById(R.id.content_tv) ;
        titleTv.setText(getString(R.string.app_guide_title_1));
        contentTv.setText(getString(R.string.app_guide_content_1));
        goHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown makes a tap count only while the button is actually on screen.
                if (goHomeBtn.isShown()){
                    setGuided();
                    passInto();
                }
            }
        });
        jumpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpBtn.isShown()){
                    setGuided();
                    passInto();
                }
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);

        // The number of pages added here sizes the dot array, so ll needs at least that many
        // children.
        views = new ArrayList<View>();

        // 初始化引导图片列表
        views.add(inflater.inflate(R.layout.guide1_layout, null));
        views.add(inflater.inflate(R.layout.guide2_layout, null));
        views.add(inflater.inflate(R.layout.guide3_layout, null));
        views.add(inflater.inflate(R.layout.guide4_layout, null));

        // 初始化Adapter
        vpAdapter = new ViewPagerAdapter(views, this);
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);


    }


    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[views.size()];

        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            // getChildAt returns null past the last child, so a missing dot would fail at
            // setEnabled.
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);// 都设为未选中
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);// 设为选中状态
    }

    /**
     * 设置当前的引导页
     */
    private void setCurrentDot(int position) {
        // Ignores positions outside 0..size-1 and the page already shown. For example, moving from
        // 1 to 3 re-enables dot 1, disables dot 3, shows the fourth title and text, hides skip and
        // shows enter.
        if (position < 0 || position > views.size() - 1
                || currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
        switch (currentIndex) {
            case 0:
                titleTv.setText(getString(R.string.app_guide_title_1));
                contentTv.setText(getString(R.string.app_guide_content_1));
                break;
            case 1:
                titleTv.setText(getString(R.string.app_guide_title_2));
                contentTv.setText(getString(R.string.app_guide_content_2));
                break;
            case 2:
                titleTv.setText(getString(R.string.app_guide_title_3));
                contentTv.setText(getString(R.string.app_guide_content_3));
                break;
            case 3:
                titleTv.setText(getString(R.string.app_guide_title_4));
                contentTv.setText(getString(R.string.app_guide_content_4));
                break;
        }
        // Index 3 is the last of the four pages, where enter replaces skip.
        if (currentIndex != 3){
            jumpBtn.setVisibility(View.VISIBLE);
            goHomeBtn.setVisibility(View.GONE);
        } else{
            jumpBtn.setVisibility(View.GONE);
            goHomeBtn.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPageScrollStateChanged(int scrollState) {
        state = scrollState;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        // Shows enter only on the adapter's last page; setCurrentDot then sets both buttons again
        // for the new page.
        if( vp != null ){
            int child = vp.getAdapter().getCount();
            if( position == child - 1 ){
                goHomeBtn.setVisibility(View.VISIBLE);
            }else{
                goHomeBtn.setVisibility(View.GONE);
            }
        }
        setCurrentDot(position);
    }

    private void passInto() {
        if (mStart != null) {
            return;
        }
        // Posts message 202 to handler after 100 ms, and handler then opens the next screen.
        mStart = new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(
                        202);
                msg.sendToTarget();
            }
        };
        handler.postDelayed(mStart, 100);
    }

    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = null;
            switch (msg.what) {
                case 202:

                    /**第一次进入程序*/
                    Tool.setBooleanShared(getApplicationContext(), "isOpen", true);

                    intent = new Intent();
                    // A locally stored user skips the login screen; for login, CLEAR_TOP removes
                    // any activities above an existing LoginActivity in the task.
                    if (SqlUtil.getUser() != null) {
                        intent.setClass(AppGuideActivity.this, MainActivity.class);
                    } else {
                        intent.setClass(AppGuideActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                    AppGuideActivity.this.finish();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * commit writes synchronously, so the flag is stored before the next screen opens.
     */
    private void setGuided() {
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        //存入数据
        editor.putBoolean("isFirstIn", false);
        //提交修改
        editor.commit();
    }

    @Override
    public void enterActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }
}
