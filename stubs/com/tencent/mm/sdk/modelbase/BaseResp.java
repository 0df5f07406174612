/*
 * Stand-in for the WeChat SDK, old com.tencent.mm.sdk package names (billing stand-in: WeChat is
 * never installed, nothing is ever paid): a response from WeChat, with its error code (0 = ok).
 * The stand-in never produces one.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
