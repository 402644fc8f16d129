/*
 * Supplies the four tab fragments to AbstractMainActivity by position and stores the logged-in
 * user taken from the "user" extra. getUserArray hands out the live list, so changes made by one
 * tab are seen by the others.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.User;

import java.util.ArrayList;

/**
 * The four tabs: home, report, community and more. Holds the list of the account's user and
 * children that the home tab fills and the other tabs read.
 */
public class MainActivity extends AbstractMainActivity {

	private ArrayList<AbstractUser> userArray = new ArrayList<AbstractUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the user is in GApplication before the base class's
		// onCreate runs.
		GApplication.setUser((User) getIntent().getParcelableExtra("user"));
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment getFragmentAt(int position) {
		switch (position) {
		case 0:
			return new Fragment1A();
		case 1:
			return new Fragment2();
		case 2:
			return new Fragment3();
		// Position 3 and any other value give the more tab.
		default:
			return new Fragment4();
		}
	}

	@Override
	public void onFragmentChanged(Fragment oldFragment, Fragment newFragment) {
	}

	public ArrayList<AbstractUser> getUserArray() {
		return userArray;
	}

	/** The saved password was refused (1008): say so and go back to the login screen. */
	public void passwordError() {
		Toast.makeText(this, R.string.pwd_error, Toast.LENGTH_SHORT).show();
		GApplication.quit();
		// finish closes this screen so back does not return to the tabs.
		startActivity(new Intent(this, Starter.class));
		finish();
	}
}
