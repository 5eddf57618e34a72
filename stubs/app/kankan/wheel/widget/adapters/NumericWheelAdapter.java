/*
 * Stand-in for kankan.wheel.widget.adapters.NumericWheelAdapter of the android-wheel picker library
 * (not served by a registry): the whole numbers from minValue to maxValue, item i showing
 * minValue + i. Items are made on demand, so the range may be huge.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount())
			return Integer.toString(minValue + index);
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
