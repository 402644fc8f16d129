package com.zaltarex.growup.bean;

/**
 * 文章
 */
public class Article {

	public String url;
	public String subject;
	public String summary;
	public String imageUrl;
	public long gmtCreate;
}
