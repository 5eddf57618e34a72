package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.ArrayList;

/**
 * The MobComboBox is a drop-down list the user picks one item from. The chosen item's value goes
 * to the page data under the part's name.
 * 
 * Keys read besides the shared ones: "comboItems", an array whose entries are either a string
 * or a dictionary {text, fieldvalue} (the value stored is fieldvalue when given, otherwise the
 * text, as the radio group's radioItems do); "text", the item chosen at start, matched against
 * the values and then the texts (a variable too, which keeps the box bound to it); "font" (its
 * textColor and fontSize); "actions" {valueChanged}, run when the user picks another item.
 */
public class MobComboBox extends LinearLayout {

	public static final String ITEMS = "comboItems";

	private BaseProperties bp;
	private PageLayout mPage;
	private Variable variable;
	private String UIName;
	private Spinner mSpinner;
	private final ArrayList<String> itemTexts = new ArrayList<String>();
	private final ArrayList<String> itemValues = new ArrayList<String>();
	private UIAttributes.Font systemFont;
	private NSArray valueChangedActions;
	// The item shown and saved last; the spinner's own report of it is not a user's choice.
	private int selectedIndex = -1;

	public MobComboBox(Context context, NSDictionary dict, PageLayout page) {
		super(context);
		this.mPage = page;
		this.bp = new BaseProperties(page);

		MobUIProperty.setBaseProperties(this.bp, dict, 1);

		this.UIName = Property.getUIID(dict);
		this.setId(MobUtils.createUIid(this.UIName));

		setProperties(dict);
		createView(context);
		initVariable(dict, page);
		setupMainValueListener();

		String text = Property.getText(dict);
		if (text != null && Variable.isSystemVariable(text)) {
			text = Variable.getDataFromSystemVariable(text, dict);
		} else if (text != null && MobUtils.isVariable(text)) {
			text = MobUtils.getVariableFromSourceV3(page.getPageData(), text, null);
		}
		int index = indexOf(text);
		select(index >= 0 ? index : (itemTexts.size() > 0 ? 0 : -1), false);

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != selectedIndex) {
					select(position, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		bp.setVisibility(this, dict);
	}

	/** Return the name of the UI element */
	public String getName() {
		return this.UIName;
	}

	private void setProperties(NSDictionary dict) {
		if (dict.containsKey(ITEMS) && dict.objectForKey(ITEMS) instanceof NSArray) {
			for (NSObject item : ((NSArray) dict.objectForKey(ITEMS)).getArray()) {
				String text;
				String value;
				if (item instanceof NSDictionary) {
					text = MobUtils.getString((NSDictionary) item, "text");
					value = MobUtils.getString((NSDictionary) item, "fieldvalue");
				} else {
					text = item.toString();
					value = null;
				}
				if (text == null) {
					text = "";
				}
				itemTexts.add(AppMgr.getAppMgr().getLocalStringValue(text));
				itemValues.add(value != null ? value : text);
			}
		}
		// Without a "font" key the defaults (12, black)
		systemFont = MobUtils.parseFontDict(
				dict.containsKey("font") ? (NSDictionary) dict.objectForKey("font") : null);
		valueChangedActions = Property.getActions(dict, Property.ONVALUECHANGED);
	}

	private void createView(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mSpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
		mSpinner.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, itemTexts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return styled(super.getView(position, convertView, parent));
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return styled(super.getDropDownView(position, convertView, parent));
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		addView(mSpinner);
	}

	private View styled(View item) {
		if (item instanceof TextView) {
			((TextView) item).setTextColor(systemFont.textColor);
			if (systemFont.fontSize > 0) {
				((TextView) item).setTextSize(systemFont.fontSize);
			}
		}
		return item;
	}

	/** The item whose value, or else whose text, equals the given one, ignoring case; -1 if none. */
	private int indexOf(String valueOrText) {
		if (valueOrText == null) {
			return -1;
		}
		for (int i = 0; i < itemValues.size(); i++) {
			if (itemValues.get(i).equalsIgnoreCase(valueOrText)) {
				return i;
			}
		}
		for (int i = 0; i < itemTexts.size(); i++) {
			if (itemTexts.get(i).equalsIgnoreCase(valueOrText)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shows the item and stores its value in the page data. A choice the user made also runs the
	 * valueChanged actions and the gadget actions aimed at this part.
	 */
	private void select(int index, boolean byUser) {
		if (index < 0 || index >= itemValues.size()) {
			return;
		}
		selectedIndex = index;
		if (mSpinner.getSelectedItemPosition() != index) {
			mSpinner.setSelection(index);
		}
		String value = itemValues.get(index);
		bp.setValue(value);
		MobUtils.saveUpdatedDataToPage(mPage, UIName, value);
		if (byUser) {
			if (valueChangedActions != null) {
				ActionMgr.getActionMgr().executeActionsThread(valueChangedActions, 2);
			}
			MobUtils.runGadgetActions(UIName);
		}
	}

	/** This method initializes the variable. */
	private void initVariable(NSDictionary dict, final PageLayout page) {
		String uiVariable = MobUtils.getString(dict, "text");
		if (uiVariable != null
				&& (MobUtils.isVariable(uiVariable) || Variable.isSystemVariable(uiVariable))) {
			page.addVariables(this.UIName, uiVariable);
			UpdateVariableListener listener = new UpdateVariableListener() {
				@Override
				public void update(String data) {
					// A value that names no item leaves the choice as it was.
					int index = indexOf(data);
					if (index >= 0) {
						select(index, false);
					}
				}
			};
			variable = new Variable(uiVariable, listener);
		}
	}

	public Variable getVariable() {
		return variable;
	}

	private void setupMainValueListener() {
		this.bp.setListener(new BaseProperties.mainValueListener() {
			// 1 when the value or text names an item, which is then chosen; -1 otherwise.
			public int setMainValue(PageLayout page, Object value) {
				if (!(value instanceof String)) {
					return -1;
				}
				int index = indexOf((String) value);
				if (index < 0) {
					return -1;
				}
				select(index, false);
				return 1;
			}
		});
	}

	public BaseProperties getBaseProperties() {
		return this.bp;
	}
}
