/*
 * Pages through articles for a set of ages and collects every page into one list that persists
 * across calls. It also caches the first page as JSON in preferences. load builds an
 * ArticleLoadRequest from the current page counters. Its callback either falls back to the cached
 * JSON through getCacheArticles or appends the page and advances pageIndex. pageIndex moves only
 * inside the callback, so a second load issued before the first answers asks for the same page.
 */
package com.zaltarex.growup.action;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.growup.bean.Article;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.request.ArticleLoadRequest;
import com.zaltarex.growup.util.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ArticleAction {
    protected static final String SONG_TAG = "NewsAction";
    protected static final boolean SONG_DEBUG = false;

    Context context;
    private int pageSize = 10;
    private int pageIndex = 1;
    /**
     * Holds the articles from page 1 up to the last loaded page; the listener receives this same
     * list object each time.
     */
    ArrayList<Article> articles = new ArrayList<>();

    public ArticleAction(Context context) {
	this.context = context;
    }

    public void load(boolean refresh,final int[] ages,final Request.ResultListener<ArrayList<Article>> listener) {
	if (refresh) {
	    // Refresh only resets the counter; the old articles stay in the list until the first
	    // page's response clears them.
	    pageIndex = 1;
	}
	ArticleLoadRequest load = new ArticleLoadRequest(context,ages,pageIndex,pageSize);

	load.setResultListener(new Request.ResultListener<ArrayList<Article>>() {
	    @Override
	    public void onResult(ProgressDialog dialog, int errorCode,
		    ArrayList<Article> result,Object extraData) {

		// A null result falls back to the JSON saved from the last first page; with nothing
		// cached, getCacheArticles returns null and the listener gets null.
		if (result == null) {
		    // 无结果时返回缓存的文章
		    ArrayList<Article> cacheArticles = getCacheArticles(PreferencesUtils.getString(context, "cache", "article_cache", null));
		    listener.onResult(dialog, errorCode, cacheArticles,extraData);
		}else{
		    // Only a first page replaces the list and the cache, so the cache always holds the
		    // latest first page.
		    if (pageIndex == 1) {
			articles.clear();
			cache(new Gson().toJson(result));
		    }
		    // Example: after a refresh, page 1 arrives and pageIndex becomes 2, so the next
		    // non-refresh load asks for page 2; an empty page still advances it.
		    pageIndex++;

		    if (result.size() > 0) {
			articles.addAll(result);
		    }

		    // extraData carries this page's size, so 0 tells the caller the last request returned
		    // nothing.
		    listener.onResult(dialog, errorCode, articles,result.size());
		}
	    }
	});

	RequestManager.add(load);
    }
    
    private void cache(String jstring){
	PreferencesUtils.putString(context, "cache", "article_cache", jstring);
    }
    
    /**
     * Returns null for null input; otherwise Gson parses a JSON array of Article, with the
     * TypeToken keeping the generic element type.
     */
    public ArrayList<Article> getCacheArticles(String jstring){
	Gson gson = new Gson();
	ArrayList<Article> news = null;
	if(jstring != null){
	    Type type=new TypeToken<ArrayList<Article>>(){}.getType();
	    news = gson.fromJson(jstring, type);
	}
	
	return news;
    }

}
