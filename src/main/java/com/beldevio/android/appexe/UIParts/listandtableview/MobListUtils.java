package com.beldevio.android.appexe.UIParts.listandtableview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.MobSegment;
import com.beldevio.android.appexe.UIParts.listeners.OnListClickListener;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.ObjectMgr;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Row helpers shared by the list and table views: the empty row, headers, footers and dividers,
 * the four built-in row styles (layouts rowdefault, rowsubtitle, rowrightaligned and
 * rowcontactform, whose labels are row_default_label and row_detail_label), custom rows built
 * from UI parts, the conversion of a database row into a record, and the positions of groups and
 * rows in a list.
 */
public class MobListUtils {

	private static final int DIVIDER_COLOR = Color.LTGRAY;
	private static final int HEADER_BG_COLOR = 0xFFE6E6EA;
	private static final int HEADER_TEXT_COLOR = 0xFF4C566C;
	private static final int FOOTER_TEXT_COLOR = 0xFF6D6D72;
	/** The id ListBaseView gives each group's row container. */
	private static final int GROUP_ID = 160;

	/** The list listener a custom row's segment reports to, kept until the part is in its row. */
	private static final Map<Object, OnListClickListener> partListeners = new WeakHashMap<Object, OnListClickListener>();

	private static Context context() {
		return AppMgr.getAppMgr().getApplicationContext();
	}

	/**
	 * One empty row of the given layout (blanklist): no edit or accessory icon, and the height of
	 * an ordinary row.
	 */
	public static View createEmptyRows(int layoutId) {
		View row = LayoutInflater.from(context()).inflate(layoutId, null);
		View editIcon = row.findViewById(R.id.rowEditIcon);
		if (editIcon != null) {
			editIcon.setVisibility(View.GONE);
		}
		View accIcon = row.findViewById(R.id.rowAccIcon);
		if (accIcon != null) {
			accIcon.setVisibility(View.GONE);
		}
		row.setMinimumHeight(MobUtils.dp(40));
		row.setBackgroundColor(Color.WHITE);
		return row;
	}

	/** A group's title above its rows; the caller sizes it. */
	public static View createHeader(String text) {
		TextView header = new TextView(context());
		header.setText(text != null ? AppMgr.getAppMgr().getLocalStringValue(text) : "");
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setTextSize(15);
		header.setTextColor(HEADER_TEXT_COLOR);
		header.setBackgroundColor(HEADER_BG_COLOR);
		header.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		header.setPadding(MobUtils.dp(10), 0, MobUtils.dp(10), 0);
		header.setSingleLine(true);
		return header;
	}

	/** A group's note below its rows; the caller sizes it. */
	public static View createFooter(String text) {
		TextView footer = new TextView(context());
		footer.setText(text != null ? AppMgr.getAppMgr().getLocalStringValue(text) : "");
		footer.setTextSize(13);
		footer.setTextColor(FOOTER_TEXT_COLOR);
		footer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		footer.setPadding(MobUtils.dp(10), 0, MobUtils.dp(10), 0);
		return footer;
	}

	/**
	 * A one-pixel line the width of its parent. It carries its own LayoutParams, since it is added
	 * to linear and relative layouts without any. It is a plain ImageView, which the list skips
	 * when it walks its rows.
	 */
	public static View createRowDivider() {
		ImageView divider = new ImageView(context());
		divider.setBackgroundColor(DIVIDER_COLOR);
		divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return divider;
	}

	/**
	 * Default style: the main text, and the named image as the row icon. Without an image the
	 * icon stays GONE, so the caller can try the cell's image dictionary.
	 */
	public static void setStyleDefault(RelativeLayout content, String mainText, String imageName, int rowHeight) {
		setLabel(content, R.id.row_default_label, mainText);
		setRowIcon(content, imageName, rowHeight);
	}

	/** Subtitle style: the main text over the smaller detail text, with the row icon. */
	public static void setStyleSubTitle(RelativeLayout content, String mainText, String detailText, String imageName,
			int rowHeight) {
		setLabel(content, R.id.row_default_label, mainText);
		setLabel(content, R.id.row_detail_label, detailText);
		setRowIcon(content, imageName, rowHeight);
	}

