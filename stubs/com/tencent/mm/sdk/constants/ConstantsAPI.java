/*
 * Stand-in for the WeChat SDK, old com.tencent.mm.sdk package names (billing stand-in: WeChat is
 * never installed, nothing is ever paid): the type of a WeChat pay response.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
