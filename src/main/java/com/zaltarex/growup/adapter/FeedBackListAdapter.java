/*
 * Shows feedback messages as chat bubbles, newest first, from a Suggestion list that is either set
 * whole or grown one item at a time. Each row is inflated once, with its views held in a Holder
 * tag. On bind the Holder is cleared and the send state decides whether a failure icon or a
 * progress spinner shows; then the user's message and its time are filled in. When a reply exists,
 * a reply bubble is inflated fresh into the row's container. Because reset empties that container
 * first, recycled rows do not pile up old replies.
 */
package com.zaltarex.growup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.Suggestion;
import com.zaltarex.growup.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListAdapter extends BaseAdapter {

	List<Suggestion> suggestions;
	private Context context;
	int dp3;

	public FeedBackListAdapter(Context context) {
		this.context = context;
		dp3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				context.getResources().getDisplayMetrics());
	}

	public void setList(List<Suggestion> suggestions) {
		this.suggestions = suggestions;
		notifyDataSetChanged();
	}

	/**
	 * Creates the list lazily so add works before setList; the new item appears at the top, since
	 * getView reads the list in reverse.
	 */
	public void add(Suggestion suggestion) {
		if (suggestions == null) {
			suggestions = new ArrayList<Suggestion>();
		}
		suggestions.add(suggestion);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return suggestions != null ? suggestions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.feedback_listitem, parent, false);
			Holder holder = new Holder();
			holder.word = (TextView) view.findViewById(R.id.fb_word);
			holder.time = (TextView) view.findViewById(R.id.fb_time);
			holder.fail = (ImageView) view.findViewById(R.id.fb_fail_img);
			holder.progress = (ProgressBar) view.findViewById(R.id.fb_progress);
			holder.replyContainer = (LinearLayout) view
					.findViewById(R.id.fb_replycontainer);
			view.setTag(holder);

			// The listener returns true for every event, so the row view itself consumes all
			// touches on it.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}

		Holder h = (Holder) view.getTag();
		h.reset();
		// Reads from the end so the last added suggestion sits at position 0; with 5 items,
		// position 0 shows index 4 and position 4 shows index 0.
		Suggestion s = suggestions.get(suggestions.size() - 1 - position);
		// Failure takes precedence over sending; when neither is set, both indicators are hidden
		// but keep their space because they use INVISIBLE.
		if (s.isFailed) {
			h.fail.setVisibility(View.VISIBLE);
			h.progress.setVisibility(View.INVISIBLE);
		} else if (s.isSending) {
			h.progress.setVisibility(View.VISIBLE);
			h.fail.setVisibility(View.INVISIBLE);
		} else if (!s.isFailed && !s.isSending) {
			h.fail.setVisibility(View.INVISIBLE);
			h.progress.setVisibility(View.INVISIBLE);
		}

		h.time.setBackgroundResource(R.drawable.message_y_time);
		h.time.setGravity(Gravity.LEFT);
		h.time.setText(DateUtil.getDateTimeString(Long.valueOf(
				s.gmtCreate).longValue()));
		h.word.setBackgroundResource(R.drawable.msg_bubble_y);
		h.word.setText(s.content);
		// Extra 3dp spacing with a 1.2 multiplier is applied only when the text reports more than
		// one line.
		if (h.word.getLineCount() > 1) {
			h.word.setLineSpacing(dp3, 1.2f);
		}

		// 回复内容
		if (!TextUtils.isEmpty(s.replyContent)) {
			h.replyContainer.setVisibility(View.VISIBLE);
			// The reply bubble uses the m-side drawables and gmtModify as its time, set against
			// the y-side bubble used for the user's own message.
			View replyView = LayoutInflater.from(context).inflate(
					R.layout.feedback_listitem_reply, parent, false);
			TextView word = (TextView) replyView.findViewById(R.id.fb_reply_word);
			TextView time = (TextView) replyView.findViewById(R.id.fb_reply_time);
			time.setBackgroundResource(R.drawable.message_m_time);
			time.setText(DateUtil.getDateTimeString(Long
					.valueOf(s.gmtModify).longValue()));
			word.setBackgroundResource(R.drawable.msg_bubble_m);
			word.setText(s.replyContent);
			if (word.getLineCount() > 1) {
				word.setLineSpacing(dp3, 1.2f);
			}
			h.replyContainer.addView(replyView);
		}

		return view;
	}

	private class Holder {

		TextView word;
		TextView time;
		ImageView fail;
		ProgressBar progress;
		LinearLayout replyContainer;

		/**
		 * Removing the container's children is needed because getView adds a new reply view on
		 * every bind.
		 */
		public void reset() {
			time.setText("");
			word.setText("");
			replyContainer.removeAllViews();
		}
	}
}
