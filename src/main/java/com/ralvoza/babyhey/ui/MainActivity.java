package com.ralvoza.babyhey.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendGenderType;
import com.tencent.TIMFriendshipManager;
import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.FragmentViewPagerAdapter;
import com.ralvoza.babyhey.bean.PhotoList;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.fragment.EncounterFragment;
import com.ralvoza.babyhey.fragment.FreshFragment;
import com.ralvoza.babyhey.fragment.MainMineFragment;
import com.ralvoza.babyhey.fragment.RecommendFragment;
import com.ralvoza.babyhey.model.Conversation;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.view.CustomViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//main主界面
@ContentView(R.layout.activity_main_layout)
public class MainActivity extends FragmentActivity {
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    private static final String TAG = "MainActivity";
    private Context context = this;
    public List<Fragment> fragments = new ArrayList<>();
    @ViewInject(R.id.viewPager)
    private CustomViewPager viewPager;
    public FragmentViewPagerAdapter adapter = null;
    private Integer oldCheck = 0;
    private App app;
    private UserBean userBean;
    private int type = 0;
    private List<Conversation> conversationList = new LinkedList<>();
    @ViewInject(R.id.new_message_num)
    private TextView mNewMessageNum;
    private Handler numhander;
    private List<PhotoList> photoList;
    private org.xutils.common.Callback.Cancelable cancelable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        //注册广播
        IntentFilter filter = new IntentFilter("com.ralvoza.perchat");
        registerReceiver(BaseReceiver, filter);
        app = App.getInstance();
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            //跳到登录页
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        oldCheck = Tool.getIntShared(this, "mainRadio");
        MyLog.e(TAG, "here is oldCheck===>" + oldCheck);
        radioGroup.check(radioGroup.getChildAt(oldCheck).getId());
        adapter.getViewPager().setCurrentItem(oldCheck);
        super.onResume();
    }

    private void initView() {
        //初始化Fragment
        fragments.add(new RecommendFragment());
        fragments.add(new EncounterFragment());
        fragments.add(new FreshFragment());
        fragments.add(new MainMineFragment());
        adapter = new FragmentViewPagerAdapter(super.getSupportFragmentManager(), viewPager, fragments);
        adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int i) {
                radioGroup.check(radioGroup.getChildAt(i).getId());
            }
        });
        // 设置默认主页
        radioGroup.check(radioGroup.getChildAt(0).getId());
    }

    //OnClick事件
    @Event(value = {R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4},
            type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_1:
                MyLog.e(TAG, "main_radio_1");
                adapter.getViewPager().setCurrentItem(0);
                oldCheck = 0;
                break;
            case R.id.rb_2:
                adapter.getViewPager().setCurrentItem(1);
                oldCheck = 1;
                break;
            case R.id.rb_3:
                MyLog.e(TAG, "main_radio_3");
                adapter.getViewPager().setCurrentItem(2);
                oldCheck = 2;
                break;
            case R.id.rb_4:
                MyLog.e(TAG, "main_radio_4");
                adapter.getViewPager().setCurrentItem(3);
                oldCheck = 3;
                break;
            default:
                break;
        }
        Tool.setIntShared(context, "mainRadio", oldCheck);
    }

    private void goSetting() {
        TIMFriendshipManager.getInstance().setGender(getGender(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "setGender failed: " + s + " desc");
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "setGender onSuccess: ");
            }
        });
        TIMFriendshipManager.getInstance().setBirthday(userBean.getAge(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "setBirthday failed: " + s + " desc");
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "setBirthday onSuccess: ");
            }
        });
    }

    private TIMFriendGenderType getGender() {
        if (userBean.getGender() == 1) {
            return TIMFriendGenderType.Female;
        } else {
            return TIMFriendGenderType.Male;
        }
    }

    public void setMsgUnread(long num) {
        if (num <= 0) {
            mNewMessageNum.setVisibility(View.INVISIBLE);
        } else {
            mNewMessageNum.setVisibility(View.VISIBLE);
            String display = String.valueOf(num);
            if (num < 10) {
                mNewMessageNum.setBackground(getResources().getDrawable(R.drawable.point1));
            } else {
                mNewMessageNum.setBackground(getResources().getDrawable(R.drawable.point2));
                if (num > 99) {
                    display = getContext().getResources().getString(R.string.time_more);
                }
            }
            mNewMessageNum.setText(display);
        }
    }

    public Context getContext() {
        return this.context;
    }

    public void setRadioGroupChick(int check) {
        adapter.getViewPager().setCurrentItem(check);
        radioGroup.check(radioGroup.getChildAt(check).getId());
    }

    //注册一个广播接收器
    private BroadcastReceiver BaseReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            //注意设置String和设置广播的类型保持一致
            String funcType = intent.getStringExtra("receiverString");
            if ("accountChange".equals(funcType)) {
                if (isTopActivity()) {
                    Tool.createDialog(getString(R.string.accout_login_other), context, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                //账号在别处登录
                                case 1102:
                                case 1103:
                                    // 去登录页面登录
                                    Intent registIntent = new Intent(context, LoginActivity.class);
                                    registIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(registIntent);
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    }, 1102, 1103);
                }
            } else if ("forceOffLine".equals(funcType)) {
                Tool.createDialog(getString(R.string.force_off_line), context, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            //被人踢下线了
                            case 1102:
                            case 1103:
                                // 去登录页面登录
                                Intent registIntent = new Intent(context, LoginActivity.class);
                                registIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(registIntent);
                                finish();
                                break;
                        }
                        super.handleMessage(msg);
                    }
                }, 1102, 1103);
            }
        }
    };

    /**
     * 是否在栈顶
     */
    private boolean isTopActivity() {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        Log.d(TAG, "isTopActivity = " + cn.getClassName());
        if (cn.getClassName().contains("MainActivity")) {
            isTop = true;
        }
        Log.d(TAG, "isTop = " + isTop);
        return isTop;
    }

    //注销广播接收器
    @Override
    protected void onDestroy() {
        unregisterReceiver(BaseReceiver);
        super.onDestroy();
    }

    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        long curretTime = System.currentTimeMillis();
        if (curretTime - exitTime >= 2000) {
            ToastUtils.showToast(context, getString(R.string.back_hint));
            exitTime = curretTime;
        } else {
            //退出程序
            finish();
        }
    }
}
