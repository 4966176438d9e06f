// Stand-in for ShareSDK's WechatTimelineNotSupportedException (WeChat version too old).
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Throwable {
}
