// Stand-in for the Tencent IM SDK callback TIMValueCallBack (with a result value).
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T result);
}
