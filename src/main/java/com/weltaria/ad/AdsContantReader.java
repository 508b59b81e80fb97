/*
 * Resolves a setting by reflecting on AdsContant's public static fields. Any lookup failure
 * becomes null, and the typed getters turn null or a wrong type into the caller's default.
 */
package com.weltaria.ad;

import java.lang.reflect.Field;

/**
 * Reads a setting of AdsContant by its field name, or gives the default when that field is absent
 * or of another type.
 */
public class AdsContantReader {

	public static int getAdsContantValueInt(String key, int defValue) {
		Object value = getAdsContantValue(key);
		// An int field arrives autoboxed as Integer. A String field such as ADMOB_APP_ID fails
		// this check and yields defValue.
		return value instanceof Integer ? (Integer) value : defValue;
	}

	public static String getAdsContantValueString(String key, String defValue) {
		Object value = getAdsContantValue(key);
		return value instanceof String ? (String) value : defValue;
	}

	private static Object getAdsContantValue(String key) {
		try {
			Field field = AdsContant.class.getField(key);
			return field.get(null);
		} catch (Exception e) {
			return null;
		}
	}
}
