/*
 * Reuses the VIP upgrade purchase flow unchanged. The instance initializer sets the inherited type
 * field to 1 when the activity is constructed, before onCreate runs.
 */
package com.ralvoza.babyhey.ui;

import com.ralvoza.babyhey.R;

import org.xutils.view.annotation.ContentView;

/**
 * 金币充值：与升级VIP相同的商品和支付流程，商品类型1，按钮为"充值"
 */
@ContentView(R.layout.activity_gold_recharge_layout)
public class GoldRechargeActivity extends VipUpdateActivity {
    {
        type = 1;
    }
}
