// Stand-in for the Tencent IM SDK TIMCustomElem (an element with app-defined bytes).
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data;

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /** The app sets no desc, so it stays empty. */
    public String getDesc() {
        return "";
    }
}
