package com.zaltarex.growup.bean;

/**
 * 邀请码
 */
public class Coupon {

	public String code;// 邀请码

	public boolean used;// 是否已使用

	public String getCode() {
		return code;
	}

	public boolean isUsed() {
		return used;
	}
}
