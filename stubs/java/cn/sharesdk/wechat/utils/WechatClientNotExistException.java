// Stand-in for ShareSDK's WechatClientNotExistException (WeChat app not installed).
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
