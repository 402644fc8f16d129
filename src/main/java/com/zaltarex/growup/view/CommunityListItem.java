/*
 * Base view for community list entries that renders post text with smileys and clickable links and
 * routes clicks on items, user names, links and images to one listener. setContent converts smiley
 * codes through SmileUtils, and when the text holds [url=...] tags, addUrlSpan turns each into a
 * link with an icon and hides the tag markup. MyURLSpan and NameSpan forward clicks to the
 * listener from setOnClickListener; subclasses build views in init, which every constructor calls,
 * and fill them in setData.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.bean.NoteImage;
import com.zaltarex.growup.bean.NoteReply;
import com.zaltarex.growup.bean.User;
import com.zaltarex.invitation.SmileUtils;

import java.util.ArrayList;

/**
 * 社区列表项目基类
 */
public abstract class CommunityListItem extends FrameLayout {

	/**
	 * This is the nested OnClickListener, which shadows View.OnClickListener inside this class.
	 */
	protected OnClickListener onClickListener;

	/**
	 * 设置内容
	 */
	protected void setContent(TextView tv, String source) {
		// Empty or null source leaves the TextView untouched, so a reused view keeps its old text.
		// Auto-linking is switched off so the TextView adds no spans of its own;
		// LinkMovementMethod lets ClickableSpans receive taps.
		if (!TextUtils.isEmpty(source)) {
			if (source.indexOf("[url=") < 0) {
				Spannable smiledSpan = SmileUtils.getSmiledText(getContext(), source);
				tv.setAutoLinkMask(0);
				tv.setText(smiledSpan);
			} else {
				tv.setAutoLinkMask(0);
				Spannable smiledSpan = SmileUtils.getSmiledText(getContext(), source);
				smiledSpan = addUrlSpan(smiledSpan, 0, tv.getTextSize());
				tv.setText(smiledSpan);
			}
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Handles one tag from startOffSet, then recurses past it. Example: "[url=a.com]∞Link[/url]"
	 * gives start 0, end 10 and URL "a.com"; the click span covers 0 to 22, the icon replaces 0 to
	 * 12, and the zero-width span hides 16 to 22, leaving icon plus "Link". Both end tags are 12
	 * characters, so endTag's length fits either.
	 */
	private Spannable addUrlSpan(Spannable source, int startOffSet, float fontSize) {
		try {
			String startTag = "[url=";
			String endTag = "]∞网页链接[/url]";
			String endTag1 = "]∞Link[/url]";
			if (startOffSet < source.length() && source.toString().indexOf(startTag, startOffSet) >= 0) {
				int start = source.toString().indexOf(startTag, startOffSet);
				int end = source.toString().indexOf(endTag, startOffSet);
				int end1 = source.toString().indexOf(endTag1, startOffSet);
				// When both end tags follow the start tag, the nearer one is used.
				if (end1 > 0 && (end < start || end1 < end)) {
					end = end1;
				}
				if (end > start) {
					MyURLSpan myURLSpan = new MyURLSpan(source.toString().substring(start + startTag.length(), end));
					source.setSpan(myURLSpan, start, end + endTag.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					
					// Loaded once and cached, so its size, the text size minus 2dp square, comes
					// from the first call. Example: 42px text with 2dp as 6px gives 36 by 36.
					if (link == null) {
						link = getResources().getDrawable(R.drawable.ic_link);
						link.setBounds(0, 0, (int) fontSize - (int)dip2px(2), (int) fontSize - (int)dip2px(2));
					}
					StickerSpan linkImg = new StickerSpan(link);
					source.setSpan(linkImg, start, end + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					ReplaceSpan replace = new ReplaceSpan();
					// end + 6 skips the bracket, the ∞ sign and the four-character label, so only
					// [/url] is hidden.
					source.setSpan(replace, end + 1 + 5, end + endTag.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					source = addUrlSpan(source, end + 1, fontSize);
				} else {
					// No end tag after this start tag: search again just past it.
					source = addUrlSpan(source, start + startTag.length(), fontSize);
				}
			}
		} catch (Exception e) {
			// A failure returns the spans applied so far.
			e.printStackTrace();
		}
		return source;
	}

	private void setText(TextView tv, Spannable source, float fontSize, boolean isConvertImg) {
		int end = source.length();
		URLSpan[] urls = source.getSpans(0, end, URLSpan.class);
		SpannableStringBuilder style = new SpannableStringBuilder(source);
		style.clearSpans();
		for (URLSpan url : urls) {
			MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
			style.setSpan(myURLSpan, source.getSpanStart(url), source.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			if (isConvertImg) {
				if (link == null) {
					link = getResources().getDrawable(R.drawable.ic_link);
					link.setBounds(0, 0, (int) fontSize - (int)dip2px(2), (int) fontSize - (int)dip2px(2));
				}
				StickerSpan linkImg = new StickerSpan(link);
				style.setSpan(linkImg, source.getSpanStart(url), source.getSpanStart(url) + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
	}

	Drawable link;

	/**
	 * Each constructor calls init before subclass field initialisers and constructor bodies run,
	 * so init cannot rely on subclass fields set there.
	 */
	public CommunityListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CommunityListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommunityListItem(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Link kinds for onClick(int, String); the values match android.text.util.Linkify's.
	 */
	public static int WEB_URLS = 1;
	public static int EMAIL_ADDRESSES = 2;
	public static int PHONE_NUMBERS = 4;

	/**
	 * 构造点击span，处理点击效果
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;
		private int type;

		public MyURLSpan(String string) {
			mUrl = string;
		}

		@Override
		public void onClick(final View widget) {
			if (mUrl.startsWith("tel:")) {
				type = PHONE_NUMBERS;
			}
			if (mUrl.startsWith("http://") || mUrl.startsWith("https://") || mUrl.startsWith("ftp://")) {
				type = WEB_URLS;
			}
			if (mUrl.startsWith("www.")) {
				mUrl = "http://" + mUrl;
				type = WEB_URLS;
			}
			if (mUrl.startsWith("mailto:")) {
				type = EMAIL_ADDRESSES;
			}

			if (onClickListener != null) {
				onClickListener.onClick(type, mUrl);
			}
		}

		public String getURL() {
			return mUrl;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mUrl);

		}

		public int getSpanTypeId() {
			return 11;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#ff0079d2"));
			ds.setUnderlineText(false);
		}

	}

	/**
	 * 处理列表项的点击
	 */
	public interface OnClickListener {

		/**
		 * 点击了整个项目
		 */
		void onClick(View sender, int position);

		/**
		 * 点击了用户名
		 */
		void onClick(View sender, String userName, String userId, boolean isReplyed, Note note, NoteReply to);

		/**
		 * 点击了内容里的连接
		 */
		void onClick(int type, String url);

		/**
		 * 点击了图片
		 */
		void onClick(int index, ArrayList<NoteImage> data);
	}

	protected class NameSpan extends ClickableSpan {

		private String userName;
		private String userId;
		private boolean isReplyed;
		private NoteReply to;
		private Note note;

		public NameSpan(String userName, String userId, boolean isReplyed, Note note, NoteReply to) {
			this.userName = userName;
			this.userId = userId;
			this.isReplyed = isReplyed;
			this.note = note;
			this.to = to;

		}

		@Override
		public void onClick(final View widget) {
			if (onClickListener != null) {
				onClickListener.onClick(widget, userName, userId, isReplyed, note, to);
			}
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(userName);
			dest.writeString(userId);
		}

		public int getSpanTypeId() {
			return 11;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#ff0079d2"));
			ds.setUnderlineText(false);
		}

	}

	/**
	 * Takes the nested OnClickListener, so this overloads View's setOnClickListener and registers
	 * no view click handler.
	 */
	public void setOnClickListener(OnClickListener lis) {
		onClickListener = lis;
	}

	/**
	 * 初始化控件列表
	 */
	protected abstract void init(Context context);

	/**
	 * 设置内容数据
	 */
	public abstract void setData(Note item,
			User account);

	private class StickerSpan extends ImageSpan {
		public StickerSpan(Drawable d) {
			super(d, ImageSpan.ALIGN_BASELINE);
		}

		@Override
		public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x,
				final int top, final int y, final int bottom, final Paint paint) {
			if (getDrawable() != null) {
				// Places the icon at 5/11 of the free line height, slightly above centre. Example:
				// top 0, bottom 60, icon 36 high gives 24 * 5 / 11 = 10 in integer math.
				float transY = (bottom - top - getDrawable().getBounds().bottom) * 5 / 11 + top;
				canvas.save();
				canvas.translate(x, transY);
				getDrawable().draw(canvas);
				canvas.restore();
			}
		}
	}

	private class ReplaceSpan extends ReplacementSpan {

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
				Paint paint) {

		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			// Zero width and no drawing hide the covered text entirely.
			return 0;
		}

	}

	private float dip2px(float dip) {
		android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
		return android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
	}

	/**
	 * 重置内容
	 */
	public abstract void reset();

	/**
	 * 赞
	 */
	public abstract void favour(String username);

	/**
	 * 取消赞
	 */
	public abstract void unfavour(String username);

	/**
	 * 隐藏分割线
	 */
	public abstract void hideDivider();
}
