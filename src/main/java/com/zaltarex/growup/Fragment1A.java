/*
 * Shows the home screen as a pager with one Fragment1Ac page per user: the login user first, then
 * related users. The user list lives in the hosting MainActivity and is changed here, while
 * `frags` caches the page built for each user. Selecting a page makes its user the current user in
 * GApplication. Height and weight come from Bluetooth scan callbacks or the pickers; they are
 * written to the current user, shown on that user's page, saved locally and uploaded. A shake
 * starts a scan, and broadcasts update or delete users.
 */
package com.zaltarex.growup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.squareup.seismic.ShakeDetector;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.HealthRecord;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.dialog.HeightPicker;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.dialog.WeightPicker;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.growup.util.Share;
import com.zaltarex.growup.view.CirclePageIndicator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 */
public class Fragment1A extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
	BlueToothModule.OnScanListener, ShakeDetector.Listener, WeightPicker.OnWeightPickListener, HeightPicker.OnHeightPickListener {
	
	/**
	 * Kept across onCreateView calls, so the same inflated layout and its widgets are reused when
	 * the fragment's view is recreated.
	 */
	private View view;
	
	private ImageButton topbarLeft;
	private TextView topbarText;
	private ImageButton topbarRight;
	
	private ViewPager headPager;
	private CirclePageIndicator circlepageindicator;
	
	private FragmentPagerAdapter fragmentPagerAdapter;
	
	private BlueToothModule bluetoothProxy;
	
	private SensorManager sensorManager;              // 传感器管理器
	private ShakeDetector shakeDetector;
	private Vibrator vibrator;                        // 震动器
	
	private View root;
	
	/**
	 * Created lazily on the first loadUser call and reused after that.
	 */
	UserAction action;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole life, not only while it is visible, and unregistered
		// in onDestroy.
		getActivity().registerReceiver(updateReceiver, getFilter());
		bluetoothProxy = new BlueToothModule(getActivity(), this);
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);	
		shakeDetector = new ShakeDetector(this);
		// Defaults to true when the preference has never been written; it is read in onViewCreated
		// to decide whether to show the tutorial dialog.
		showTutorial = PreferencesUtils.getBoolean(getActivity(), "showTutorial", true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Shake detection runs only between onResume and onStop, so shakes are ignored while the
		// fragment is stopped.
		shakeDetector.start(sensorManager);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		shakeDetector.stop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(updateReceiver);
		bluetoothProxy.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreations. A View can have only one parent, so
		// it is detached from the old container, when it is still in one, before being returned
		// again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_layout1a, container, false);
		} else if (view.getParent() != null) {
			ViewGroup p = (ViewGroup) view.getParent();
			p.removeView(view);
		}
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		// On KitKat and later, the root is padded by the status bar height, and only when that
		// height comes back above zero.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = getInternalDimensionSize("status_bar_height");
			if (statusBarHeight > 0) {
				root.setPadding(0, statusBarHeight, 0, 0);
			}
		}
		// Must run after init, because it uses the adapter and the title view that init sets up.
		initPager();
		if (showTutorial) {
			TutorialDialogFragment dialog = new TutorialDialogFragment();
			dialog.show(getFragmentManager(), "tutorial");
		}
	}
	
	private void init(View view) {
		root = view.findViewById(R.id.root_view);
		topbarLeft = (ImageButton) view.findViewById(R.id.topbarLeft);
		topbarText = (TextView) view.findViewById(R.id.topbarText);
		topbarRight = (ImageButton) view.findViewById(R.id.topbarRight);
		
		circlepageindicator = (CirclePageIndicator) view.findViewById(R.id.circlepageindicator);
		headPager = (ViewPager) view.findViewById(R.id.headPager);
		
		topbarLeft.setOnClickListener(this);
		topbarRight.setOnClickListener(this);
		
		fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
		headPager.setOffscreenPageLimit(0);
		headPager.setAdapter(fragmentPagerAdapter);
		
		// The indicator drives the pager and passes page changes on to this fragment, so
		// onPageSelected arrives through the indicator.
		circlepageindicator.setViewPager(headPager);
		circlepageindicator.setOnPageChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbarLeft:
			Intent toadd = new Intent(getActivity(), AddChild.class);
			// Request code 2781 is matched in onActivityResult, where the added child becomes a
			// new page.
			startActivityForResult(toadd, 2781);
			break;
		case R.id.topbarRight:
			Share.onekeyshare(getActivity(), null, false, null, null, null, null, null, true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns null when the activity has no list or the position is past its end; negative
	 * positions are not checked.
	 */
	private AbstractUser getUser(int position) {
		ArrayList<AbstractUser> users = ((MainActivity)getActivity()).getUserArray();
		return users != null && position < users.size() ? users.get(position) : null;
	}
	
	private int size() {
		ArrayList<AbstractUser> users = ((MainActivity)getActivity()).getUserArray();
		return users != null ? users.size() : 0;
	}
	
	private void clear() {
		ArrayList<AbstractUser> users = ((MainActivity)getActivity()).getUserArray();
		if (users != null) {
			users.clear();
		}
	}
	
	/**
	 * The returned size is used by onActivityResult as one past the index of the new page; it is 0
	 * when there is no list.
	 */
	private int add(AbstractUser user) {
		ArrayList<AbstractUser> users = ((MainActivity)getActivity()).getUserArray();
		if (users != null) {
			users.add(user);
			return users.size();
		}
		return 0;
	}
	
	private int addAll(List<UserRelation> userList) {
		ArrayList<AbstractUser> users = ((MainActivity)getActivity()).getUserArray();
		if (users != null) {
			users.addAll(userList);
			return users.size();
		}
		return 0;
	}
	
	/**
	 * For each relation, removes the first user with the same id from both the list and the page
	 * cache. For example, users [login, A, B] and us [B] give [login, A]. The adapter's
	 * notifyDataSetChanged below sets the indicator visibility again from the count, so it decides
	 * the final state.
	 */
	private void remove(ArrayList<UserRelation> us) {
		ArrayList<AbstractUser> users = ((MainActivity)getActivity()).getUserArray();
		if (us == null || us.size() <= 0 || users == null || users.size() <= 0) {
			return;
		}
		for (UserRelation u : us) {
			for (int i=0; i<users.size(); i++) {
				if (u.id.equals(users.get(i).getId())) {
					frags.remove(users.get(i));
					users.remove(users.get(i));
					break;
				}
			}
		}
		if (users.size() == 1) {
			circlepageindicator.setVisibility(View.INVISIBLE);
		} else {
			circlepageindicator.setVisibility(View.VISIBLE);
		}
		fragmentPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes one user, matched by id, from both the list and the page cache, then rebuilds the
	 * pages.
	 */
	private void remove(UserRelation u) {
		ArrayList<AbstractUser> users = ((MainActivity)getActivity()).getUserArray();
		if (u == null || users == null || users.size() <= 0) {
			return;
		}
		for (int i=0; i<users.size(); i++) {
			if (u.id.equals(users.get(i).getId())) {
				frags.remove(users.get(i));
				users.remove(users.get(i));
				break;
			}
		}
		fragmentPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Copies the new fields into the matching list entry rather than replacing it, so the same
	 * object stays in the list and stays the key of its cached page; that page is then refreshed.
	 */
	public void update(AbstractUser user) {
		ArrayList<AbstractUser> users = ((MainActivity)getActivity()).getUserArray();
		for (AbstractUser u : users) {
			if (u.getId().equals(user.getId())) {
				u.update(user.name, user.headIcon, user.sex, user.birthday, user.fatherHeight, user.motherHeight);
				Fragment1Ac show = getFragment(u);
				if (show != null) {
					show.notifyDataChanged();
				}
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A position at or past the page count is ignored. For a valid page, any running scan is
		// stopped whenever the current user changes.
		if (fragmentPagerAdapter.getCount() > position) {
			AbstractUser user = getUser(position);
			if (user != null) {
				GApplication.setCurrentUser(user);
				topbarText.setText(getString(R.string.home_title, user.name));
			}
			bluetoothProxy.stopScan();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	/**
	 * Last weight seen from a scan. A reading equal to it is dropped: 12.5 followed by 12.5 saves
	 * and uploads only once. The field is shared by all users, so the same value read for a newly
	 * selected user is also dropped.
	 */
	float tempWeight = 0.0f;
	@Override
	public void onWeight(float weight) {
		if (tempWeight != weight) {
			tempWeight = weight;
			if (GApplication.getCurrentUser() != null) {
				GApplication.getCurrentUser().weight = weight;
				Fragment1Ac show = getFragment(GApplication.getCurrentUser());
				if (show != null) {
					show.notifyDataChanged();
					show.startWeightAnimation();
				}
				HealthRecord.saveOrUpadte(GApplication.getCurrentUser());
				HealthRecord.upload(getActivity(), GApplication.getCurrentUser());
			}
		}
	}
	
	/**
	 * Same rule as tempWeight, applied to height readings.
	 */
	float tempHeight = 0;
	@Override
	public void onHeight(float height) {
		if (tempHeight != height) {
			tempHeight = height;
			if (GApplication.getCurrentUser() != null) {
				GApplication.getCurrentUser().height = height;
				Fragment1Ac show = getFragment(GApplication.getCurrentUser());
				if (show != null) {
					show.notifyDataChanged();
					show.startHeightAnimation();
				}
				HealthRecord.saveOrUpadte(GApplication.getCurrentUser());
				HealthRecord.upload(getActivity(), GApplication.getCurrentUser());
			}
		}
	}
	
	@Override
	public void onStopScan() {
		// getFragment returns null for a null current user, so nothing happens when there is none.
		Fragment1Ac show = getFragment(GApplication.getCurrentUser());
		if (show != null) {
			show.stopScan();
		}
	}
	
	/**
	 * Unlike onHeight, a value picked by hand is always applied, even when it equals the previous
	 * one.
	 */
	@Override
	public void onHeightPick(float number) {
		if (GApplication.getCurrentUser() != null) {
			GApplication.getCurrentUser().height = number;
			Fragment1Ac show = getFragment(GApplication.getCurrentUser());
			if (show != null) {
				show.notifyDataChanged();
				show.startHeightAnimation();
			}
			HealthRecord.saveOrUpadte(GApplication.getCurrentUser());
			HealthRecord.upload(getActivity(), GApplication.getCurrentUser());
		}
	}

	@Override
	public void onWeightPick(float number) {
		if (GApplication.getCurrentUser() != null) {
			GApplication.getCurrentUser().weight = number;
			Fragment1Ac show = getFragment(GApplication.getCurrentUser());
			if (show != null) {
				show.notifyDataChanged();
				show.startWeightAnimation();
			}
			HealthRecord.saveOrUpadte(GApplication.getCurrentUser());
			HealthRecord.upload(getActivity(), GApplication.getCurrentUser());
		}
	}

	@Override
	public void hearShake() {
		// A shake is ignored while a scan is already running. Otherwise the phone vibrates for 500
		// ms, the scan starts and the current page shows its scanning state.
		if (!bluetoothProxy.isScaning()) {
			vibrator.vibrate(500);
			bluetoothProxy.startScan();
			Fragment1Ac show = getFragment(GApplication.getCurrentUser());
			if (show != null) {
				show.startScan();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned relation is appended and the pages are rebuilt. The pager then jumps
		// without animation to index size - 1: with three users before the add, size is 4 and it
		// shows page 3.
		if (requestCode == 2781 && data != null && data.getExtras() != null) {
			UserRelation ur = data.getExtras().getParcelable("userRelation");
			int size = add(ur);
			fragmentPagerAdapter.notifyDataSetChanged();
			headPager.setCurrentItem(size - 1, false);
		}
	}
	
	/**
	 * Resets the shared list to only the login user and makes that user current, since no page
	 * selection event fires for page 0. It then starts two independent async loads, relations from
	 * the local database and relations from the server, and starts a scan right away. The two
	 * loads have no fixed order between them.
	 */
	private void initPager() {
		clear();
		add(GApplication.getLoginUser());
		fragmentPagerAdapter.notifyDataSetChanged();
		topbarText.setText(getString(R.string.home_title, GApplication.getLoginUser().name));
		// onPageSelected never fires for page 0, so it becomes the current user here.
		GApplication.setCurrentUser(GApplication.getLoginUser());
		
		new AsyncTask<Void, Void, List<UserRelation>>() {

			@Override
			protected List<UserRelation> doInBackground(Void... params) {
				List<UserRelation> list = null;
				try {
					// Loads only the relations stored for the logged-in user; a failure is printed
					// and leaves the list null, so nothing is added.
					Selector selector = Selector.from(UserRelation.class).where("userId", "=", GApplication.getLoginUser().userId);
					list = DatabaseHelper.getDbUtils().findAll(selector);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}
			
			protected void onPostExecute(List<UserRelation> result) {
				super.onPostExecute(result);
				if (result != null && result.size() > 0) {
					addAll(result);
					 fragmentPagerAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
		
		loadUser();
		bluetoothProxy.startScan();
	}
	
	private void loadUser() {
		if (action == null) {
			action = new UserAction(getActivity());
		}
		// The progress dialog passed to the listener is dismissed before the server result is
		// reconciled with the local database on a background thread.
		action.listRelation(false, new Request.ResultListener<ArrayList<UserRelation>>() {
			@SuppressWarnings("deprecation")
			@Override
			public void onResult(final ProgressDialog dialog, int errorCode, final ArrayList<UserRelation> result, Object extra) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				new AsyncTask<Void, Void, ArrayList<UserRelation>>() {
					@Override
					protected ArrayList<UserRelation> doInBackground(Void... params) {
						ArrayList<UserRelation> list = null;
						if (result != null) {
							int size = result.size();
							try {
								if (size > 0) {
									DatabaseHelper.getDbUtils().configDebug(true);
									Selector selector = Selector.from(UserRelation.class).where("userId", "=", GApplication.getLoginUser().userId);
									int count = (int) DatabaseHelper.getDbUtils().count(selector);
									if (count != result.size()) {
										if (count == 0) {
											// type is a fragment field; it is set on the
											// background thread here and read in onPostExecute to
											// choose between adding pages and removing them.
											type = 1;
											DatabaseHelper.getDbUtils().saveOrUpdateAll(result);
											return result;
										}
										if (count < result.size()) {
											Selector selector1 = Selector.from(UserRelation.class).where("userId", "=", GApplication.getLoginUser().userId);
											List<UserRelation> urs = DatabaseHelper.getDbUtils().findAll(selector1);
											ArrayList<UserRelation> list1 = new ArrayList<UserRelation>();
											for (UserRelation u : result) {
												boolean in = false;
												for (UserRelation u1 : urs) {
													if (u.id.equals(u1.id)) {
														in = true;
														break;
													}
												}
												if (!in) {
													list1.add(u);
												} 
											}
											type = 1;
											DatabaseHelper.getDbUtils().saveOrUpdateAll(list1);
											return list1;
										} else {
											Selector selector1 = Selector.from(UserRelation.class).where("userId", "=", GApplication.getLoginUser().userId);
											List<UserRelation> urs = DatabaseHelper.getDbUtils().findAll(selector1);
											ArrayList<UserRelation> list1 = new ArrayList<UserRelation>();
											for (UserRelation u : urs) {
												boolean out = true;
												for (UserRelation u1 : result) {
													if (u.id.equals(u1.id)) {
														out = false;
														break;
													}
												}
												if (out) {
													list1.add(u);
												} 
											}
											type = -1;
											DatabaseHelper.getDbUtils().deleteAll(list1);
											return list1;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return list;
					}
					
					// Runs on the main thread. With type 1, the returned relations become new
					// pages; with type -1, their pages are removed.
					protected void onPostExecute(ArrayList<UserRelation> result) {
						super.onPostExecute(result);
						if (result != null && result.size() > 0) {
							if (type == 1) {
								addAll(result);
								 fragmentPagerAdapter.notifyDataSetChanged();
							} else if (type == -1) {
								remove(result);
							}
						}
					}
				}.execute();
			}
		});
	}
	
	/**
	 * 1 means the last reconciliation added relations and -1 means it deleted them; it starts at
	 * 0, which changes nothing in the UI.
	 */
	private int type = 0;
	
	/**
	 * The two update actions copy the new fields into the user with the same id. The delete action
	 * removes that user and its page.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.zaltarex.growup.USER_UPDATE") || action.equals("com.zaltarex.growup.USERRELATION_UPDATE")) {
				if (intent.getExtras() != null) {
					AbstractUser user = intent.getExtras().getParcelable("user");
					update(user);
				}
			} else if (action.equals("com.zaltarex.growup.USERRELATION_DELETE")) {
				UserRelation user = intent.getExtras().getParcelable("user");
				remove(user);
			}
		}
	};
	
	/**
	 * Lists the same three actions that onReceive handles.
	 */
	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltarex.growup.USER_UPDATE");
		filter.addAction("com.zaltarex.growup.USERRELATION_UPDATE");
		filter.addAction("com.zaltarex.growup.USERRELATION_DELETE");
		return filter;
	}
	
	/**
	 * Maps each user to its page fragment. getItem fills it, and the remove methods drop entries
	 * together with their users.
	 */
	ArrayMap<AbstractUser, Fragment1Ac> frags = new ArrayMap<AbstractUser, Fragment1Ac>();
	public class FragmentPagerAdapter extends FragmentStatePagerAdapter {

		public FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the cached page for the user, creating and caching one on first use, or null
			// when the position has no user.
			AbstractUser user = getUser(position);
			Fragment1Ac ac = null;
			if (user != null) {
				ac = frags.get(user);
				if (ac == null) {
					ac = new Fragment1Ac(user, Fragment1A.this, Fragment1A.this);
					frags.put(user, ac);
				}
			}
			return ac;
		}

		@Override
		public int getCount() {
			return size();
		}
		
		/**
		 * After the pages are rebuilt, the indicator is visible only when there are two or more
		 * pages.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (getCount() > 1) {
				circlepageindicator.setVisibility(View.VISIBLE);
			} else {
				circlepageindicator.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// 返回POSITION_NONE，notifyDataSetChanged时ViewPager会重新创建每个页面
			return POSITION_NONE;
		}
	}
	
	/**
	 * Returns null for a null user, or for a user whose page getItem has not built yet.
	 */
	public Fragment1Ac getFragment(AbstractUser user) {
		if (user == null) {
			return null;
		} 
		return frags.get(user);
	}
	
	NumberFormat precentFormat;
	NumberFormat numberFormat;
	
	/**
	 * Set from preferences in onCreate; when true, onViewCreated shows the tutorial dialog.
	 */
	boolean showTutorial;
}
