/*
 * Lists the related users of the logged-in user and lets each one be opened, edited or deleted.
 * The list fills first from rows cached in the local database and then from the server through
 * UserAction.listRelation. The server result is reconciled with the database in the background
 * before it replaces the adapter data. Deleting a row asks the server first, then removes the
 * database row and the adapter entry and broadcasts the deletion. A receiver registered in
 * onCreate and unregistered in onDestroy refreshes the list when user or relation updates are
 * broadcast.
 */
package com.zaltarex.growup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.adapter.AccountAdapter;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.dialog.NoticeDialog;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class AccountManager extends BaseActivity implements View.OnClickListener {

	ImageButton topBarLeft, topBarRight;
	TextView topBarTitle;
	ListView accountList;
	AccountAdapter adapter;
	/**
	 * Created in onCreate, and created again by loadUser and deleteRelationUser if it is null.
	 */
	UserAction action;
	RequestManager imageLoader;
	/**
	 * Top bar title from the "title" extra, or the default account title when that extra is
	 * absent.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager);
		imageLoader=Glide.with(this);
		action = new UserAction(this);
		title = getIntent().getStringExtra("title");
		if (null == title) {
			title = getString(R.string.account_title);
		}
		// Registered for the two actions from getFilter; onDestroy unregisters it, so each
		// registration has a matching removal.
		registerReceiver(updateReceiver, getFilter());
		init();
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	private void init() {
		topBarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topBarRight = (ImageButton) findViewById(R.id.top_bar_right);
		topBarRight.setVisibility(View.VISIBLE);
		// The second call wins, so the right button stays hidden but still takes up its layout
		// space.
		topBarRight.setVisibility(View.INVISIBLE);
		topBarTitle = (TextView) findViewById(R.id.top_bar_text);
		topBarTitle.setText(title);
		accountList = (ListView) findViewById(R.id.am_list);
		topBarLeft.setOnClickListener(this);

		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is handled apart from the relation rows: it opens PersonInfoActivity with
				// accountType 0, and only when the adapter has an item at that row.
				if (position == 0) {
					Intent intent = new Intent(AccountManager.this,
							PersonInfoActivity.class);
					intent.putExtra("accountType", 0);
					if (parent.getAdapter().getItem(position) != null) {
						Parcelable user = (Parcelable) parent.getAdapter().getItem(position);
						intent.putExtra("user", user);
						AccountManager.this.startActivityForResult(intent,1212);
					}
				} else {//修改用户信息
					// Any other row opens ModifyUserInfo with the row's item passed as "user", so
					// that item must be Parcelable for the cast to succeed.
					Intent tomodify=new Intent(AccountManager.this,ModifyUserInfo.class);
					Parcelable user = (Parcelable) parent.getAdapter().getItem(position);
					tomodify.putExtra("user", user);
					startActivityForResult(tomodify, 155);

				}
			}
		});

		accountList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long press on row 0 is not consumed and opens no menu; any other row must
				// hold a UserRelation and opens the delete menu.
				if (position == 0) {
					return false;
				} else {
					UserRelation user = (UserRelation) parent
							.getAdapter().getItem(position);
					deleteRelationUser(user);
				}
				return true;
			}
		});
		initUIData();
	}


	/**
	 * Starts two independent loads, one from the database and one from the server. Each replaces
	 * the adapter data when it finishes with a non-empty list, so whichever finishes later is what
	 * the list shows.
	 */
	private void initUIData() {
		adapter = new AccountAdapter(this, GApplication.getLoginUser(),imageLoader);
		accountList.setAdapter(adapter);
		loadUserFromLocal();
		loadUser();
	}

	private void loadUserFromLocal() {
		new AsyncTask<Void, Void, List<UserRelation>>() {

			// Reads the cached relations whose userId is the login user's; a database error yields
			// null.
			protected List<UserRelation> doInBackground(Void... params) {
				Selector selector = Selector.from(UserRelation.class).where(
						"userId", "=", GApplication.getLoginUser().userId);
				List<UserRelation> users = null;
				try {
					users = DatabaseHelper.getDbUtils()
							.findAll(selector);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return users;
			}

			@Override
			protected void onPostExecute(List<UserRelation> result) {
				super.onPostExecute(result);
				// A null or empty result leaves the adapter as it was constructed.
				if (result != null && result.size() > 0) {
					if (adapter != null) {
						adapter.setData(result);
						adapter.notifyDataSetChanged();
					}
				}
			}

		}.execute();
	}

	private void loadUser() {
		if (action == null) {
			action = new UserAction(this);
		}

		action.listRelation(false, new Request.ResultListener<ArrayList<UserRelation>>() {

			@Override
			public void onResult(ProgressDialog dialog, int errorCode,
					final ArrayList<UserRelation> result, Object extra) {
				// The request's progress dialog is closed before the background work starts,
				// whatever the error code.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				//判断及存储
				new AsyncTask<Void, Void, List<UserRelation>>() {

					// Brings the local rows in line with the server list and returns that list
					// only when the local count differed from it. If the counts match, if the list
					// is empty or null, or if an error occurs, it returns null and the screen
					// keeps what the database load showed.
					protected ArrayList<UserRelation> doInBackground(
							Void... params) {
						if (result != null) {
							int size = result.size();
							try {
								if (size > 0) {
									DatabaseHelper.getDbUtils().configDebug(true);
									Selector selector = Selector.from(UserRelation.class).where("userId", "=",GApplication.getLoginUser().userId);
									int count = (int) DatabaseHelper.getDbUtils().count(selector);
									if (count != result.size()) {
										// No local rows yet, so every server row is saved.
										if (count == 0) {
											DatabaseHelper.getDbUtils().saveOrUpdateAll(result);
										} else {
											// Example: with 3 local rows and 5 from the server,
											// the 2 server rows whose id matches no local id are
											// saved. Matching is by id alone, so changed fields of
											// existing rows are not written here.
											if (count < result.size()) {
												Selector selector0 = Selector.from(UserRelation.class).where("userId","=",GApplication.getLoginUser().userId);
												List<UserRelation> users = DatabaseHelper.getDbUtils().findAll(selector0);
												ArrayList<UserRelation> savelist = new ArrayList<UserRelation>();
												for (UserRelation rusers : result) {
													boolean islive = false;
													for (UserRelation usern : users) {
														if (rusers.id.equals(usern.id)) {
															islive = true;
															break;
														}
													}
													if (!islive) {
														savelist.add(rusers);
													}
												}
												DatabaseHelper.getDbUtils().saveOrUpdateAll(savelist);
											} else {
												// Example: with 5 local rows and 3 from the server,
												// the local rows whose id is missing from the server
												// list are deleted.
												Selector selector2 = Selector.from(UserRelation.class).where("userId","=",GApplication.getLoginUser().userId);
												List<UserRelation> users = DatabaseHelper.getDbUtils().findAll(selector2);
												ArrayList<UserRelation> deletelist = new ArrayList<UserRelation>();
												for (UserRelation usern : users) {
													boolean isexit = true;
													for (UserRelation rusers : result) {
														if (usern.id.equals(rusers.id)) {
															isexit = false;
															break;
														}
													}
													if (isexit) {
														deletelist.add(usern);
													}
												}
												DatabaseHelper.getDbUtils().deleteAll(deletelist);
												users.removeAll(deletelist);
											}
										}
										// Returned only after a count mismatch, so the adapter
										// then shows exactly the server list.
										return result;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						return null;
					};

					@Override
					protected void onPostExecute(List<UserRelation> results) {
						super.onPostExecute(results);
						if (results != null&& results.size() > 0) {
							if (adapter != null) {
								adapter.setData(results);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}.execute();
			}
		});

	}

	/**
	 * USER_UPDATE only redraws the rows. USERRELATION_UPDATE with extras patches that one user in
	 * the adapter, and without extras reloads all rows from the database.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.zaltarex.growup.USER_UPDATE")) {
				adapter.notifyDataSetChanged();
			}
			if (action.equals("com.zaltarex.growup.USERRELATION_UPDATE")) {
				if (intent.getExtras() != null) {
					AbstractUser user = intent.getExtras().getParcelable("user");
					adapter.updateUserRelation(user);
				} else {
					loadUserFromLocal();
				}
			}
		}
	};

	/**
	 * Offers a one-item popup. Picking the item deletes the relation unless its id is the current
	 * user's, in which case a notice dialog is shown instead.
	 */
	private void deleteRelationUser(final UserRelation user) {
		if (action == null) {
			action = new UserAction(this);
		}
		PopupMenu menu = new PopupMenu(this);
		menu.setWidth(120);
		menu.add("删除");
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public void onOptionsItemSelected(PopupMenu.MenuItem item) {
				if (item.getPosition() == 0) {
					// Ids are compared with GApplication.getCurrentUser(), not with the login user
					// whose relations were loaded.
					if (user.getId().equals(GApplication.getCurrentUser().getId())) {
						NoticeDialog dialog = new NoticeDialog(AccountManager.this);
						dialog.setTitle(R.string.notice);
						dialog.setMessage(R.string.delete_user_alert);
						dialog.show();
					} else {
						action.deleteRelation(user.id,new Request.ResultListener<String>() {

							@Override
							public void onResult(ProgressDialog dialog,int errorCode, String result, Object extra) {
								// Only errorCode 0 changes anything; for any other code the
								// database, the adapter and the dialog are left as they are.
								if (errorCode == 0) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									try {
										// The database row is removed before the adapter entry; a
										// database error is printed, and the adapter is still
										// updated.
										DatabaseHelper.getDbUtils().delete(user);
									} catch (DbException e) {
										e.printStackTrace();
									}
									adapter.delete(user);
									adapter.notifyDataSetChanged();
									Intent intent = new Intent(
											"com.zaltarex.growup.USERRELATION_DELETE");
									intent.putExtra("user", user);
									sendBroadcast(intent);
								}
							}
						});
					}
				}

			}
		});
		menu.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Overloads Activity.setResult to return the given userId under "userId" with RESULT_OK.
	 */
	public void setResult(String userId) {
		Intent intent = new Intent();
		intent.putExtra("userId", userId);
		setResult(Activity.RESULT_OK, intent);
		return;
	}
	
	/**
	 * Holds exactly the two actions that updateReceiver checks; the delete action this activity
	 * broadcasts is not among them.
	 */
	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltarex.growup.USER_UPDATE");
		filter.addAction("com.zaltarex.growup.USERRELATION_UPDATE");
		return filter;
	}


}
