// Stand-in for the Tencent IM SDK TIMElem (one element of a message).
package com.tencent;

public class TIMElem {
    TIMElemType type;

    public TIMElemType getType() {
        return type;
    }
}
