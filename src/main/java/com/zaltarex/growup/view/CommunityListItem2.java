/*
 * Renders one community note as a list row: author avatar and name, collapsible text, time, place,
 * an optional image grid, a like summary and a list of replies. setData first calls reset so a
 * recycled row starts clean, then fills every part from the Note and the current User. favour and
 * unfavour update the same Note and redraw only the like line. Clicks are passed to
 * onClickListener with the row tagged by its note, while expand and collapse state is kept on the
 * Note so a recycled row can restore it.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.transformations.CircleTransformation;
import com.zaltarex.growup.R;
import com.zaltarex.growup.adapter.CommunityImageAdapter;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.bean.NoteReply;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.util.DateUtil;
import com.zaltarex.invitation.SmileUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityListItem2 extends CommunityListItem implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private LinearLayout commentsWrapper;
	private ImageView headIcon;
	private GridView imageGrid;
	private TextView userName;
	private TextView topone;
	private CollapsibleTextView content;
	private TextView publishTime;
	private TextView comeFrom;
	private TextView delete, likes;
	private View likeDivider;
	private ExpandableLinearLayout commentsContainer;
	CommunityImageAdapter communityImageAdapter;
	private ImageButton op, like;
	private View divier;
	private TextView toggleButton;
	/**
	 * Pool of reply TextViews reused by index across setData calls. It only grows and is never
	 * cleared, so a row keeps as many views as the most replies it has shown.
	 */
	ArrayList<TextView> commentViews = new ArrayList<TextView>();
	RequestManager imageLoader;
	/**
	 * Note text size in pixels, because getDimension converts units. It sizes the like icon and
	 * each reply's text.
	 */
	private float textsize;

	CircleTransformation circleTransformation;

	public CommunityListItem2(Context context, RequestManager imageLoader) {
		super(context);
		this.imageLoader = imageLoader;
		communityImageAdapter = new CommunityImageAdapter(this.getContext(),
				imageLoader);
		imageGrid.setAdapter(communityImageAdapter);
	}

	@Override
	protected void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.community_listitem_type2,
				this, true);
		headIcon = (ImageView) findViewById(R.id.com_headicon);
		imageGrid = (GridView) findViewById(R.id.com_image_grid);
		userName = (TextView) findViewById(R.id.com_username);
		topone = (TextView) findViewById(R.id.com_topone);
		content = (CollapsibleTextView) findViewById(R.id.com_content);

		publishTime = (TextView) findViewById(R.id.com_publish_time);
		likes = (TextView) findViewById(R.id.com_like);
		like = (ImageButton) findViewById(R.id.com_favour);
		likeDivider = findViewById(R.id.com_like_divider);
		comeFrom = (TextView) findViewById(R.id.com_comefrom);
		delete = (TextView) findViewById(R.id.com_delete);
		op = (ImageButton) findViewById(R.id.com_imagebutton);
		commentsWrapper = (LinearLayout) findViewById(R.id.com_comment_wrapper);
		toggleButton = (TextView) findViewById(R.id.com_toggle_button);
		commentsContainer = (ExpandableLinearLayout) findViewById(R.id.com_comment_container);
		divier = findViewById(R.id.com_divider);
		textsize = context.getResources().getDimension(
				R.dimen.community_note_textsize);
	}

	@Override
	public void reset() {
		userName.setText("");
		topone.setVisibility(View.INVISIBLE);
		content.setText("");
		content.setCollapsibleState(CollapsibleTextView.COLLAPSIBLE_STATE_NONE);
		publishTime.setText("");
		comeFrom.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);
		likes.setVisibility(View.GONE);
		likeDivider.setVisibility(View.GONE);
		commentsContainer.removeAllViews();
		commentsWrapper.setVisibility(View.VISIBLE);
		imageGrid.setVisibility(View.GONE);
		divier.setVisibility(View.VISIBLE);
		like.setImageResource(R.drawable.unfavour);
	}

	/**
	 * Note currently bound to this row. It is shared by the click handlers, showFavour and
	 * favour/unfavour, and stays null until setData gets two non-null arguments.
	 */
	Note note;

	@Override
	public void setData(Note data, User userDetail) {
		reset();
		// If either argument is null, the row is left in its reset, empty state.
		if (data != null && userDetail != null) {
			this.note = data;
			showHeadIcon(note.getUserIcon());
			headIcon.setOnClickListener(this);
			userName.setText(note.getUserName());
			// Shows the pin badge only when the modify time is more than one hour (3,600,000 ms)
			// ahead of now. For example, a note modified now plus two hours shows it, and a note
			// modified now does not.
			if(note.getModify()>System.currentTimeMillis()+60l*60l*1000l)
			{
				topone.setVisibility(View.VISIBLE);
			}

			// Only the exact value "F" picks the female colour. Null, empty or any other value
			// falls back to the male colour.
			if (!TextUtils.isEmpty(data.getUserSex())
					&& data.getUserSex().equals("F")) {
				int color = getContext().getResources().getColor(
						R.color.female_color);
				userName.setTextColor(color);
				((BorderImageView) headIcon).setBorderColor(color);
			} else {
				int color = getContext().getResources().getColor(
						R.color.male_color);
				userName.setTextColor(color);
				((BorderImageView) headIcon).setBorderColor(color);
			}
			content.setLineSpacing(2, 1.2f);

			setContent(content.getInnerTextView(), note.getNoteContent());

			publishTime.setText(DateUtil.getTimeString(data.getGmtCreate(),
					getContext().getResources()));
			// The address "null-null" is treated the same as no address.
			if (note.getAddress() == null
					|| note.getAddress().equals("null-null")) {
				comeFrom.setVisibility(View.GONE);
			} else {
				comeFrom.setVisibility(View.VISIBLE);
				comeFrom.setText(note.getAddress());
			}

			// The delete action appears only when the signed-in user wrote the note.
			if (userDetail != null
					&& userDetail.userId.equals(note.getUserId())) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(this);
			}
			if (note.getIsLike() != null && note.getIsLike() == 1) {
				like.setImageResource(R.drawable.favour_red);
			}

			// showFavour runs before setComment, and both may change the shared wrapper and
			// divider visibility.
			showFavour();
			setComment(note, note.getReplys());
			op.setOnClickListener(this);
			like.setOnClickListener(this);
			if (note.getNoteImages() != null && note.getNoteImages().size() > 0) {
				imageGrid.setVisibility(View.VISIBLE);
				communityImageAdapter.setImageUrls(note.getNoteImages());
				imageGrid.setOnItemClickListener(this);
			}
		}
	}

	SpannableString favourString;

	/**
	 * Shows the like line or hides it, and sets the wrapper and divider around it. The wrapper is
	 * hidden only when there are no likes and no replies.
	 */
	private void showFavour() {
		if (note.getTopLikes() == null || note.getTotalLike() <= 0) {
			if(note.getReplys()==null ||note.getReplys().size()==0)
			{
				commentsWrapper.setVisibility(View.GONE);
			}
			likes.setVisibility(View.GONE);
			likeDivider.setVisibility(View.GONE);
			
		} else {
			commentsWrapper.setVisibility(View.VISIBLE);
			likes.setVisibility(View.VISIBLE);
			if (note.getReplys() == null || note.getReplys().size() == 0) {
				likeDivider.setVisibility(View.GONE);
				commentsContainer.setVisibility(View.GONE);

			} else {
				likeDivider.setVisibility(View.VISIBLE);
			}

			// The leading space is a one-character slot for the icon span. The count suffix is
			// added only above ten likes, so 12 likes gives " " + names + the cm_favour text with
			// 12, and 10 likes gives names only.
			String fstr = " "
					+ note.likeToString()
					+ (note.getTotalLike() > 10 ? getContext().getString(
							R.string.cm_favour, note.getTotalLike()) : "");
			favourString = new SpannableString(fstr);
			Drawable drawable = getResources().getDrawable(R.drawable.favour_blue);
			// The icon is drawn as a square the size of the text so it lines up with the names.
			drawable.setBounds(0, 0, (int)textsize, (int)textsize);
			ImageSpan span = new ImageSpan(drawable);

			favourString.setSpan(span, 0, 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
					Color.parseColor("#ff009cff"));

			// The blue colour covers everything after the icon slot.
			favourString.setSpan(foregroundSpan, 1, favourString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			likes.setText(favourString);
		}

	}

	@Override
	public void favour(String who) {
		// Updates the model first, then redraws from it. The reply list is not rebuilt.
		note.setIsLike(1);
		like.setImageResource(R.drawable.favour_red);
		note.addLike(who);
		showFavour();
	}

	@Override
	public void unfavour(String who) {
		note.setIsLike(0);
		like.setImageResource(R.drawable.unfavour);
		note.removeLike(who);
		showFavour();
	}

	/**
	 * Builds one styled TextView per reply, reusing pooled views, and adds each one to the
	 * collapsible container.
	 */
	public void setComment(Note note, List<NoteReply> replys) {
		if (replys == null || replys.size() == 0) {
			if (note.getTotalLike() < 1) {
				// 如果点赞数少于1，隐藏整个评论栏
				commentsWrapper.setVisibility(View.GONE);
			} else {
				// 有点赞但是没有评论，隐藏分割线
				likeDivider.setVisibility(View.GONE);
				toggleButton.setVisibility(View.GONE);
				commentsContainer.setVisibility(View.GONE);
			}
			return;
		}
		commentsContainer.setVisibility(View.VISIBLE);
		// More than ten replies, which matches the container's visible limit, shows the toggle.
		// The expanded flag is set before any view is added, because addView uses it to decide
		// whether older replies stay on screen.
		if (replys.size() > 10) {
			toggleButton.setVisibility(View.VISIBLE);
			if (note.isCommentsIsExpanded()) {
				commentsContainer.setIsExpanded(true);
				toggleButton.setText(content.getResources().getString(
						R.string.note_comment_collapse));
			} else {
				commentsContainer.setIsExpanded(false);
				toggleButton.setText(content.getResources().getString(
						R.string.note_comment_expand));
			}
			// 监听收起展开操作，设置note中状态标示
			toggleButton.setOnClickListener(this);
		} else {
			toggleButton.setVisibility(View.GONE);
		}

		TextView comment;
		for (int i = 0; i < replys.size(); i++) {
			NoteReply reply = replys.get(i);

			// Reuses a pooled view when one exists for this index, otherwise creates and
			// configures one and adds it to the pool.
			if (i < commentViews.size()) {
				comment = commentViews.get(i);
			} else {
				comment = new TextView(getContext());
				comment.setLineSpacing(2, 1.2f);
				comment.setPadding(5, 2, 5, 0);
				comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
				comment.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
				comment.setAutoLinkMask(Linkify.WEB_URLS);
				comment.setMovementMethod(LinkMovementMethod.getInstance());
				commentViews.add(comment);
			}

			Spannable commentTextSpan;
			// A null or empty target id means a plain reply, shown as "name:text".
			if (reply.getToUserId() == null || reply.getToUserId().equals("")) {

				String commentText = reply.getUserName() + ":"
						+ reply.getReplyContent();
				commentTextSpan = SmileUtils.getSmiledText(getContext(),
						commentText);
				// The name span covers the name plus the colon. For "Ann:hi" it spans 0 to 4.
				commentTextSpan.setSpan(new NameSpan(reply.getUserName(), reply
						.getUserId(), false, note, reply), 0, reply
						.getUserName().length() + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				String commentText = reply.getUserName()
						+ getContext().getResources().getString(
								R.string.note_reply) + reply.getToUserName()
						+ ":" + reply.getReplyContent();
				commentTextSpan = SmileUtils.getSmiledText(getContext(),
						commentText);
				// With a reply target, the author span covers the name only.
				commentTextSpan.setSpan(new NameSpan(reply.getUserName(), reply
						.getUserId(), false, note, reply), 0, reply
						.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Where the target name starts depends on the reply word. With "@", "Ann@Bob:hi"
				// gives a target span from 4 to 8, which covers "Bob:".
				if (getContext().getResources().getString(R.string.note_reply)
						.equals("@")) {
					commentTextSpan.setSpan(new NameSpan(reply.getToUserName(),
							reply.getToUserId(), true, note, reply), reply
							.getUserName().length() + 1,
							reply.getUserName().length() + 1
									+ reply.getToUserName().length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					// For any other reply word, the target span starts two characters after the
					// author name.
					commentTextSpan.setSpan(new NameSpan(reply.getToUserName(),
							reply.getToUserId(), true, note, reply), reply
							.getUserName().length() + 2,
							reply.getUserName().length() + 2
									+ reply.getToUserName().length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			comment.setText(commentTextSpan);
			commentsContainer.addView(comment);

		}
	}

	private void showHeadIcon(String userHead) {
		// A single circle transformation is created on first use and reused for every avatar this
		// row loads.
		if (circleTransformation == null) {
			circleTransformation = new CircleTransformation(getContext());
		}
		
		// The avatar URL is formed by appending the head value to a fixed image endpoint.
		String headurl ="http://www.growup.example/growth/FileCenter!showImage2.zk?type=nml&name="+userHead;
		imageLoader.load(headurl)
				.placeholder(R.drawable.b_person).transform(
						new BitmapTransformation[]{circleTransformation}).into(headIcon);
	}

	@Override
	public void hideDivider() {
		divier.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		// Tags the row with its note so the listener can read it through getTag.
		this.setTag(note);
		switch (view.getId()) {
		// Action codes passed to the listener: 4 for the avatar, 1 for the menu button, 3 for
		// like, 0 for delete.
		case R.id.com_headicon:
			if (onClickListener != null)
				onClickListener.onClick(this, 4);
			break;

		case R.id.com_imagebutton:
			if (onClickListener != null)
				onClickListener.onClick(this, 1);
			break;
		case R.id.com_favour:
			if (onClickListener != null) {
				onClickListener.onClick(this, 3);
			}
			break;
		case R.id.com_delete:
			if (onClickListener != null)
				onClickListener.onClick(this, 0);
			break;
		case R.id.com_toggle_button:
			commentsContainer.toggle();
			if (commentsContainer.isExpanded()) {
				toggleButton.setText(content.getResources().getString(
						R.string.note_comment_collapse));
			} else {
				toggleButton.setText(content.getResources().getString(
						R.string.note_comment_expand));
			}
			// Saves the new state on the note so that setComment can restore it after the row is
			// recycled.
			note.setCommentsIsExpanded(commentsContainer.isExpanded());
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (onClickListener != null) {
			// Passes the tapped image index and the note's image list.
			onClickListener.onClick(position, note.getNoteImages());
		}
	}

}
