/*
 * Reuses the whole phone and password registration screen, with its checks and request, but sends
 * them to the forget-password endpoint.
 */
package com.ralvoza.babyhey.ui;

import com.ralvoza.babyhey.R;

import org.xutils.view.annotation.ContentView;

/**
 * 忘记密码：用手机号重设密码（输入与检查同注册页）
 */
@ContentView(R.layout.activity_forget_password_layout)
public class ForgetPassWordActivity extends RegisterActivity {

    @Override
    protected String url() {
        return "http://203.0.113.10/babyhey/login/forgetPassword";
    }
}
