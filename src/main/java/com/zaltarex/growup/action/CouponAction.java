/*
 * Queues coupon requests. load fetches the coupon list as a list of Coupon, and get sends a
 * CouponGetRequest whose result is a String. Each method hands the caller's listener directly to
 * its request, keeps no state between calls and attaches no progress dialog.
 */
package com.zaltarex.growup.action;

import android.content.Context;

import com.zaltarex.growup.bean.Coupon;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.request.CouponGetRequest;
import com.zaltarex.growup.request.CouponLoadRequest;

import java.util.ArrayList;

public class CouponAction {
	protected static final String SONG_TAG = CouponAction.class.getName();
	protected static final boolean SONG_DEBUG = true;

	private Context context;

	public CouponAction(Context context) {
		this.context = context;
	}

	public void load(boolean refresh, Request.ResultListener<ArrayList<Coupon>> listener) {
		CouponLoadRequest load = new CouponLoadRequest(context);
		load.setResultListener(listener);
		RequestManager.add(load);
	}

	/**
	 * The caller's listener receives the raw String result exactly as CouponGetRequest delivers
	 * it.
	 */
	public void get(boolean refresh, Request.ResultListener<String> listener) {
		CouponGetRequest load = new CouponGetRequest(context);
		load.setResultListener(listener);
		RequestManager.add(load);
	}
}
