/*
 * Binds one community note to a reusable list row: avatar, user name coloured by sex, content,
 * time, place, a likes line, the comment list and the first image. setData drives each bind by
 * calling reset, filling the views, then calling showFavour and setComment, which both switch the
 * comments wrapper, like divider and comment container on and off. The row is recycled across
 * notes, so any view that reset does not restore must be set again on every bind, and comment
 * TextViews are pooled and reused. Clicks tag the row with the note and pass a numeric code to the
 * inherited listener. favour and unfavour change the stored note and redraw the likes line, so
 * setData must have run first.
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.transformations.CircleTransformation;
import com.zaltarex.growup.R;
import com.zaltarex.growup.adapter.CommunityImageAdapter;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.bean.NoteImage;
import com.zaltarex.growup.bean.NoteReply;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.util.DateUtil;
import com.zaltarex.invitation.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 用户头像（含性别边框）
 * 用户名（女生、男生不同颜色）；置顶标记
 * 心情内容
 * 发布时间
 * 来自(未知时不显示)
 * xx等赞了
 * 所有的评论，超过10条时显示展开收起
 * 图片
 */
@SuppressWarnings("deprecation")
public class CommunityListItem1 extends CommunityListItem
		implements
			View.OnClickListener {
	/**
	 * Shows only the first image of the note, sized in setData from its reported width and height
	 * against maxWidth.
	 */
	private CommunityListItemImageView onlyOneImage;

	private ImageView headIcon;
	private TextView userName;
	private TextView topone;
	private TextView delete;
	private CollapsibleTextView content;
	private TextView publishTime;
	private TextView comeFrom;
	private ImageButton op;

	private LinearLayout commentsWrapper;
	private ExpandableLinearLayout commentsContainer;
	private TextView toggleButton;
	private View likeDivider;
	private View divier;

	RequestManager imageLoader;
	CommunityImageAdapter communityImageAdapter;
	private Note note;
	private ImageButton like;
	private TextView likes;

	/**
	 * Note text size in pixels, read in init; used for comment text and as the side length of the
	 * like icon in the likes line.
	 */
	private float textsize;
	/**
	 * Largest display width in pixels for the note image, computed once by initSize.
	 */
	int maxWidth;

	/**
	 * Pool of comment views reused across binds; it grows to the largest reply count seen and
	 * never shrinks, while reset only detaches them from the container.
	 */
	ArrayList<TextView> commentViews = new ArrayList<TextView>();

	public CommunityListItem1(Context context, RequestManager imageLoader) {
		super(context);
		this.imageLoader = imageLoader;
	}

	private void initSize() {
		int roundCorner = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources()
						.getDisplayMetrics());

		// 62 + 8 + 10 + 12
		int slideHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 92, getContext().getResources()
						.getDisplayMetrics());
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		// Integer division drops the remainder before doubling, so the result is always even; at
		// 1080 px wide and density 3 it is (1080 - 276 - 18) / 4 * 2 = 196 * 2 = 392.
		maxWidth = (screenWidth - slideHeight - 2 * roundCorner) / 4 * 2;
	}

	@Override
	protected void init(Context context) {
		// Must run before the views are bound, because setData reads maxWidth.
		initSize();
		LayoutInflater.from(context).inflate(R.layout.community_listitem_type1,
				this, true);

		headIcon = (ImageView) findViewById(R.id.com_headicon);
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
		onlyOneImage = (CommunityListItemImageView) findViewById(R.id.com_onlyoneimg);
		commentsContainer = (ExpandableLinearLayout) findViewById(R.id.com_comment_container);
		divier = findViewById(R.id.com_divider);
		// getDimension returns pixels, which is why comments later set their size with
		// COMPLEX_UNIT_PX.
		textsize = context.getResources()
				.getDimension(R.dimen.community_note_textsize);
	}

	@Override
	public void reset() {
		// Restores the defaults a recycled row may have changed; the pin marker uses INVISIBLE so
		// it keeps its space, while the other optional views collapse.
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
		divier.setVisibility(View.VISIBLE);
		like.setImageResource(R.drawable.unfavour);
	}

	@Override
	public void setData(Note note, User user) {
		// Reset runs before the null check, so a null note or user still leaves an empty row
		// rather than the previous note's content.
		reset();
		if (note == null || user == null)
			return;
		this.note = note;

		showHeadIcon(note.getUserIcon());
		headIcon.setOnClickListener(this);
		userName.setText(note.getUserName());
		// The pin marker shows only when the note's modify time is more than one hour (3,600,000
		// ms) ahead of now.
		if (note.getModify() > System.currentTimeMillis() + 3600000)
			topone.setVisibility(View.VISIBLE);

		int sexColor = getContext().getResources().getColor(R.color.male_color);
		// Only the exact value "F" selects the female colour; empty, null or any other value keeps
		// the male colour.
		if (!TextUtils.isEmpty(note.getUserSex())
				&& note.getUserSex().equals("F"))
			sexColor = getContext().getResources()
					.getColor(R.color.female_color);

		userName.setTextColor(sexColor);
		((BorderImageView) headIcon).setBorderColor(sexColor);

		content.setLineSpacing(2f, 1.2f);
		setContent(content.getInnerTextView(), note.getNoteContent());
		publishTime.setText(DateUtil.getTimeString(note.getGmtCreate(),
				getContext().getResources()));

		// An address of "null-null" is handled the same as no address.
		if (note.getAddress() == null
				|| note.getAddress().equals("null-null")) {
			comeFrom.setVisibility(View.GONE);
		} else {
			comeFrom.setVisibility(View.VISIBLE);
			comeFrom.setText(note.getAddress());
		}

		// The delete link shows only when the viewer's id equals the note author's id.
		if (user != null && user.userId.equals(note.getUserId())) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
		}

		if (note.getIsLike() != null && note.getIsLike() == 1)
			like.setImageResource(R.drawable.favour_red);

		showFavour();
		setComment(note, note.getReplys());

		op.setOnClickListener(this);
		like.setOnClickListener(this);

		if (note.getNoteImages() != null && note.getNoteImages().size() > 0) {
			NoteImage img = note.getNoteImages().get(0);
			if (img.getWidth() > 0 && img.getHeight() > 0) {
				ViewGroup.LayoutParams p = onlyOneImage.getLayoutParams();
				// Tall images (height more than twice the width) get maxWidth as their width and
				// keep their aspect, so a 2000x5000 image with maxWidth 392 becomes 392x980.
				if (img.getHeight() > img.getWidth() * 2) {
					// height is much more than width
					p.width = maxWidth;
					p.height = img.getHeight() * maxWidth / img.getWidth();
					onlyOneImage.setLayoutParams(p);
				} else {
					// Images narrower than maxWidth are shown at their own pixel size; wider ones
					// are scaled to maxWidth, so 800x600 with maxWidth 392 becomes 392x294, with
					// truncating integer division.
					if (img.getWidth() < maxWidth) {
						p.width = img.getWidth();
						p.height = img.getHeight();
						onlyOneImage.setLayoutParams(p);
						onlyOneImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						p.width = maxWidth;
						p.height = maxWidth * img.getHeight() / img.getWidth();
						onlyOneImage.setLayoutParams(p);
						onlyOneImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}
			} else {
				// Without known dimensions the width wraps and the height is fixed at 200 dp.
				ViewGroup.LayoutParams p = onlyOneImage.getLayoutParams();
				p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				p.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
								.getDisplayMetrics());
				onlyOneImage.setLayoutParams(p);
			}
			onlyOneImage.setAdjustViewBounds(true);
			onlyOneImage.setGif(img.isGif());
			// SIZE_ORIGINAL asks Glide for the full-size bitmap, and centerCrop then fits it to
			// the layout size set above.
			imageLoader
					.load("http://files.example/growth/FileCenter!showImage2.zk?type=sml&name="
							+ img.getName()).override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).centerCrop().crossFade()
							.into(onlyOneImage);
			onlyOneImage.setOnClickListener(this);
		}
	}

	SpannableString favourString;

	private void showFavour() {
		// No likes hides the likes line and divider, and the whole wrapper too when there are also
		// no replies.
		if (note.getTopLikes() == null
				|| note.getTotalLike().intValue() <= 0) {
			if (note.getReplys() == null || note.getReplys().size() == 0)
				commentsWrapper.setVisibility(View.GONE);
			likes.setVisibility(View.GONE);
			likeDivider.setVisibility(View.GONE);
		} else {
			commentsWrapper.setVisibility(View.VISIBLE);
			likes.setVisibility(View.VISIBLE);
			if (note.getReplys() != null && note.getReplys().size() > 0) {
				likeDivider.setVisibility(View.VISIBLE);
			} else {
				likeDivider.setVisibility(View.GONE);
				commentsContainer.setVisibility(View.GONE);
			}
			// The leading space is a placeholder that the ImageSpan below replaces with the like
			// icon.
			String fstr = " ";
			// More than 10 likes appends the cm_favour text formatted with the total count.
			fstr += note.likeToString()
					+ (note.getTotalLike().intValue() > 10 ? getContext()
							.getString(R.string.cm_favour, note.getTotalLike())
							: "");
			favourString = new SpannableString(fstr);

			Drawable drawable = getResources()
					.getDrawable(R.drawable.favour_blue);
			drawable.setBounds(0, 0, (int) textsize, (int) textsize);
			ImageSpan span = new ImageSpan(drawable);
			// The icon covers character 0 only; the blue colour then covers every character from 1
			// to the end.
			favourString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			favourString.setSpan(new ForegroundColorSpan(
					Color.parseColor("#ff009cff")), 1, favourString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			likes.setText(favourString);
		}
	}

	@Override
	public void favour(String who) {
		// Updates the note first so showFavour redraws from the new like list.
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

	public void setComment(Note note, List<NoteReply> replys) {
		// With no replies the wrapper stays only when there are likes, and then only the likes
		// line inside it remains visible.
		if (replys == null || replys.size() == 0) {
			if (note.getTotalLike().intValue() < 1)
				commentsWrapper.setVisibility(View.GONE);
			else {
				likeDivider.setVisibility(View.GONE);
				toggleButton.setVisibility(View.GONE);
				commentsContainer.setVisibility(View.GONE);
			}
			return;
		}
		// Needed because reset does not restore the container, and an earlier bind of this
		// recycled row may have hidden it.
		commentsContainer.setVisibility(View.VISIBLE);
		// The expand toggle appears only above 10 replies; its state comes from the note, so it
		// survives the row being rebound.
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
			toggleButton.setOnClickListener(this);
		} else
			toggleButton.setVisibility(View.GONE);
		TextView comment;
		NoteReply reply;
		for (int i = 0; i < replys.size(); i++) {
			reply = replys.get(i);
			// Reuses a pooled view when one exists; new views get their styling once and join the
			// pool.
			if (i < commentViews.size()) {
				comment = commentViews.get(i);
			} else {
				comment = new TextView(getContext());
				comment.setLineSpacing(2f, 1.2f);
				comment.setPadding(5, 2, 5, 0);
				comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
				comment.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
				comment.setAutoLinkMask(Linkify.WEB_URLS);
				comment.setMovementMethod(LinkMovementMethod.getInstance());
				commentViews.add(comment);
			}
			Spannable commentTextSpan;
			if (reply.getToUserId() == null || reply.getToUserId().equals("")) {
				String commentText = reply.getUserName() + ":"
						+ reply.getReplyContent();
				commentTextSpan = SmileUtils.getSmiledText(getContext(),
						commentText);
				// The author span covers the name plus the colon, so "Ann:hi" spans indexes 0 to
				// 4.
				commentTextSpan.setSpan(new NameSpan(reply.getUserName(), reply
						.getUserId(), false,note,reply), 0, reply
						.getUserName().length() + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				String commentText = reply.getUserName()
						+ getContext().getResources().getString(
								R.string.note_reply) + reply.getToUserName()
						+ ":" + reply.getReplyContent();
				commentTextSpan = SmileUtils.getSmiledText(getContext(),
						commentText);
				// In reply form the text is author, reply marker, target name, colon, content; the
				// author span covers only the author name.
				commentTextSpan.setSpan(new NameSpan(reply.getUserName(), reply
						.getUserId(), false,note,reply), 0, reply
						.getUserName().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The target span starts after the reply marker, taken as one character when it is
				// "@" and two otherwise, and covers the target name plus the colon; for
				// "Ann@Bo:hi" that is indexes 4 to 7, covering "Bo:".
				if (getContext().getResources().getString(R.string.note_reply)
						.equals("@")) {
					commentTextSpan.setSpan(new NameSpan(reply.getToUserName(),
							reply.getToUserId(), true,note,reply), reply
							.getUserName().length() + 1, reply.getUserName()
							.length() + 1 + reply.getToUserName().length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					commentTextSpan.setSpan(new NameSpan(reply.getToUserName(),
							reply.getToUserId(), true,note,reply), reply
							.getUserName().length() + 2, reply.getUserName()
							.length() + 2 + reply.getToUserName().length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			comment.setText(commentTextSpan);
			commentsContainer.addView(comment);
		}
	}

	CircleTransformation circleTransformation;

	private void showHeadIcon(String userHead) {
		// One circle transformation is made lazily and then shared by every avatar load of this
		// row.
		if (circleTransformation == null)
			circleTransformation = new CircleTransformation(getContext());
		imageLoader
				.load("http://files.example/growth/FileCenter!showImage2.zk?type=nml&name="
						+ userHead).placeholder(R.drawable.b_person)
				.transform(new BitmapTransformation[]{circleTransformation}).into(headIcon);
	}

	@Override
	public void hideDivider() {
		// INVISIBLE keeps the divider's space; reset makes it visible again on the next bind.
		divier.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Tagging the row with the note lets the listener read the note from the view it receives.
		setTag(note);
		switch (v.getId()) {
			// Codes passed to the listener: 4 avatar, 1 option button, 3 like, 0 delete.
			case R.id.com_headicon :
				if (onClickListener != null) {
					setTag(note);
					onClickListener.onClick(this, 4);
				}
				break;
			case R.id.com_imagebutton :
				if (onClickListener != null) {
					setTag(note);
					onClickListener.onClick(this, 1);
				}
				break;
			case R.id.com_favour :
				// add or cancel favour
				if (onClickListener != null) {
					setTag(note);
					onClickListener.onClick(this, 3);
				}
				break;
			case R.id.com_delete :
				// delete the note
				if (onClickListener != null) {
					onClickListener.onClick(this, 0);
				}
				break;
			case R.id.com_toggle_button :
				// Toggling is handled here, and the new state is written back to the note so
				// setComment restores it on rebind.
				commentsContainer.toggle();
				if (commentsContainer.isExpanded()) {
					toggleButton.setText(content.getResources().getString(
							R.string.note_comment_collapse));
				} else {
					toggleButton.setText(content.getResources().getString(
							R.string.note_comment_expand));
				}
				note.setCommentsIsExpanded(commentsContainer.isExpanded());
				break;
			case R.id.com_onlyoneimg :
				if (onClickListener != null) {
					// Passes index 0 with the note's whole image list, since only the first image
					// is shown.
					onClickListener.onClick(0, note.getNoteImages());
				}
				break;
			default :
				break;
		}
	}
}
