/*
 * Renders one community post as a list row: author avatar, name, content, publish time, location,
 * a like summary line and the list of replies. The constructor keeps a Glide RequestManager, init
 * inflates the layout and caches its children, and setData first calls reset and then fills each
 * part; showFavour and setComment both decide the visibility of the shared comments wrapper, like
 * divider and comments container. favour and unfavour change the held note and redraw the like
 * line. Clicks tag the view with the note and pass an integer code to onClickListener, except the
 * toggle button, which expands or collapses the replies locally. setData must have run before
 * favour, unfavour or any click, since they all read the note field.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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

public class CommunityListItem0 extends CommunityListItem implements View.OnClickListener{
    private ImageView headIcon;
    private TextView userName;
    private TextView publishTime;
    private CollapsibleTextView content;
    private ImageButton op;
    private ImageButton like;
    private ExpandableLinearLayout commentsContainer;
    private LinearLayout commentsWrapper;
    private TextView comeFrom;
    private TextView delete;

    private TextView topone;
    
    private TextView likes;
  
    /**
     * Pool of reply TextViews kept across setData calls, so a reused row creates new views only
     * when a post has more replies than any earlier one.
     */
    private ArrayList<TextView> commentViews = new ArrayList<TextView>();

    private CommunityImageAdapter communityImageAdapter;
   
    private Note note;
    
    private View divier;
    
    private TextView toggleButton;
    private View likeDivider;
    RequestManager imageLoader;
    
    private SpannableString favourString;
    
    /**
     * Pixel size from getDimension, shared by the toggle button, every reply view and the bounds
     * of the like icon.
     */
    private float textsize;

	public CommunityListItem0(Context context,RequestManager imageLoader) {
		super(context);
		this.imageLoader=imageLoader;
	}

	@Override
	protected void init(Context context) {
		// Inflates with attachToRoot true, so the layout's views become children of this item and
		// findViewById below searches them.
		LayoutInflater.from(context).inflate(R.layout.community_listitem_type0, this, true);
		headIcon = (ImageView)findViewById(R.id.com_headicon);
		userName = (TextView)findViewById(R.id.com_username);
		topone = (TextView)findViewById(R.id.com_topone);
		content = (CollapsibleTextView)findViewById(R.id.com_content);
		publishTime = (TextView)findViewById(R.id.com_publish_time);
		
		likes = (TextView)findViewById(R.id.com_like);
		//喜欢按钮
		like = (ImageButton)findViewById(R.id.com_favour);
		likeDivider = findViewById(R.id.com_like_divider);
		comeFrom = (TextView)findViewById(R.id.com_comefrom);
		delete = (TextView)findViewById(R.id.com_delete);
		op = (ImageButton)findViewById(R.id.com_imagebutton);
		commentsWrapper = (LinearLayout)findViewById(R.id.com_comment_wrapper);
		toggleButton = (TextView)findViewById(R.id.com_toggle_button);
		textsize = context.getResources().getDimension(R.dimen.community_note_textsize);
		toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		commentsContainer = (ExpandableLinearLayout)findViewById(R.id.com_comment_container);
		
		divier = findViewById(R.id.com_divider);
	}

	@Override
	public void reset() {
		// Returns the row to a blank state so nothing from the previous post shows when setData
		// fills it with another one.
		userName.setText("");
		topone.setVisibility(View.INVISIBLE);
		content.setText("");
		content.setCollapsibleState(CollapsibleTextView.COLLAPSIBLE_STATE_NONE);
		publishTime.setText("");
		//隐藏位置	
		comeFrom.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);
		likes.setVisibility(View.GONE);
		likeDivider.setVisibility(View.GONE);
		
		// Detaches the pooled reply views; without this, adding them again in setComment would
		// fail because a view cannot be added while it still has a parent.
		commentsContainer.removeAllViews();
		commentsWrapper.setVisibility(View.VISIBLE);
		divier.setVisibility(View.VISIBLE);
		like.setImageResource(R.drawable.unfavour);
		
		toggleButton.setVisibility(View.GONE);
	}

	@Override
	public void setData(Note note, User user) {
		reset();
	
		// On a null note or user the row stays blank and the note field keeps its old value.
		if(note == null || user == null) return;
		this.note = note;
		
		showHeadIcon(note.getUserIcon());
		
		headIcon.setOnClickListener(this);
		
		userName.setText(note.getUserName());
		
		// The marker shows only when the modify time is more than 3,600,000 ms (one hour) ahead of
		// the current clock.
		if(note.getModify() > System.currentTimeMillis()+3600000L){
			topone.setVisibility(View.VISIBLE);
		}
		
		// Only the exact value "F" picks the female colour; null, empty or any other value falls
		// through to the male colour.
		if(!TextUtils.isEmpty(note.getUserSex()) && note.getUserSex().equals("F")){
			int color = getContext().getResources().getColor(R.color.female_color);
			userName.setTextColor(color);
			((BorderImageView)headIcon).setBorderColor(color);
		}else{
			int color = getContext().getResources().getColor(R.color.male_color);
			userName.setTextColor(color);
			((BorderImageView)headIcon).setBorderColor(color);
		}
		
		content.setLineSpacing(2.0f, 1.2f);
		setContent(content.getInnerTextView(), note.getNoteContent());
		
		publishTime.setText(DateUtil.getTimeString(note.getGmtCreate(), getContext().getResources()));
		
		// A missing address and the literal text "null-null" are both treated as no location.
		if(note.getAddress() == null || note.getAddress().equals("null-null")){
			comeFrom.setVisibility(View.GONE);
		}else{
			comeFrom.setVisibility(View.VISIBLE);
			comeFrom.setText(note.getAddress());
		}
		
		// The delete action is offered only when the viewer's id equals the note author's id.
		if(user != null && user.userId.equals(note.getUserId())){
			//本人留言可以删除
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
		}
		
		if(note.getIsLike() != null && note.getIsLike() == 1){
			like.setImageResource(R.drawable.favour_red);
		}
		
		showFavour();
		
		setComment(note,note.getReplys());
		
		op.setOnClickListener(this);
		like.setOnClickListener(this);
	}
	
	private void showFavour(){
		
		// The like line appears only when the top-likes list is present and the total is positive;
		// with no likes and no replies the whole wrapper is hidden.
		if(note.getTopLikes() != null && note.getTotalLike() > 0){
			commentsWrapper.setVisibility(View.VISIBLE);
			likes.setVisibility(View.VISIBLE);
			if(note.getReplys() != null && note.getReplys().size() > 0){
				likeDivider.setVisibility(View.VISIBLE);
			}else{
				likeDivider.setVisibility(View.GONE);
				commentsContainer.setVisibility(View.GONE);
			}
			
			// The leading space is a placeholder that the ImageSpan below replaces with the icon.
			// The count suffix is added only above ten, so a total of 12 appends the formatted
			// cm_favour text and a total of 7 appends nothing.
			String fstr = " "+ note.likeToString() + 
			(note.getTotalLike() > 10?getContext().getString(R.string.cm_favour,note.getTotalLike()):"");
			
			favourString = new SpannableString(fstr);
			
			Drawable drawable= getResources().getDrawable(R.drawable.favour_blue);
			drawable.setBounds(0, 0, (int) textsize, (int) textsize);
			ImageSpan span=new ImageSpan(drawable);
			
			favourString.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
			
			// Colours everything after the icon character, from index 1 to the end.
			favourString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff009cff")), 1, favourString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			likes.setText(favourString);
			
		}else{
			if(note.getReplys() == null || note.getReplys().size() == 0)
				commentsWrapper.setVisibility(View.GONE);
			likes.setVisibility(View.GONE);
			likeDivider.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void favour(String who) {
		// Updates the note before redrawing, because showFavour reads its like list and totals to
		// rebuild the line.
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
	
	public void setComment(Note note,final List<NoteReply> replys){
		
		// Without replies, the wrapper is hidden when there are also no likes; otherwise only the
		// reply parts are hidden and the like line stays.
		if(replys == null || replys.size() == 0){
			if(note.getTotalLike() < 1){
				commentsWrapper.setVisibility(View.GONE);
			}else{
				likeDivider.setVisibility(View.GONE);
				toggleButton.setVisibility(View.GONE);
				commentsContainer.setVisibility(View.GONE);
			}
			return;
		}
		
		commentsContainer.setVisibility(View.VISIBLE);
		// Only lists of more than ten replies get the toggle, and its starting state comes from
		// the note, so the same expansion returns when the row is rebound.
		if(replys.size() > 10){
			//超过展开，折叠按钮
			toggleButton.setVisibility(View.VISIBLE);
			if(note.isCommentsIsExpanded()){
				commentsContainer.setIsExpanded(true);
				toggleButton.setText(content.getResources().getString(R.string.note_comment_collapse));
			}else{
				commentsContainer.setIsExpanded(false);
				toggleButton.setText(content.getResources().getString(R.string.note_comment_expand));
			}			
			toggleButton.setOnClickListener(this);
		}else{
			toggleButton.setVisibility(View.GONE);
		}
		
		for(int i=0;i<replys.size();i++){
			NoteReply reply = replys.get(i);
			TextView comment = null;
			// reuse previously created comment views where possible
			if(i < commentViews.size()){
				comment = commentViews.get(i);
			}else{
				comment = new TextView(getContext());
				comment.setLineSpacing(2.0f, 1.2f);
				comment.setPadding(5, 2, 5, 0);
				comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
				comment.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
				comment.setAutoLinkMask(Linkify.WEB_URLS);
				comment.setMovementMethod(LinkMovementMethod.getInstance());
				commentViews.add(comment);
			}
			Spannable commentTextSpan = null;
			if(reply.getToUserId() != null && !reply.getToUserId().equals("")){
				// The span offsets below come from the lengths of the raw name strings. The text
				// itself first passes through SmileUtils, and the spans are then set on what it
				// returns.
				String commentText = reply.getUserName() + getContext().getResources().getString(R.string.note_reply) + reply.getToUserName() + ":" +reply.getReplyContent();
				commentTextSpan = SmileUtils.getSmiledText(getContext(), commentText);
				
				// The first span covers the replier's name. For "Ann" replying to "Bo" this is
				// indices 0 to 3, and the second span, marked true, covers 4 to 7.
				commentTextSpan.setSpan(new NameSpan(reply.getUserName(), reply.getUserId(), false, note,reply), 0, reply.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The second span carries the addressee's name and id.
				commentTextSpan.setSpan(new NameSpan(reply.getToUserName(), reply.getToUserId(), true, note,reply), 
						reply.getUserName().length()+ 1, 
						reply.getUserName().length()+ 1+reply.getToUserName().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			}else {
				String commentText = reply.getUserName() + ":" + reply.getReplyContent();
				commentTextSpan = SmileUtils.getSmiledText(getContext(), commentText);
				// Here the span covers the name plus the following colon, length + 1.
				commentTextSpan.setSpan(new NameSpan(reply.getUserName(), reply.getUserId(), false, note,reply), 0, reply.getUserName().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			comment.setText(commentTextSpan);
			commentsContainer.addView(comment);
		}
	}

	private void showHeadIcon(String userHead) {
		// The circle transformation is created once and reused for every later avatar load on this
		// item.
		if(circleTransformation == null)
			circleTransformation =  new CircleTransformation(getContext());
		// Shows the placeholder until the image loads, then draws the avatar cropped to a circle
		// by the transformation.
		imageLoader.load("http://www.growup.example/growth/FileCenter!showImage2.zk?type=nml&name="+userHead)
		.placeholder(R.drawable.b_person)
		.transform(new BitmapTransformation[]{circleTransformation})
		.into(headIcon);
	}
	
	@Override
	public void hideDivider() {
		divier.setVisibility(View.INVISIBLE);
	}
	
	CircleTransformation circleTransformation;

	@Override
	public void onClick(View v) {
		// The note is set as the tag before dispatching, so the listener can get the post from the
		// view passed to it.
		setTag(note);
		switch (v.getId()) {
			case R.id.com_delete:
				if(onClickListener != null)onClickListener.onClick(this,0);
				break;
			case R.id.com_imagebutton:
				if(onClickListener != null)onClickListener.onClick(this,1);
				break;
			case R.id.com_headicon:
				if(onClickListener != null)onClickListener.onClick(this,4);
				break;
			case R.id.com_favour:
				if(onClickListener != null)onClickListener.onClick(this,3);
				break;
			case R.id.com_toggle_button:
				// The toggle is handled here without the listener. The new expansion state is
				// stored on the note so that setComment can restore it on the next bind.
				commentsContainer.toggle();
				if(commentsContainer.isExpanded()){
					toggleButton.setText(content.getResources().getString(R.string.note_comment_collapse));
				}else{
					toggleButton.setText(content.getResources().getString(R.string.note_comment_expand));
				}
				note.setCommentsIsExpanded(commentsContainer.isExpanded());
				break;
		default:
			break;
		}
	}


}
