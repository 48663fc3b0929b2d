package com.telriro.sdk.utils;

import java.util.regex.Pattern;

public class RegexUtils {

	/**
	 * An 11-digit mobile number starting with 1. The middle four digits may be "****": the
	 * change-password screen checks the masked number it shows.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{2}(\\d{4}|\\*{4})\\d{4}$");

	/** 6 to 20 visible ASCII characters, so the "******" of a saved account passes. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,20}$");

	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean checkPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
