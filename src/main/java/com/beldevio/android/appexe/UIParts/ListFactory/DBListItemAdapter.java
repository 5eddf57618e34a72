/*
 * Deprecated wheel adapter that passes an array of plist objects to ArrayWheelAdapter unchanged,
 * adding no behaviour.
 */
package com.beldevio.android.appexe.UIParts.ListFactory;

import android.content.Context;

import com.dd.plist.NSObject;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

@Deprecated
public class DBListItemAdapter extends ArrayWheelAdapter<NSObject> {

	public DBListItemAdapter(Context context, NSObject[] items) {
		super(context, items);
	}
}
