// Stand-in for ShareSDK's FacebookMessengerClientNotExistException (Messenger app not installed).
package cn.sharesdk.facebookmessenger;

public class FacebookMessengerClientNotExistException extends Throwable {
}