	/**
	 * Right-aligned style: the main text on the left and the detail text at the right edge. The
	 * row itself is passed (not its contents), since the detail sits beside the accessory button.
	 */
	public static void setStyleRightAligned(RelativeLayout row, String mainText, String detailText, int rowHeight) {
		setLabel(row, R.id.row_default_label, mainText);
		TextView detail = setLabel(row, R.id.row_detail_label, detailText);
		if (detail != null) {
			detail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
	}

	/** Contact-form style: a small label on the left and its value on the right. */
	public static void setStyleContactForm(RelativeLayout content, String mainText, String detailText, int rowHeight) {
		setLabel(content, R.id.row_default_label, mainText);
		setLabel(content, R.id.row_detail_label, detailText);
	}

	private static TextView setLabel(View parent, int id, String text) {
		View view = parent.findViewById(id);
		if (view instanceof TextView) {
			((TextView) view).setText(text != null ? text : "");
			return (TextView) view;
		}
		return null;
	}

	/**
	 * Loads the named image (a bundled or stored file) into the row icon, a square at most
	 * rowHeight pixels on a side, 10 px from the left. A missing name or image leaves it GONE.
	 */
	private static void setRowIcon(RelativeLayout content, String imageName, int rowHeight) {
		View view = content.findViewById(R.id.rowIcon);
		if (!(view instanceof ImageView)) {
			return;
		}
		ImageView icon = (ImageView) view;
		Drawable image = null;
		if (imageName != null && imageName.length() > 0) {
			image = ImageManager.getImageMgr().GetImage(imageName);
		}
		if (image == null) {
			icon.setVisibility(View.GONE);
			return;
		}
		int side = rowHeight > 0 ? rowHeight : MobUtils.dp(40);
		icon.setImageDrawable(image);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(side, side);
		params.leftMargin = 10;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		icon.setLayoutParams(params);
		icon.setVisibility(View.VISIBLE);
	}

	/**
	 * The cursor's current row as a record: every column of the cursor (not of the schema, which
	 * may lack columns or hold other keys) by its name. A column the schema types BOOLEAN becomes
	 * an NSNumber true or false; a blob becomes NSData; any other value its text, and NULL "" -
	 * the forms CommMgrUtil.convertJSONtoDict gives remote records. The result is a plain
	 * NSDictionary, which the lists tell apart from a record wrapped under its row index.
	 */
	public static NSDictionary dbCursortoDictionary(Cursor cursor, NSDictionary schema, String primaryKey) {
		NSDictionary record = new NSDictionary();
		if (cursor == null) {
			return record;
		}
		String[] columns = cursor.getColumnNames();
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			String type = columnType(schema, column);
			NSObject value;
			switch (cursor.getType(i)) {
			case Cursor.FIELD_TYPE_NULL:
				value = "BOOLEAN".equalsIgnoreCase(type) ? new NSNumber(false) : new NSString("");
				break;
			case Cursor.FIELD_TYPE_BLOB:
				value = new NSData(cursor.getBlob(i));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				// getString keeps only 6 digits of a REAL ("139.797" for 139.7967)
				value = new NSString(BigDecimal.valueOf(cursor.getDouble(i)).stripTrailingZeros().toPlainString());
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				if ("BOOLEAN".equalsIgnoreCase(type)) {
					value = new NSNumber(cursor.getLong(i) != 0);
				} else {
					value = new NSString(Long.toString(cursor.getLong(i)));
				}
				break;
			default:
				String text = cursor.getString(i);
				if ("BOOLEAN".equalsIgnoreCase(type)) {
					value = new NSNumber("true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text)
							|| "1".equals(text));
				} else {
					value = new NSString(text != null ? text : "");
				}
				break;
			}
			record.put(column, value);
		}
		if (primaryKey != null && !record.containsKey(primaryKey)) {
			MLog.d("MobListUtils", "primary key " + primaryKey + " is not among the columns");
		}
		return record;
	}

	private static String columnType(NSDictionary schema, String column) {
		if (schema == null || column == null) {
			return null;
		}
		NSObject type = schema.objectForKey(column);
		return type != null ? type.toString() : null;
	}

	/**
	 * The text a row shows for a field of its record: the value as text, a REAL typed field
	 * without a needless ".0". A missing record or field gives "".
	 */
	public static String getDatabaseText(NSDictionary record, MobDictionary tablemap, String field) {
		if (record == null || field == null || !record.containsKey(field)) {
			return "";
		}
		NSObject value = record.objectForKey(field);
		if (value == null) {
			return "";
		}
		if (value instanceof NSNumber) {
			// NSNumber is only BOOLEAN, INTEGER or REAL, all of which getString reads
			return MobUtils.getString(record, field);
		}
		String text = value.toString();
		String type = columnType(tablemap, field);
		if (type != null && text.endsWith(".0") && (type.toUpperCase().startsWith("INT"))) {
			text = text.substring(0, text.length() - 2);
		}
		return text;
	}

