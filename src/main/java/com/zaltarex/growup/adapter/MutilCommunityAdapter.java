/*
 * Turns a list of community notes into list rows and turns taps on those rows into actions.
 * getView picks one of three row views by how many images a note has, binds the note, and attaches
 * a MyOnClickListener. That listener opens the image viewer, profile, link, dialer or mail
 * screens, and sends like, reply and delete requests through NoteAction. The reply and delete
 * results come back through listeners that change the Note objects or the notes list and then call
 * notifyDataSetChanged. replyString holds the draft reply text shared by every reply dialog.
 */
package com.zaltarex.growup.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaltarex.growup.GApplication;
import com.zaltarex.growup.ImagePagerActivity;
import com.zaltarex.growup.NewsDetail;
import com.zaltarex.growup.PersonInfoActivity;
import com.zaltarex.growup.R;
import com.zaltarex.growup.action.NoteAction;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.bean.NoteImage;
import com.zaltarex.growup.bean.NoteReply;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.dialog.AlertDialog;
import com.zaltarex.growup.dialog.EmojiDialog;
import com.zaltarex.growup.dialog.NoticeDialog;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.view.CommunityListItem;
import com.zaltarex.growup.view.CommunityListItem0;
import com.zaltarex.growup.view.CommunityListItem1;
import com.zaltarex.growup.view.CommunityListItem2;

import java.util.ArrayList;
import java.util.List;

