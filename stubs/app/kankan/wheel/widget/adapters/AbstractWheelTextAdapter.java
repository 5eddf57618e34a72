/*
 * Stand-in for kankan.wheel.widget.adapters.AbstractWheelTextAdapter of the android-wheel picker
 * library (not served by a registry): an adapter whose items show a text. By default each item is
 * a new one-line centred TextView; with an item resource the layout is inflated and its text set
 * only when its root is a TextView.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	private static final int DEFAULT_TEXT_SIZE = 24;
	private static final int ITEM_PADDING_DP = 4;

	protected Context context;
	private int textSize = DEFAULT_TEXT_SIZE;
	private int itemResourceId = 0;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** Text size in sp of the default TextView items. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** A layout inflated for each item instead of a plain TextView. */
	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		View view = convertView;
		if (view == null) {
			if (itemResourceId != 0) {
				view = LayoutInflater.from(context).inflate(itemResourceId, null);
			} else {
				view = new TextView(context);
			}
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence text = getItemText(index);
			// A String, so that callers may read getText() back as a String.
			textView.setText(text == null ? "" : text.toString());
			if (itemResourceId == 0)
				configureTextView(textView);
		}
		return view;
	}

	/** Styles a default TextView item. */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		int padding = (int) (ITEM_PADDING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		view.setPadding(padding, padding, padding, padding);
	}
}
