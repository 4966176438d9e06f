// Stand-in for the Tencent IM SDK callback TIMCallBack (no result value).
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
