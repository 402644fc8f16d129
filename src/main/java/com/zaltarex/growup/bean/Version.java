package com.zaltarex.growup.bean;

/**
 * 版本信息
 */
public class Version {

	/**
	 * The version number is kept as a string, and hasNewVersion is a separate flag that nothing
	 * here derives from it.
	 */
	public String versionCode;// 版本编号

	public String releaseNote;// 更新记录

	public String downloadUrl;// 下载地址
	
	public boolean hasNewVersion;// 是否有新版本
}
