/*
 * Stand-in for the WeChat SDK, old com.tencent.mm.sdk package names (billing stand-in: WeChat is
 * never installed, nothing is ever paid): a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
