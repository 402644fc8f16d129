/*
 * Shows a full-screen translucent tutorial dialog whose "shake" view jiggles sideways. It repeats
 * the jiggle every three seconds until OK is pressed. playJumpAnimation and its end listener keep
 * re-arming each other through the callback field. The OK handler breaks that loop, stores
 * showTutorial as false and dismisses the dialog.
 */
package com.zaltarex.growup;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.zaltarex.growup.util.PreferencesUtils;

public class TutorialDialogFragment extends DialogFragment {

	/**
	 * Holds the pending replay posted on the shake view; it stays null until the first animation
	 * ends.
	 */
	Runnable callback;

	View shake;
	TranslateAnimation anim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tutoria, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Button button = (Button) view.findViewById(R.id.ok);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pending replay is removed first, so no new animation starts after the dialog
				// is gone.
				if (callback != null) {
					shake.removeCallbacks(callback);
				}
				shake.clearAnimation();
				if (anim != null) {
					anim.cancel();
				}
				PreferencesUtils.putBoolean(getActivity(), "showTutorial",
						false);
				dismiss();
			}
		});

		// shake is assigned before the first animation and before any click can reach the listener
		// above.
		shake = view.findViewById(R.id.shake);
		playJumpAnimation();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void playJumpAnimation() {
		// Moves 20 px right over 1000 ms; CycleInterpolator(5) turns this into five back-and-forth
		// swings.
		anim = new TranslateAnimation(0, 20, 0, 0);
		anim.setDuration(1000);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setInterpolator(new CycleInterpolator(5));
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				callback = new Runnable() {

					@Override
					public void run() {
						playJumpAnimation();
					}
				};
				// Each run schedules the next one 3000 ms after it ends, so the loop lasts until
				// the callback is removed.
				shake.postDelayed(callback, 3000);
			}
		});
		shake.startAnimation(anim);

	}
}
