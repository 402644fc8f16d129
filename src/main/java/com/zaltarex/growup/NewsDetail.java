/*
 * Loads the "url" extra into a WebView under a top bar whose left button closes the screen and
 * whose right button is hidden.
 */
package com.zaltarex.growup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 文章或链接的网页：extra "url" 为地址，"title"（可无）为标题
 */
public class NewsDetail extends BaseActivity implements View.OnClickListener {

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_detail);
		findViewById(R.id.top_bar_left).setOnClickListener(this);
		findViewById(R.id.top_bar_right).setVisibility(View.INVISIBLE);
		String title = getIntent().getStringExtra("title");
		// Without a "title" extra the layout's own top bar text stays.
		if (title != null)
			((TextView) findViewById(R.id.top_bar_text)).setText(title);

		webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left:
			finish();
			break;
		}
	}
}