public class MutilCommunityAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference from setList, so delete removes notes from the caller's own list.
	 */
	private List<Note> notes;

	protected static final boolean SONG_DEBUG = false;
	protected static final String SONG_TAG = "CommunityAdapter";
	private ListView list;
	private String replyLabel;
	/**
	 * Starts empty, so the first reply dialog opens blank. Each EmojiDialog's text-change listener
	 * updates it, and any reply result clears it.
	 */
	private String replyString = "";
	/**
	 * Only blocks opening the profile from the head icon. Other taps are unaffected.
	 */
	boolean isHeadIconClickable = true;

	private float textsize;

	private NoteAction noteAction;

	RequestManager imageLoader;

	public MutilCommunityAdapter(Context context, RequestManager imageLoader) {
		this.context = context;
		replyLabel = context.getResources().getString(R.string.note_reply);
		noteAction = new NoteAction(context);
		this.imageLoader = imageLoader;
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	/**
	 * Keeps the inner ListView, because EmojiDialog is given a plain ListView.
	 */
	public void setListView(PullToRefreshListView list) {
		this.list = list.getRefreshableView();
	}

	/**
	 * Swaps in the list without calling notifyDataSetChanged.
	 */
	public void setList(List<Note> notes) {
		this.notes = notes;
	}

	/**
	 * Creates the list on first use, so addAll works before setList has been called.
	 */
	public void addAll(ArrayList<Note> notes) {
		if (this.notes == null) {
			this.notes = new ArrayList<Note>();
		}
		this.notes.addAll(notes);
	}

	public void setHeadIconClickable(boolean enable) {
		isHeadIconClickable = enable;
	}

	@Override
	public int getCount() {
		return notes == null ? 0 : notes.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Maps image count to a row type: null or 0 images gives 0, 1 image gives 1, and 3 images
		// gives 2. The result must stay within 0..2 to match getViewTypeCount.
		int type = 0;
		if (notes != null) {
			if (notes.get(position).getNoteImages() != null) {
				int numb = notes.get(position).getNoteImages().size();
				if (numb == 0) {
					type = 0;
				} else if (numb == 1) {
					type = 1;
				} else {
					type = 2;
				}
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// ListView keeps a separate recycle pool for each type, so this must cover every value
		// getItemViewType returns.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return notes == null ? null : notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift once a note above is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		// A recycled convertView already has this position's type, so only new views need the type
		// switch.
		if (convertView == null) {
			if (type == 0) {
				convertView = new CommunityListItem0(context, imageLoader);
			} else if (type == 1) {
				convertView = new CommunityListItem1(context, imageLoader);
			} else {
				convertView = new CommunityListItem2(context, imageLoader);
			}

		}
		((CommunityListItem) convertView).setOnClickListener(new MyOnClickListener());
		((CommunityListItem) convertView).setData(notes.get(position), GApplication.getLoginUser());
		// Hides the divider on the last row only.
		if (position == notes.size() - 1) {
			((CommunityListItem) convertView).hideDivider();
		}
		return convertView;
	}

	/**
	 * position is the index of the tapped image within noteImages, and the viewer starts there.
	 */
	private void imageBrower(int position, ArrayList<NoteImage> noteImages) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", noteImages);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * The result clears the draft even when no NoteReply comes back. It redraws in either case.
	 */
	private void reply(final Note note, final String content) {
		noteAction.reply(note.getId(), content, new Request.ResultListener<NoteReply>() {
			@Override
			public void onResult(ProgressDialog dialog, int status, NoteReply object, Object extra) {
				replyString = "";
				if (object != null)
					note.addReplys(object);
				notifyDataSetChanged();
			}

		});
	}

	/**
	 * When the result also carries a NoteReply in extra, both are passed to addReplys together.
	 * Otherwise only the new reply is added.
	 */
	private void replyOther(final Note note, final String content, final NoteReply touser) {
		noteAction.replyOther(note.getId(), content, touser, new Request.ResultListener<NoteReply>() {
			@Override
			public void onResult(ProgressDialog dialog, int status, NoteReply object, Object extra) {
				replyString = "";
				if (extra != null && object != null) {
					note.addReplys(object, (NoteReply) extra);
				} else if (object != null) {
					note.addReplys(object);
				}
				notifyDataSetChanged();
			}

		});
	}

	/**
	 * Same as the overload above, but also sends the target's name and id, which come from the
	 * tapped text.
	 */
	private void replyOther(final Note note, final String content, final String userName, final String userId,
			final NoteReply touser) {
		noteAction.replyOther(note.getId(), content, userName, userId, touser, new Request.ResultListener<NoteReply>() {
			@Override
			public void onResult(ProgressDialog dialog, int status, NoteReply object, Object extra) {
				replyString = "";
				if (extra != null && object != null) {
					note.addReplys(object, (NoteReply) extra);
				} else if (object != null) {
					note.addReplys(object);
				}
				notifyDataSetChanged();
			}

		});
	}

	/**
	 * Sends the request without a result listener. The row was already changed in onClick case 3,
	 * so a failed request leaves the row showing the new state.
	 */
	private void favour(Note note) {
		noteAction.favour(note.getId());
	}

	private void unfavour(Note note) {
		noteAction.unfavour(note.getId());
	}

	/**
	 * Dismisses the progress dialog handed back and removes the note only when status is 0. It
	 * redraws whatever the status.
	 */
	private void delete(final Note note) {
		noteAction.delete(note.getId(), false, new Request.ResultListener<String>() {
			@Override
			public void onResult(ProgressDialog dialog, int status, String object, Object extra) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (status == 0)
					notes.remove(note);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Deletes by the reply's id with the flag set to true, where delete above passes false. The
	 * reply is removed from its note only on status 0.
	 */
	private void deleteReply(final Note note, final NoteReply reply) {
		noteAction.delete(reply.getId(), true, new Request.ResultListener<String>() {
			@Override
			public void onResult(ProgressDialog dialog, int status, String object, Object extra) {
				if (status == 0)
					note.getReplys().remove(reply);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Opens the profile with a User built from the id alone.
	 */
	private void toUserInfo(String userid) {
		Intent intent = new Intent(context, PersonInfoActivity.class);
		intent.putExtra("user", new User(userid));
		context.startActivity(intent);
	}

	/**
	 * Each bound row has its own listener. The confirm dialogs are built once and then reused; their
	 * callbacks read the fields note and reply, set on each tap.
	 */
	private class MyOnClickListener implements CommunityListItem.OnClickListener {
		/**
		 * Confirms deleting a note. dialog1 confirms deleting a reply.
		 */
		AlertDialog dialog;
		AlertDialog dialog1;
		Note note;
		NoteReply reply;

		@Override
		public void onClick(int position, ArrayList<NoteImage> noteImages) {
			imageBrower(position, noteImages);
		}

		@Override
		public void onClick(View v, int type) {
			switch (type) {
			case 0: // delete note
				// Set before show, because the reused dialog's callback reads this field and not
				// the view.
				note = (Note) v.getTag();
				if (dialog == null) {
					dialog = new AlertDialog(context, context.getString(R.string.notice),
							context.getString(R.string.note_reply_delet_confirm), new AlertDialog.OnClickListener() {
								@Override
								public void onClick(int which, String value) {
									if (which == 1) {
										delete(note);
									}
								}
							});
				}
				dialog.show();

				break;
			case 1: // reply to note
				if (GApplication.getLoginUser() == null) {
					NoticeDialog dialog = new NoticeDialog(context);
					dialog.setTitle(context.getResources().getString(R.string.notice));
					dialog.setMessage(context.getResources().getString(R.string.note_reply_nologin));
					dialog.show();
				} else {
					note = (Note) v.getTag();
					// Passing replyString lets an unsent draft reappear when the dialog is opened
					// again.
					EmojiDialog replyDialog = new EmojiDialog(context, v, list, null, replyString);
					replyDialog.setOnClickListener(new EmojiDialog.OnClickListener() {
						@Override
						public void onClick(String result) {
							reply(note, result);
						}
					});
					replyDialog.setOnTextChangeListener(new EmojiDialog.OnTextChangeListener() {
						@Override
						public void onTextChanged(String result) {
							replyString = result;
						}
					});
					replyDialog.show();
				}
				break;
			case 3: // like / unlike
				if (GApplication.getLoginUser() == null) {
					NoticeDialog dialog = new NoticeDialog(context);
					dialog.setTitle(context.getResources().getString(R.string.notice));
					dialog.setMessage(context.getResources().getString(R.string.note_zan_nologin));
					dialog.show();
				} else {
					note = (Note) v.getTag();
					// An isLike value of 0 means not yet liked. The row is updated before the
					// request is sent.
					if (note.getIsLike() == 0) {
						((CommunityListItem) v).favour(GApplication.getLoginUser().name);
						favour(note);
					} else {
						((CommunityListItem) v).unfavour(GApplication.getLoginUser().name);
						unfavour(note);
					}
				}
				break;
			case 4: // head icon
				if (isHeadIconClickable) {
					note = (Note) v.getTag();
					toUserInfo(note.getUserId());
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onClick(View textview, String text, String userid, boolean isReplyed, Note note, NoteReply reply) {
			if (GApplication.getLoginUser() == null) {
				NoticeDialog dialog = new NoticeDialog(context);
				dialog.setTitle(context.getResources().getString(R.string.notice));
				dialog.setMessage(context.getResources().getString(R.string.note_reply_nologin));
				dialog.show();
			} else {
				// Tapping a reply that the user wrote, with isReplyed false, offers to delete it.
				// Any other tap opens a reply dialog aimed at the tapped text.
				if (!isReplyed && userid.equals(GApplication.getLoginUser().userId)) {
					// The parameters shadow these fields. The reused dialog1 callback names
					// MyOnClickListener.this explicitly, so it reads the values from the latest
					// tap rather than the first one.
					this.note = note;
					this.reply = reply;
					if (dialog1 == null) {
						dialog1 = new AlertDialog(context, context.getString(R.string.notice),
								context.getString(R.string.note_reply_delet_reply_confirm),
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(int which, String value) {
										if (which == 1) {
											deleteReply(MyOnClickListener.this.note, MyOnClickListener.this.reply);
										}
									}
								});
					}
					dialog1.show();
				} else {
					// The hint is the reply label followed by the tapped text, so the dialog shows
					// who is being answered.
					String replyHint = replyLabel + text;
					EmojiDialog replyDialog = new EmojiDialog(context, textview, list, replyHint, replyString);
					// When isReplyed is false, the plain replyOther is used. Otherwise the
					// overload that also passes the tapped text and userid is used.
					if (!isReplyed) {
						replyDialog.setOnClickListener(new EmojiDialog.OnClickListener() {
							@Override
							public void onClick(String result) {
								replyOther(note, result, reply);
							}
						});
					} else {
						replyDialog.setOnClickListener(new EmojiDialog.OnClickListener() {
							@Override
							public void onClick(String result) {
								replyOther(note, result, text, userid, reply);
							}
						});
					}

					replyDialog.setOnTextChangeListener(new EmojiDialog.OnTextChangeListener() {
						@Override
						public void onTextChanged(String result) {
							replyString = result;
						}
					});
					replyDialog.show();
				}
			}
		}

		@Override
		public void onClick(int type, String text) {
			// Type 1 opens text in NewsDetail, type 4 dials it and type 2 mails it; other types do
			// nothing. text is parsed as a Uri as it is, so it must already carry its tel: or
			// mailto: scheme.
			if (type == 1) {
				Intent intent = new Intent();
				intent.putExtra("url", text);
				intent.setClass(context, NewsDetail.class);
				context.startActivity(intent);
			} else if (type == 4) { // phone number
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(text));
				context.startActivity(intent);
			} else if (type == 2) { // e-mail address
				Uri uri = Uri.parse(text);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				context.startActivity(intent);
			}
		}
	}
}
