/*
 * Hosts one of four fragments above a BottomButton bar and switches among them by hiding the shown
 * fragment and then showing, or first adding, the chosen one. Each fragment is added under a tag
 * equal to its position as a string, and later switches use that tag to find it again. The shown
 * fragment and its position are kept in fields, saved into the instance state bundle and read back
 * on recreation, so the same fragment stays visible. Subclasses supply the fragments through
 * getFragmentAt and are told of each switch through onFragmentChanged.
 */
package com.zaltarex.growup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltarex.growup.view.BottomButton;

public abstract class AbstractMainActivity extends BaseActivity implements
		BottomButton.OnClickListener {
	private FragmentManager fragmentManager;
	/**
	 * Index of the shown fragment; it is also that fragment's tag as a string and the selection on
	 * the bottom bar.
	 */
	private int position;
	/**
	 * The fragment now visible; changeFragment hides it before it shows another.
	 */
	private Fragment showing;
	private BottomButton bottomButton;
	private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bottomButton = (BottomButton) findViewById(R.id.activity_main_bottombutton);
		bottomButton.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// On recreation no fragment is added here; each fragment the manager already holds is
		// shown only if it is the saved one, and hidden otherwise.
		if (savedInstanceState != null) {
			showing = getSupportFragmentManager().getFragment(
					savedInstanceState, "current");
			position = savedInstanceState.getInt("position", 0);
			bottomButton.setSelect(position);

			if (showing != null) {
				FragmentTransaction tr = getSupportFragmentManager()
						.beginTransaction();
				for (Fragment f : this.getSupportFragmentManager()
						.getFragments()) {
					if (f == showing) {
						tr.show(f);
					} else {
						tr.hide(f);
					}
				}
				tr.commit();
			}
		} else {
			// Fresh start: the fragment for position 0 is created and added under tag "0".
			position = 0;
			showing = getFragmentAt(position);
			fragmentTransaction.add(R.id.fragment_container, showing,
					String.valueOf(position));
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		getSupportFragmentManager().saveFragmentInstanceState(showing);
		// Stores a reference under the key "current" that getFragment can resolve back to the same
		// fragment after recreation.
		getSupportFragmentManager().putFragment(outState, "current", showing);
		outState.putInt("position", position);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreInstanceState(savedInstanceState);

	}

	/**
	 * Runs after onCreate has already read the same bundle, so it applies the saved fragment and
	 * bar selection again.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		showing = getSupportFragmentManager().getFragment(
				savedInstanceState, "current");
		position = savedInstanceState.getInt("position", 0);
		bottomButton.setSelect(position);
	}

	@Override
	public void onClick(int id) {
		// Only ids 0 to 3 switch fragments; any other id is ignored.
		switch (id) {
		case 0:
			changeFragment(id);
			break;
		case 1:
			changeFragment(id);
			break;
		case 2:
			changeFragment(id);
			break;
		case 3:
			changeFragment(id);
			break;
		}

	}

	/**
	 * Does nothing when the chosen position is already shown. Example: the first switch from 0 to
	 * 2 hides fragment "0", creates the fragment for 2 and adds it under tag "2"; switching back
	 * to 0 finds tag "0" and only shows it. The fields and the callback change only after commit,
	 * so an exception before that leaves the old state in place and is only printed.
	 */
	private void changeFragment(int newPosition) {
		try {
			if (newPosition != position) {
				Fragment toHide = showing;
				Fragment toShow = fragmentManager.findFragmentByTag(String
						.valueOf(newPosition));
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.hide(showing);
				if (toShow == null) {
					toShow = getFragmentAt(newPosition);
					fragmentTransaction.add(R.id.fragment_container, toShow,
							String.valueOf(newPosition));
					fragmentTransaction.attach(toShow);
				} else {
					fragmentTransaction.show(toShow);
				}

				fragmentTransaction.commit();
				position = newPosition;
				showing = toShow;
				onFragmentChanged(toHide, toShow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must return the fragment for a position from 0 to 3; it is called when a tab is first
	 * opened, and for position 0 on a fresh start.
	 */
	public abstract Fragment getFragmentAt(int position);

	public BottomButton getBottomButton() {
		return bottomButton;
	}

	/**
	 * Called after each switch is committed, with the fragment just hidden and the one now shown.
	 */
	public abstract void onFragmentChanged(Fragment oldFragment,
			Fragment newFragment);

}