	/**
	 * Builds the UI part of one "Fields" entry of a custom row, through ObjectMgr like any page
	 * part, or null when it makes none. The tag records the part's name and type and the database
	 * field its text is bound to ("[field]"), and is kept on the part; a segment reports its
	 * changes to the list.
	 */
	public static Object createMobUIPart(NSDictionary fieldDef, fieldViewTag tag, MobDictionary tablemap,
			OnListClickListener listener, PageLayout page) {
		Context context = page != null ? page.getContext() : context();
		ArrayList<Object> parts;
		try {
			parts = ObjectMgr.createUIPartsV2(context, new NSObject[] { fieldDef },
					page != null && page.isNavBarVisible, page != null && page.isTabBarVisible, page);
		} catch (Exception e) {
			MLog.printStackTrace(e);
			return null;
		}
		if (parts == null || parts.isEmpty()) {
			return null;
		}
		Object part = parts.get(0);
		if (tag != null) {
			tag.mUIName = Property.getUIID(fieldDef);
			tag.mViewName = nonNull(MobUtils.getString(fieldDef, "viewType"));
			String bound = MobUtils.getString(fieldDef, "text");
			if (bound == null) {
				bound = Property.getTitle(fieldDef);
			}
			if (isSingleVariable(bound)) {
				tag.mFieldName = bound.substring(1, bound.length() - 1);
				tag.mFieldType = nonNull(columnType(tablemap, tag.mFieldName));
			}
			tag.captilizationTag = nonNull(MobUtils.getString(fieldDef, "autocapitalizationType"));
			if (part instanceof View) {
				((View) part).setTag(tag);
			}
		}
		if (part instanceof MobSegment && listener != null) {
			((MobSegment) part).setSegmentChangeListenerList(listener, tag != null ? tag.mIndex : 0);
			partListeners.put(part, listener);
		}
		return part;
	}

	private static boolean isSingleVariable(String text) {
		return text != null && text.length() > 2 && text.startsWith("[") && text.endsWith("]")
				&& text.indexOf('[', 1) < 0 && text.indexOf(']') == text.length() - 1;
	}

	private static String nonNull(String text) {
		return text != null ? text : "";
	}

	/**
	 * Places the parts in the row at their frames, as on a page, and shows the record's value in
	 * each part bound to a field. A field the record lacks is taken from the page data; a part
	 * with no value keeps what it shows.
	 */
	public static void addUIPartsToRow(RelativeLayout content, ArrayList<Object> parts, NSDictionary record,
			NSDictionary pageData, PageLayout page) {
		// null entries are skipped as non-Views, here and in addUIparts
		MobUtils.addUIparts(parts, content);

		int rowIndex = 0;
		if (content.getTag() instanceof IndexTag) {
			rowIndex = ((IndexTag) content.getTag()).index;
		}
		for (Object part : parts) {
			if (!(part instanceof View)) {
				continue;
			}
			View view = (View) part;
			if (!(view.getTag() instanceof fieldViewTag)) {
				continue;
			}
			fieldViewTag tag = (fieldViewTag) view.getTag();
			tag.mIndex = rowIndex;
			OnListClickListener listener = partListeners.remove(part);
			if (part instanceof MobSegment && listener != null) {
				((MobSegment) part).setSegmentChangeListenerList(listener, rowIndex);
			}
			if (tag.mFieldName == null || tag.mFieldName.length() == 0) {
				continue;
			}
			String value = null;
			if (record != null && record.containsKey(tag.mFieldName)) {
				value = getDatabaseText(record, null, tag.mFieldName);
			} else if (pageData != null) {
				value = MobUtils.getString(pageData, tag.mFieldName);
			}
			if (value == null) {
				continue;
			}
			try {
				Property.setMainProperty(view, value, page);
			} catch (Exception e) {
				MLog.printStackTrace(e);
			}
		}
	}

	/**
	 * The position in the list of the grpIndex-th group's row container, counting headers and
	 * footers; -1 when the list has no such group.
	 */
	public static int calculateGroupIndex(int grpIndex, LinearLayout listView) {
		if (listView == null) {
			return -1;
		}
		int group = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (listView.getChildAt(i).getId() == GROUP_ID) {
				if (group == grpIndex) {
					return i;
				}
				group++;
			}
		}
		return -1;
	}

	/**
	 * The position, among the group container's children (rows and the dividers between them),
	 * of the row whose IndexTag has the given index; the row's place when rows and dividers
	 * alternate if it is not found.
	 */
	public static int calculateRowIndex(int rowTagIndex, int groupIdx, LinearLayout listView) {
		if (listView != null && groupIdx >= 0 && groupIdx < listView.getChildCount()
				&& listView.getChildAt(groupIdx) instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) listView.getChildAt(groupIdx);
			for (int i = 0; i < group.getChildCount(); i++) {
				Object tag = group.getChildAt(i).getTag();
				if (tag instanceof IndexTag && ((IndexTag) tag).index == rowTagIndex) {
					return i;
				}
			}
		}
		return rowTagIndex * 2;
	}
}
