/*
 * Static validators for mobile numbers, email addresses, bank card numbers and 18-digit ID
 * numbers; each returns a boolean, and each throws NullPointerException on a null argument.
 */
package com.cyrotec.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入校验：手机号、邮箱、银行卡、身份证
 */
public class EditCheckUtil {

	/** 手机号：13x、15x（154除外）、180和185-189号段，共11位 */
	static final String REGEX_MOBILE = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
	/**
	 * Accepts word characters optionally joined by -, + or . segments, then @, a domain, and at
	 * least one dot-separated part after it.
	 */
	static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
	/** 身份证：17位数字加1位校验码（数字或X） */
	static final String REGEX_IDCARD = "^\\d{17}[0-9Xx]$";
	/** 身份证前17位的加权因子 */
	static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和对11取余后对应的校验码 */
	static final String ID_CHECK_CODE = "10X98765432";

	/**
	 * 验证手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile(REGEX_MOBILE);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 验证邮箱格式
	 */
	public static boolean checkEmail(String email) {
		Pattern p = Pattern.compile(REGEX_EMAIL);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 检测银行卡是否正确（Luhn算法）：从右往左，偶数位乘2（大于9的减9），
	 * 所有位相加能被10整除即为正确。调用前已确认全是数字
	 */
	public static boolean checkBankCard(String cardId) {
		// Example: for 79927398713, doubling every second digit from the right and adding all
		// digits gives 70, so the check passes.
		int sum = 0;
		for (int i = cardId.length() - 1, j = 0; i >= 0; i--, j++) {
			int k = cardId.charAt(i) - '0';
			if (j % 2 == 1) {
				k *= 2;
				if (k > 9) {
					k -= 9;
				}
			}
			sum += k;
		}
		return sum % 10 == 0;
	}

	/**
	 * 验证18位身份证号码：17位数字加校验码，校验码由前17位加权求和对11取余得出（X不分大小写）
	 */
	public static boolean IDCardValidate(String IDStr) {
		if (!IDStr.matches(REGEX_IDCARD)) {
			return false;
		}
		int sum = 0;
		// Only the first 17 digits are weighted, and the regex above has already ensured that they
		// are digits.
		for (int i = 0; i < 17; i++) {
			sum += (IDStr.charAt(i) - '0') * ID_WEIGHT[i];
		}
		// sum % 11 runs from 0 to 10, which indexes the 11 characters of ID_CHECK_CODE; for
		// example, a remainder of 2 gives X.
		char code = ID_CHECK_CODE.charAt(sum % 11);
		return Character.toUpperCase(IDStr.charAt(17)) == code;
	}

}
