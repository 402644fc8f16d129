/*
 * Binds a list of Article objects to card rows. setList swaps the backing list, and getView
 * inflates the card layout once per reusable view. Its child views are cached in a Holder tag,
 * then filled with the date, subject, summary and image for the row.
 */
package com.zaltarex.growup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.Article;
import com.zaltarex.growup.util.DateUtil;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {

	private Context context;
	private List<Article> articles;
	RequestManager imageLoader;

	public ArticleAdapter(Context context, RequestManager imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	/**
	 * Does not notify observers; the caller must refresh the list after setting it.
	 */
	public void setList(List<Article> articles) {
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles != null ? articles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return articles != null ? articles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new views are inflated and tagged; a recycled view reuses the Holder it already
		// carries.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.card, parent, false);
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		Holder h = (Holder) convertView.getTag();
		// getView expects a non-null list, which holds whenever getCount returned a positive size.
		h.setData(articles.get(position));
		return convertView;
	}

	private class Holder {
		TextView datetime;
		TextView header;
		TextView content;
		TextView bottomText;
		ImageView cardImage;

		private Holder(View view) {
			datetime = (TextView) view
					.findViewById(R.id.card_datetime);
			header = (TextView) view.findViewById(R.id.card_header);
			content = (TextView) view
					.findViewById(R.id.card_content_describe);
			bottomText = (TextView) view.findViewById(R.id.card_link);
			cardImage = (ImageView) view
					.findViewById(R.id.card_image);
		}

		private void setData(Article article) {
			// gmtCreate is turned into display text through DateUtil.getDateTimeString.
			datetime.setText(DateUtil
					.getDateTimeString(article.gmtCreate));
			header.setText(article.subject);
			content.setText(article.summary);
			// Glide loads imageUrl as given, with no address prefix.
			imageLoader.load(article.imageUrl).into(cardImage);
		}
	}
}
