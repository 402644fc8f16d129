/*
 * Stand-in for android-wheel's OnWheelChangedListener (kankan.wheel.widget), written from this app's calls only.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
