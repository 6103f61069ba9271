/* Stand-in for the Tencent QQ SDK's QQToken: the app's QQ token (empty, as no one signs in). */
package com.tencent.connect.auth;

/** A QQ access token. */
public class QQToken {
}
