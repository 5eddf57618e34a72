/*
 * Stand-in for kankan.wheel.widget.OnWheelScrollListener of the android-wheel picker library (not
 * served by a registry): told when a drag or fling of a WheelView starts and when it has ended
 * on an item.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
