package com.cyrotec.alipay;

/**
 * 支付宝的结果串 "resultStatus={9000};memo={...};result={...}" 拆成三部分。
 * resultStatus: 9000 成功, 8000 等待确认, 其他 (如 6001 用户取消, 4000 失败) 未支付;
 * result: 成功时的订单信息 (key="value"&... 形式); memo: 说明文字。
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * 取 key={...} 花括号中的内容; 值到 "};" 为止, 最后一项到最后一个 "}" 为止。没有该项时为 null。
	 */
	private static String getValue(String rawResult, String key) {
		String start = key + "={";
		int from = rawResult.indexOf(start);
		if (from < 0) {
			return null;
		}
		from += start.length();
		int to = rawResult.indexOf("};", from);
		if (to < 0) {
			to = rawResult.lastIndexOf('}');
		}
		return to < from ? null : rawResult.substring(from, to);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
