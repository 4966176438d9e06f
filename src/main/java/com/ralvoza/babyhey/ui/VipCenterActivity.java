/*
 * Hub screen that opens VIP upgrade, gold recharge and the emoji package screen.
 */
package com.ralvoza.babyhey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.utils.Tool;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_vip_center)
public class VipCenterActivity extends BaseActivity {
    private static final String TAG = "VipCenterActivtiy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back, R.id.vip_update_layout, R.id.gold_recharge_layout, R.id.emoj_package_layout})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                exitActivity();
                break;
            case R.id.vip_update_layout:
                // Upgrade and recharge open only when Tool.isHaveGooglePlay reports both
                // com.android.vending and com.google.android.gms. Otherwise a no_google_service
                // toast is shown and nothing opens.
                if (Tool.isHaveGooglePlay(this, "com.android.vending") && Tool.isHaveGooglePlay(this, "com.google.android.gms")) {
                    Intent intent = new Intent(this, VipUpdateActivity.class);
                    enterActivity(intent);
                } else {
                    showToast(getString(R.string.no_google_service));
                }

                break;
            case R.id.gold_recharge_layout:
                // Same two-package check as the upgrade entry, guarding the recharge screen.
                if (Tool.isHaveGooglePlay(this, "com.android.vending") && Tool.isHaveGooglePlay(this, "com.google.android.gms")) {
                    Intent intent2 = new Intent(this, GoldRechargeActivity.class);
                    enterActivity(intent2);
                } else {
                    showToast(getString(R.string.no_google_service));
                }

                break;
            case R.id.emoj_package_layout:
                // Emoji packages need no package check and open directly.
                Intent intent3 = new Intent(this, EmojPackageActivity.class);
                enterActivity(intent3);
                break;
        }
    }
}
