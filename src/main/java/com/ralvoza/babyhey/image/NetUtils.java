/*
 * Holds integer codes for kinds of network connection, plus one mutable static field with the
 * current code, which starts as TYPE_OTHER_NET.
 */
package com.ralvoza.babyhey.image;

public class NetUtils {

    public static final int TYPE_NET_WORK_DISABLED = 0;//没有连接上网络
    public static final int TYPE_MNO_CM = 1;
    public static final int TYPE_MNO_CU = 2;//连接上中国联通上网
    public static final int TYPE_MNO_CT = 3;//连接上中国电信上网
    public static final int TYPE_CM_CU_WAP = 4;
    public static final int TYPE_CT_WAP = 5;
    public static final int TYPE_OTHER_NET = 6;

    //当前网络状态，默认是其他网络
    public static int CURRECT_NET_WORK_TYPE = NetUtils.TYPE_OTHER_NET;

}
