/*
 * Base of the fragments that adds getInternalDimensionSize, a lookup of platform "dimen" resources
 * by name.
 */
package com.zaltarex.growup;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments.
 */
public class BaseFragment extends Fragment {

	public BaseFragment() {
	}

	/**
	 * Size in pixels of a platform dimen such as "status_bar_height"; 0 when there is none.
	 */
	public int getInternalDimensionSize(String key) {
		int result = 0;
		int resourceId = getResources().getIdentifier(key, "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, so only a positive id is read.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
