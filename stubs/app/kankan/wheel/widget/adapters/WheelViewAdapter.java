/*
 * Stand-in for kankan.wheel.widget.adapters.WheelViewAdapter of the android-wheel picker library
 * (not served by a registry): the items a WheelView shows. Item views are asked for one index at a
 * time, so an adapter may have very many items.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	/** The view of item index (null when there is none); convertView may be reused. */
	View getItem(int index, View convertView, ViewGroup parent);
}
