/*
 * Stand-in for MobTech's SMS verification SDK (cn.smssdk.SMSSDK), written from this app's calls only; no SMS is
 * sent. getVerificationCode makes a 4-digit code for the zone and phone, keeps it and writes it to the log
 * (android.util.Log tag "SMSSDK" and System.out); submitVerificationCode checks a code against the kept one. The
 * country list is a few countries with their zone, phone-number rule and MCCs. Outcomes reach the registered
 * EventHandlers on the main thread, as RESULT_COMPLETE with the event's data or RESULT_ERROR with a Throwable
 * whose message is JSON carrying "detail". An outcome that finds no handler registered waits for the next one to
 * register (a real service answers over the network, after the screen has registered). Tests read the code
 * last made with lastCode().
 */
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	/** Called before a code is sent; returning true stops the sending. */
	public interface OnSendMessageHandler {
		boolean onSendMessage(String zone, String phone);
	}

	/** id, name, zone, rule, MCCs (comma separated). Id 42 is China, the app's default. */
	private static final String[][] COUNTRIES = {
			{ "42", "中国", "86", "^1\\d{10}$", "460,461" },
			{ "43", "中国香港", "852", "^\\d{8}$", "454" },
			{ "44", "中国澳门", "853", "^\\d{8}$", "455" },
			{ "45", "中国台湾", "886", "^9\\d{8}$", "466" },
			{ "1", "美国", "1", "^\\d{10}$", "310,311,312,313,314,315,316" },
			{ "2", "英国", "44", "^\\d{10}$", "234,235" },
			{ "3", "日本", "81", "^\\d{10}$", "440,441" },
			{ "4", "韩国", "82", "^\\d{9,10}$", "450" },
			{ "5", "新加坡", "65", "^\\d{8}$", "525" },
			{ "6", "澳大利亚", "61", "^\\d{9}$", "505" } };

	private static final String TAG = "SMSSDK";
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final List<Object[]> pending = new ArrayList<Object[]>();
	private static final SecureRandom random = new SecureRandom();
	private static Handler main;
	private static String codeTarget;
	private static String lastCode;

	/**
	 * appKey and appSecret are ignored here, while SMSSDK's own initSDK takes them to identify the
	 * app to its service.
	 */
	public static synchronized void initSDK(Context context, String appKey, String appSecret) {
		if (main == null)
			main = new Handler(Looper.getMainLooper());
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
		List<Object[]> waiting = new ArrayList<Object[]>(pending);
		pending.clear();
		for (Object[] e : waiting)
			post((Integer) e[0], (Integer) e[1], e[2]);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	/** The last code made by getVerificationCode, or null. */
	public static synchronized String lastCode() {
		return lastCode;
	}

	/**
	 * The list is built from the fixed table and posted at once, with only zone and rule per
	 * entry; SMSSDK fetches the supported countries from its server.
	 */
	public static void getSupportedCountries() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (String[] c : COUNTRIES) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("zone", c[2]);
			m.put("rule", c[3]);
			list.add(m);
		}
		post(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
	}

	public static void getVerificationCode(String zone, String phone, OnSendMessageHandler listener) {
		if (listener != null && listener.onSendMessage(zone, phone))
			return;
		String code = String.format(Locale.US, "%04d", random.nextInt(10000));
		synchronized (SMSSDK.class) {
			codeTarget = zone + " " + phone;
			lastCode = code;
		}
		String line = "verification code for +" + zone + " " + phone + ": " + code;
		Log.i(TAG, line);
		System.out.println(TAG + ": " + line);
		post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	/**
	 * The code is checked here against the one kept by the last getVerificationCode call, not by
	 * SMSSDK's server. Only that call's code, for the same zone and phone, passes, so a code from
	 * an earlier request fails.
	 */
	public static void submitVerificationCode(String zone, String phone, String code) {
		boolean ok;
		synchronized (SMSSDK.class) {
			ok = lastCode != null && lastCode.equals(code) && (zone + " " + phone).equals(codeTarget);
		}
		if (ok) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", zone);
			data.put("phone", phone);
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
		}
	}

	/** The country table (id, name, zone, rule, MCCs per row), for CountryPage. */
	public static String[][] countryTable() {
		return COUNTRIES.clone();
	}

	/** {name, zone} of the country with this id, or null. */
	public static String[] getCountry(String id) {
		for (String[] c : COUNTRIES) {
			if (c[0].equals(id))
				return new String[] { c[1], c[2] };
		}
		return null;
	}

	/** {name, zone} of the country of this MCC (the first three digits of an operator code), or null. */
	public static String[] getCountryByMCC(String mcc) {
		if (mcc == null || mcc.length() < 3)
			return null;
		String key = mcc.substring(0, 3);
		for (String[] c : COUNTRIES) {
			for (String m : c[4].split(",")) {
				if (m.equals(key))
					return new String[] { c[1], c[2] };
			}
		}
		return null;
	}

	private static synchronized void post(final int event, final int result, final Object data) {
		if (main == null)
			main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				List<EventHandler> targets;
				synchronized (SMSSDK.class) {
					targets = new ArrayList<EventHandler>(handlers);
					if (targets.isEmpty())
						pending.add(new Object[] { event, result, data });
				}
				for (EventHandler h : targets)
					h.afterEvent(event, result, data);
			}
		});
	}
}
