/*
 * Turns emoticon markers of the form [eN], for N from 1 to 35, into image spans that show the
 * drawable named ee_N. A static block fills a marker-to-name map from the keys array.
 * getSmiledText walks that map, looks up each drawable by name at run time and spans every
 * occurrence of its marker. inputSmiledText applies the same steps to a single marker.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * 表情：文字里的 [eN] 显示为 drawable ee_N。ee_N 字段由 PublishedActivity 反射读取，混淆时保留本类。
 */
public class SmileUtils {

	public static final String ee_1 = "[e1]";
	public static final String ee_2 = "[e2]";
	public static final String ee_3 = "[e3]";
	public static final String ee_4 = "[e4]";
	public static final String ee_5 = "[e5]";
	public static final String ee_6 = "[e6]";
	public static final String ee_7 = "[e7]";
	public static final String ee_8 = "[e8]";
	public static final String ee_9 = "[e9]";
	public static final String ee_10 = "[e10]";
	public static final String ee_11 = "[e11]";
	public static final String ee_12 = "[e12]";
	public static final String ee_13 = "[e13]";
	public static final String ee_14 = "[e14]";
	public static final String ee_15 = "[e15]";
	public static final String ee_16 = "[e16]";
	public static final String ee_17 = "[e17]";
	public static final String ee_18 = "[e18]";
	public static final String ee_19 = "[e19]";
	public static final String ee_20 = "[e20]";
	public static final String ee_21 = "[e21]";
	public static final String ee_22 = "[e22]";
	public static final String ee_23 = "[e23]";
	public static final String ee_24 = "[e24]";
	public static final String ee_25 = "[e25]";
	public static final String ee_26 = "[e26]";
	public static final String ee_27 = "[e27]";
	public static final String ee_28 = "[e28]";
	public static final String ee_29 = "[e29]";
	public static final String ee_30 = "[e30]";
	public static final String ee_31 = "[e31]";
	public static final String ee_32 = "[e32]";
	public static final String ee_33 = "[e33]";
	public static final String ee_34 = "[e34]";
	public static final String ee_35 = "[e35]";

	/**
	 * Array order sets the number: the element at index i maps to drawable ee_(i+1).
	 */
	private static final String[] keys = {ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10, ee_11, ee_12, ee_13, ee_14, ee_15, ee_16, ee_17, ee_18, ee_19, ee_20, ee_21, ee_22, ee_23, ee_24, ee_25, ee_26, ee_27, ee_28, ee_29, ee_30, ee_31, ee_32, ee_33, ee_34, ee_35};

	private static final Map<String, String> emoticons = new HashMap<String, String>();

	static {
		for (int i = 0; i < keys.length; i++) {
			emoticons.put(keys[i], "ee_" + (i + 1));
		}
	}

	/**
	 * 把文字里所有表情标记替换成表情图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Spans go on a new Spannable built from the text, while the plain string copy below is
		// only used for searching.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		String str = text.toString();
		for (Map.Entry<String, String> entry : emoticons.entrySet()) {
			int resId = context.getResources().getIdentifier(entry.getValue(), "drawable", context.getPackageName());
			// Every occurrence is found by searching on from the end of the last one; for
			// "[e1][e1]" that gives spans 0-4 and 4-8. "[e1]" never matches inside "[e10]" because
			// the closing bracket differs.
			int start = str.indexOf(entry.getKey());
			while (start >= 0) {
				int end = start + entry.getKey().length();
				spannable.setSpan(new ImageSpan(context, resId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = str.indexOf(entry.getKey(), end);
			}
		}
		return spannable;
	}

	/**
	 * Exact match on the whole marker text, brackets included.
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}

	/**
	 * 输入框里插入的一个表情
	 */
	public static CharSequence inputSmiledText(Context context, String key) {
		// The marker is the whole text, so the result is one span over it.
		return getSmiledText(context, key);
	}
}
