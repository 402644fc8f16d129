/*
 * Lists the logged-in user's non-deleted invitations from the local database and lets the user
 * delete one or resend it. onCreate registers a broadcast receiver, binds the views, then loads
 * rows into a NoteReleaseAdapter. The invitations field and the adapter share one list object, so
 * removals and state changes made through either appear on the next refresh. Each row is drawn
 * from an integer state (0 failed, 2 uploading, any other value published), which the receiver
 * sets on failure broadcasts and refreshes by reloading on success broadcasts. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.zaltarex.growup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.invitation.Invitation;
import com.zaltarex.invitation.NoteReleaseService;
import com.zaltarex.invitation.PopupDialog;

import java.util.List;

public class NoteReleaseFailureActivity extends BaseActivity implements View.OnClickListener {

	ImageButton topBarLeft;
	ImageButton topBarRight;
	TextView topBarTitle;

	ListView failureList;
	
	List<Invitation> invitations;
	NoteReleaseAdapter adapter;
	
	PopupDialog popupDialog;
	
	Invitation selectInvitation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_release_list);
		register();
		findViews();
		loadInvitation();
	}

	private void findViews() {
		topBarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topBarRight = (ImageButton) findViewById(R.id.top_bar_right);
		topBarRight.setVisibility(View.INVISIBLE);
		topBarTitle = (TextView) findViewById(R.id.top_bar_text);
		topBarTitle.setText("发送失败");

		topBarLeft.setOnClickListener(this);

		// The string resource replaces the literal title set a few lines above.
		topBarTitle.setText(R.string.post_failure);
		
		failureList = (ListView) findViewById(R.id.nl_list);
		failureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Kept in a field because the dialog and its listener are built only once, on the
				// first click; the listener reads selectInvitation at click time, so it acts on
				// the most recently tapped row.
				selectInvitation = (Invitation) adapter.getItem(position);
				if(popupDialog == null) {
					popupDialog = new PopupDialog(NoteReleaseFailureActivity.this);
					// The first argument is the id handed back to onClick below: 1 deletes, 2
					// resends, 3 only closes the dialog.
					popupDialog.add(1, R.string.delete, R.drawable.rectangle_button_selector);
					popupDialog.add(2, R.string.repost, R.drawable.rectangle_button_selector);
					popupDialog.add(3, R.string.cancel, R.drawable.rectangle_button_selector);
					popupDialog.setOnClickListener(new PopupDialog.OnClickListener() {
						
						@Override
						public void onClick(int position) {
							switch(position) {
							case 1:
								delete(selectInvitation);
								popupDialog.dismiss();
								break;
							case 2:
								release(selectInvitation);
								popupDialog.dismiss();
								break;
							case 3:
								popupDialog.dismiss();
								break;
							}
						}
					});
				}
				popupDialog.show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left:
			finish();
			break;
		}
	}

	/**
	 * Wraps the same list object as the invitations field, so the activity can change that list
	 * directly and then call notifyDataSetChanged.
	 */
	private class NoteReleaseAdapter extends BaseAdapter {

		Context context;
		List<Invitation> notes;

		public NoteReleaseAdapter(Context context, List<Invitation> notes) {
			super();
			this.context = context;
			this.notes = notes;
		}
		
		@Override
		public int getCount() {
			return notes != null ? notes.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns null rather than throwing when position is past the end of the list.
			return notes != null && notes.size() > position ? notes.get(position) : null;
		}
		
		/**
		 * Marks the first invitation with a matching id as failed (state 0) and redraws; an
		 * unknown id, such as the -1 default from the receiver, changes nothing but still
		 * refreshes.
		 */
		public void failure(long id) {
			for(Invitation i : notes) {
				if(i.getId() == id) {
					i.setState(0);
					break;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the click handler looks items up by position,
			// not by this value.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated once and its child views are cached in a Holder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.note_release_listitem, parent, false);
				Holder h = new Holder();
				h.content = (TextView) convertView.findViewById(R.id.nli_content);
				h.progressBar= (ProgressBar) convertView.findViewById(R.id.nli_release_progress);
				h.failure = (TextView) convertView.findViewById(R.id.nli_release_state);
				convertView.setTag(h);
			}

			Holder h = (Holder) convertView.getTag();
			h.content.setText(notes.get(position).getContent());
			// State 0 shows the failure text, 2 hides it and shows the progress bar, and any other
			// value shows the success text.
			if(notes.get(position).getState() == 0) {
				h.failure.setVisibility(View.VISIBLE);
				h.progressBar.setVisibility(View.GONE);
				h.failure.setText(context.getString(R.string.post_failure));
			} else if(notes.get(position).getState() == 2) {
				h.failure.setVisibility(View.GONE);
				h.progressBar.setVisibility(View.VISIBLE);
			} else {
				h.failure.setVisibility(View.VISIBLE);
				h.progressBar.setVisibility(View.GONE);
				h.failure.setText(context.getString(R.string.note_publish_success));
			}

			return convertView;
		}

		private class Holder {
			TextView content;
			TextView failure;
			ProgressBar progressBar;
		}
	}

	/**
	 * 取消广播
	 */
	private void unregister() {
		unregisterReceiver(noteReceiver);
	}

	/**
	 * 注册广播
	 */
	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltarex.stepper.note.release");
		filter.addAction("com.zaltarex.stepper.note.release_uploading");
		filter.addAction("com.zaltarex.stepper.note.release_failure");
		filter.addAction("com.zaltarex.stepper.note.release_success");
		registerReceiver(noteReceiver, filter);
	}
	
	/**
	 * 加载本地数据
	 */
	private void loadInvitation() {
		try {
			DbUtils dbutils = DatabaseHelper.getDbUtils();
			// Keeps only rows of the current login user whose isDeleted column equals "n".
			Selector selector = Selector.from(Invitation.class).where("isDeleted", "=", "n").and(
					"userId", "=", GApplication.getLoginUser().userId);
			List<Invitation> ins = dbutils.findAll(selector);
			/*
			 * 如果列表中已经有数据 需要保留当前上传状态
			 */
			if(invitations != null) {
				for(Invitation invitation : invitations) {
					for(Invitation in : ins) {
						if(in.getId() == invitation.getId()) {
							in.setState(invitation.getState());
						}
					}
				}
			}
			invitations = ins;
			// A new adapter is built on each load because the list object is replaced; if any step
			// throws, the previous list and adapter stay in place.
			adapter = new NoteReleaseAdapter(this, invitations);
			failureList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private BroadcastReceiver noteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Start and uploading broadcasts need no handling here, since release already set
			// state 2 locally.
			if(action.equals("com.zaltarex.stepper.note.release") || action.equals("com.zaltarex.stepper.note.release_uploading")) {
				
			} else if(action.equals("com.zaltarex.stepper.note.release_failure")) {
				// The id is read as an int, with -1 if it is missing, and widened to long for the
				// adapter's id comparison.
				failure(intent.getExtras().getInt("id", -1));
			} else if(action.equals("com.zaltarex.stepper.note.release_success")) {
				loadInvitation(); // 收到上传成功的广播后 重新加载invitation列表
			}
		}
	};
	
	private void failure(long id) {
		adapter.failure(id);
	}
	
	private void delete(Invitation invitation) {
		try {
			DbUtils dbutils = DatabaseHelper.getDbUtils();
			// The database row is deleted first; the same selected object is then removed from the
			// shared list before the redraw.
			dbutils.deleteById(Invitation.class, invitation.getId());
			invitations.remove(invitation);
			adapter.notifyDataSetChanged();
			// Only when the last item is gone is a delete broadcast sent, carrying the removed
			// invitation's id.
			if(adapter.getCount() == 0) {
				sendBroadcast("com.zaltarex.stepper.note.delete", invitation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void release(Invitation invitation) {
		// State 2 is set before the service starts, so the row switches to the progress bar at
		// once; the whole invitation is passed to NoteReleaseService as an extra.
		invitation.setState(2);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(this, NoteReleaseService.class);
		intent.putExtra("invitation", invitation);
		startService(intent);
	}
	
	private void sendBroadcast(String action, Invitation invitation) {
		Intent intent = new Intent();
		intent.setAction(action);
		// With a null invitation the broadcast is sent without an id extra.
		if(invitation != null) {
			intent.putExtra("id", invitation.getId());
		}
		sendBroadcast(intent);
	}
}
