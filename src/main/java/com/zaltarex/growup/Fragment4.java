/*
 * Builds the account and settings screen, where ten tappable items all share this fragment as
 * their click listener. Most taps open another activity, with extras for some; one runs a version
 * check through a CheckVersion kept for reuse, and logout asks for confirmation before clearing
 * the login state. The inflated view is kept across onCreateView calls, and onViewCreated binds
 * the items each time and, on KitKat and later, pads the root by the status bar height.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.growup.action.CheckVersion;
import com.zaltarex.growup.dialog.AlertDialog;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.growup.view.ItemView;

public class Fragment4 extends BaseFragment implements View.OnClickListener {

	View		root;
	TextView	topbarText;
	ItemView	account;
	ItemView	modifyPwd;
	ItemView	buy;
	ItemView	invitaion;
	ItemView	feedback;
	ItemView	checkversion;
	ItemView	help;
	ItemView	guidance;
	ItemView	about;
	Button		quit;

	/**
	 * Created on the first version-check tap and reused for later ones.
	 */
	CheckVersion check;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the kept view and detaches it from its previous parent, if it still has one,
		// before returning it again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_layout4,container, false);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		// On KitKat and later the root gets top padding equal to the status bar height, which
		// pushes the content below that bar; a height of zero or less leaves the padding
		// untouched.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = getInternalDimensionSize("status_bar_height");
			if (statusBarHeight > 0)
				root.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	private void init(View view) {
		root = view.findViewById(R.id.root_view);
		// Both side slots of the top bar are hidden, leaving only the title.
		view.findViewById(R.id.top_bar_left).setVisibility(View.GONE);
		view.findViewById(R.id.top_bar_right).setVisibility(View.GONE);
		topbarText = (TextView) view.findViewById(R.id.top_bar_text);
		topbarText.setText(R.string.bottom_button_group_4);

		account = (ItemView) view.findViewById(R.id.more_account);
		modifyPwd = (ItemView) view.findViewById(R.id.more_modify_pwd);
		buy = (ItemView) view.findViewById(R.id.more_buy);
		invitaion = (ItemView) view.findViewById(R.id.more_invitation_code);
		feedback = (ItemView) view.findViewById(R.id.more_feedback);
		checkversion = (ItemView) view.findViewById(R.id.more_checkversion);
		help = (ItemView) view.findViewById(R.id.more_help);
		guidance = (ItemView) view.findViewById(R.id.more_guidance);
		about = (ItemView) view.findViewById(R.id.more_about);
		quit = (Button) view.findViewById(R.id.more_logout);

		account.setOnClickListener(this);
		modifyPwd.setOnClickListener(this);
		buy.setOnClickListener(this);
		invitaion.setOnClickListener(this);
		feedback.setOnClickListener(this);
		checkversion.setOnClickListener(this);
		help.setOnClickListener(this);
		guidance.setOnClickListener(this);
		about.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_account:
			Intent toaccount = new Intent(getActivity(), AccountManager.class);
			startActivity(toaccount);
			break;
		case R.id.more_modify_pwd:
			Intent tomodify = new Intent(getActivity(), ModifyPassword.class);
			// Opens the password screen with isFindPassword set to false.
			tomodify.putExtra("isFindPassword", false);
			startActivity(tomodify);
			break;
		case R.id.more_buy:
			Intent tobuy = new Intent(getActivity(), StoreActivity.class);
			// Appending the current time in milliseconds makes each tap build a distinct URL.
			String url="http://www.shop.example/Stepper/shop/growsuite_m.html?"+System.currentTimeMillis();
			tobuy.putExtra("url", url);
			startActivity(tobuy);
			break;
		case R.id.more_invitation_code:
			Intent toInvition = new Intent(getActivity(), InvitationActivity.class);
			startActivity(toInvition);
			break;
		case R.id.more_feedback:
			Intent toafeed = new Intent(getActivity(), FeedBack.class);
			startActivity(toafeed);
			break;
		case R.id.more_checkversion:
			if (check == null) {
				check = new CheckVersion(getActivity());
			}
			check.checkVersion(false);
			break;
		case R.id.more_guidance:
			Intent toGuidance = new Intent(getActivity(), GuidancePage.class);
			// Opens the guidance pages with showStart set to false.
			toGuidance.putExtra("showStart", false);
			startActivity(toGuidance);
			break;
		case R.id.more_about:
			Intent toabout = new Intent(getActivity(), About.class);
			startActivity(toabout);
			break;
		case R.id.more_logout:
			final AlertDialog alert = new AlertDialog(getActivity());
			alert.setTitle(R.string.more_quit);
			alert.setMessage(R.string.more_quit_alert);
			alert.setOnClickListener(new AlertDialog.OnClickListener() {
				@Override
				public void onClick(int which, String message) {
					// Only which == 1 logs out; any other value does nothing here.
					if (which == 1) {
						// Logout order: the "al" preference flag is cleared, GApplication.quit
						// drops both static users, Starter is opened, and the host activity is
						// finished so Back cannot return to it.
						PreferencesUtils.putBoolean(getActivity(), "al", false);
						GApplication.quit();
						Intent tologin = new Intent(getActivity(), Starter.class);
						startActivity(tologin);
						getActivity().finish();
					}
				}
			});
			alert.show();
			break;
		}
	}
}
