/*
 * Builds the views of an expandable (accordion) list from a plist page definition. Group headers
 * come from a list of titles, and each child row is rebuilt from the matching dictionary in that
 * group's "rowarray". For each child, createRows resets the shared row fields and lets
 * setCellDefinitionProperties fill them from the row dictionary. It then inflates the layout for
 * the chosen cell style, and setAccessoryButton and setRowProperties tag the accessory button and
 * the row with IndexTag objects that carry their action arrays. Tapping a row runs its actions
 * through ActionMgr, and the last child of each group also carries that group's footer view. Child
 * counts come from the child-title map while row content comes from mRowArray, so both must
 * describe the same rows per group.
 */
package com.beldevio.android.appexe.UIParts.ListFactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.listandtableview.IndexTag;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.UIParts.listeners.OnListClickListener;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.ObjectMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class AccordianListAdapter extends BaseExpandableListAdapter {

	/**
	 * Selection modes and view kinds as int codes; HEADER and FOOTER reuse 0 and 1, so a code
	 * means something only within its own set.
	 */
	public static final int SINGLESELECTLIST = 0;
	public static final int MULTISELECTLIST = 1;
	public static final int STANDARDLIST = 2;

	public static final int LISTVIEW = 0;
	public static final int TABLEVIEW = 1;
	public static final int DBLISTVIEW = 2;
	public static final int DBTABLEVIEW = 3;
	public static final int REMOTEDBLISTVIEW = 4;
	public static final int REMOTEDBTABLEVIEW = 5;
	public static final int HEADER = 0;
	public static final int FOOTER = 1;
	public static final int STANDARDHEIGHT = 30;
	private Context _context;
	/**
	 * Group positions index this list, and each title is also the key into _listDataChild, so two
	 * groups with the same title share one child list.
	 */
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<String>> _listDataChild;
	/**
	 * Footer titles by group position; getFooterView reads it for every group whose last row is
	 * built, so it needs an entry for each such group.
	 */
	private List<String> _listDataFooter;
	protected LinearLayout footerView;

	/**
	 * Only "Group" entries that contain a "rowarray" are added to mRowArray, in order, so
	 * mRowArray.get(groupPosition) lines up with the header list only when every group has one.
	 */
	public AccordianListAdapter(Context context, List<String> listDataHeader,
	        List<String> listDataFooter,
	        HashMap<String, List<String>> listChildData, PageLayout page,NSDictionary dict) {

		if(dict.containsKey("Group")){
			Group = getArrayfromDictionary(dict, "Group");
			
		}
		// mRowArray is already non-null here because field initializers run before the constructor
		// body; Group stays null when the key is missing, and the guard skips the loop.
		if(Group != null) for(NSObject object: Group){
			NSDictionary subDict = (NSDictionary) object;
			if(subDict.containsKey("rowarray")){
				mRowArray.add((NSArray)subDict.objectForKey("rowarray"));
			}
			
		}
		
		footerView = new LinearLayout(context);
		
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this._listDataFooter = listDataFooter;
		
		mPage = page;

	}

	
	/**
	 * Scans every key and returns the contents of the NSArray whose key matches KeyString ignoring
	 * case; a non-array value under that key is skipped, and null is returned when nothing
	 * matches. If several keys differ only in case, whichever the iteration visits last wins.
	 */
	private  NSObject[] getArrayfromDictionary(NSObject SourceDictionary, String KeyString) {
		NSDictionary dict = (NSDictionary) SourceDictionary;
		NSObject[] ObjectArray = null;
		String[] keys = dict.allKeys();
		
		for (String key : keys) {
			// getClass().equals accepts exactly NSArray, not a subclass.
			if(dict.objectForKey(key).getClass().equals(NSArray.class)){
				
				if(key.equalsIgnoreCase(KeyString.toString())){
					
					ObjectArray = ((NSArray)dict.objectForKey(key)).getArray();
				}
			}
		
		}
		
		
		return ObjectArray;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Looks up the group's title, then the child list stored under it, so every header title
		// must be a key in _listDataChild.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
		        .get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, in line with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
	        boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is not reused: each call builds a new row container through createRows, with
		// childPosition as the row index within the group.
		return createRows(groupPosition, childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the child-title map, while createRows indexes mRowArray, so each
		// group's rowarray needs at least this many entries.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
		        .size();
	}

	

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	
	public Object getFooter(int groupPosition) {
		return this._listDataFooter.get(groupPosition);
	}
	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
	        View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		// Header views are recycled; only the indicator image and title are set on each call, so
		// anything else on a reused view stays as it was.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.drawable.list_header, null);
		}
		ImageView img = (ImageView) convertView
		        .findViewById(R.id.explist_indicator);
		if (isExpanded) {
			img.setImageResource(R.drawable.expander_maximized);
		} else {
			img.setImageResource(R.drawable.expander_minimized);
		}

		TextView lblListHeader = (TextView) convertView
		        .findViewById(R.id.lblListHeader);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

		return convertView;
	}
	/**
	 * Inflates a new footer view on every call; isExpanded is not read.
	 */
	public View getFooterView(int groupPosition,
	        boolean isExpanded) {
		String footerTitle = (String) getFooter(groupPosition);
		
			LayoutInflater infalInflater = (LayoutInflater) this._context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View	convertView = infalInflater.inflate(R.drawable.footer, null);

		TextView lblListFooter = (TextView) convertView
		        .findViewById(R.id.lblListFooter);
		lblListFooter.setTypeface(null, Typeface.BOLD);
		lblListFooter.setText(footerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The fields below are per-row scratch state shared by all rows: createRows resets some of
	 * them and setCellDefinitionProperties overwrites them, so they hold only the values of the
	 * row built last and are read within the same createRows call.
	 */
	protected int rowHeight = 30; // default 30
	protected String accessoryType;
	protected String mainText;
	protected String mainImage;
	protected NSDictionary mainImageDic;
	protected String detailText;
	protected ArrayList<NSArray> mRowArray = new ArrayList<NSArray>();
	protected int size;
	/**
	 * Not reset per row, so a row without "CellStyle" keeps the previous row's style; it starts as
	 * the default layout.
	 */
	protected int cellstyleID = R.layout.rowdefault;

	/**
	 * Builds one child row plus a divider, and for the group's last row also the footer, into a
	 * new vertical LinearLayout. The group parameter is the row index inside groupPosition, not a
	 * group index.
	 */
	public LinearLayout createRows(int groupPosition, int group) {

		Context context = AppMgr.getAppMgr().getApplicationContext();
		LinearLayout baseList = new LinearLayout(context);
		baseList.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout rowlayout;
		RelativeLayout contentLayout;
		View row;
		int accType;
		// Each row starts at 40; a "height" in the row dictionary replaces this with a
		// device-scaled value.
		rowHeight = 40; // DEFAULT_HEIGHT
		// rows of the expanded group; "group" is the row index within it
		NSObject[] rowArray = mRowArray.get(groupPosition).getArray();

		MLog.d(" ", "" + rowArray.length);

		        // Cleared per row so a row without "mainImage" or actions doesn't show the previous
		        // row's image or run its actions.
		        didSelectRowAtIndexPath = accessoryButtonTappedForRowWithIndexPath = new NSArray();
		        mainText = ""; // reset
		        mainImage = "";
		        mainImageDic = null;
		        detailText = "";
		        // The row entry must be a dictionary, and setCellDefinitionProperties must run
		        // before inflation because it chooses cellstyleID.
		        NSObject object = (NSDictionary) rowArray[group];
		        setCellDefinitionProperties((NSDictionary) object, mPage);
		        

		        row = inflater.inflate(cellstyleID, null);

		        rowlayout = (RelativeLayout) row.findViewById(R.id.row_id);
		        contentLayout = (RelativeLayout) rowlayout
		                .findViewById(R.id.rowContents);
		        row.setBackgroundResource(R.layout.listbgcolor_transblue);
		        // Custom rows use rowHeight as raw pixels; other styles get at least 40dp. For
		        // example, rowHeight 30 gives dp(40) and rowHeight 60 gives dp(60).
		        if (cellstyleID
		                 == R.layout.blanklist) {
		            row.setLayoutParams(new LinearLayout.LayoutParams(
		                    LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
		        } else if (rowHeight < 40) {
		            row.setLayoutParams(new LinearLayout.LayoutParams(
		                    LinearLayout.LayoutParams.MATCH_PARENT, MobUtils
		            .dp(40.0F)));
		        } else {
		        	 
		            row.setLayoutParams(new LinearLayout.LayoutParams(
		                    LinearLayout.LayoutParams.MATCH_PARENT, MobUtils
		                    .dp(rowHeight)));
		        }
		        ImageButton editImg = (ImageButton) row
		                .findViewById(R.id.rowEditIcon);
		        
		        editImg.setVisibility(View.GONE);
		        // Sizes and tags the accessory button and returns its type code (0 indicator, 1
		        // button, 2 checkmark, -1 none), which setRowProperties stores in the row's tag.
		        accType = setAccessoryButton(rowlayout, accessoryButtonTappedForRowWithIndexPath,
		                group, cellstyleID
		                , rowHeight, accessoryType);

		        setRowProperties(row, group, -1, accType);

		        // The content layout shares the row's IndexTag, so code reading the tag from
		        // either view sees the same index and actions.
		        contentLayout.setTag(row.getTag());
		        if (cellstyleID
		                 == R.layout.rowdefault) {
		            MobListUtils.setStyleDefault(contentLayout, mainText,
		                    mainImage, rowHeight);

		            // image setting
		            ImageView rowIcon = (ImageView) contentLayout
		                    .findViewById(R.id.rowIcon);
		            // If the style helper left the icon hidden, fall back to the image described
		            // by the "mainImage" dictionary, sized rowHeight by rowHeight pixels with a
		            // 10-pixel left margin.
		            if (rowIcon.getVisibility() == View.GONE) {
		                Drawable image = ImageManager.getImageMgr()
		                        .GetImage(mainImageDic);
		                if (image != null) {
		                	ImageManager.setBackgroundDrawable(rowIcon, image);
		                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		                            rowHeight, rowHeight);
		                    params.leftMargin = 10;
		                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		                    rowIcon.setLayoutParams(params);
		                    rowIcon.setVisibility(View.VISIBLE);
		                }
		            }

		        } else if (cellstyleID
		                 == R.layout.rowrightaligned) {
		            // The right-aligned style is applied to the whole row view rather than to
		            // contentLayout.
		            MobListUtils.setStyleRightAligned(
		                    (RelativeLayout) row, mainText, detailText, rowHeight);
		        } else if (cellstyleID
		                 == R.layout.rowsubtitle) {
		            MobListUtils.setStyleSubTitle(contentLayout, mainText,
		                    detailText, mainImage, rowHeight);

			ImageView rowIcon = (ImageView) contentLayout
					.findViewById(R.id.rowIcon);
			if (rowIcon.getVisibility() == View.GONE) {
			    Drawable image = ImageManager.getImageMgr()
			            .GetImage(mainImageDic);
			    if (image != null) {
			    	ImageManager.setBackgroundDrawable(rowIcon, image);
			        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			                rowHeight, rowHeight);
			        params.leftMargin = 10;
			        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        rowIcon.setLayoutParams(params);
			        rowIcon.setVisibility(View.VISIBLE);
			    }
		    }
		}
		        else if (cellstyleID
		                 == R.layout.rowcontactform) {
            MobListUtils.setStyleContactForm(contentLayout, mainText, detailText, rowHeight);
        }
        else if (cellstyleID
                 == R.layout.blanklist) { // custom
            // Custom rows take their UI parts from the row's "Fields" array.
            NSObject[] cellDef = ((NSArray) ((NSDictionary) rowArray[group]).objectForKey("Fields"))
                    .getArray();
            // a copy: new NSArray keeps the array it is given
            customCellViews = new NSArray(Arrays.copyOf(cellDef, cellDef.length, NSObject[].class));
            
            // initCustomRowLayout reads customCellViews, so the copy must be assigned first.
            initCustomRowLayout(contentLayout);
        }
        baseList.addView(row);
        baseList.addView(MobListUtils.createRowDivider());
        
        // The footer is added inside the last child's view, so it appears only while the group is
        // expanded and scrolls with that row.
        if(group == rowArray.length - 1){
        	View footerRow = getFooterView(groupPosition, true);
        	baseList.addView(footerRow);
        }

		return baseList;
	}
	

	/**
	 * Raw entries of the page's "Group" array; null when the dictionary has none.
	 */
	protected NSObject[] Group;
	protected int currentListIndexView;

	protected NSDictionary currentData;
    protected PageLayout mPage;

	ExpandableListView accordionListView;
	ExpandableListAdapter listAdapter;
	protected ArrayList<NSDictionary> RecordCellDef = new ArrayList<NSDictionary>();
	/**
	 * Both action arrays are replaced for each row in createRows, so these initial values matter
	 * only before the first row is built.
	 */
	protected NSArray accessoryButtonTappedForRowWithIndexPath = new NSArray();
	protected NSArray didSelectRowAtIndexPath = new NSArray();
	/**
	 * Set for each custom row just before initCustomRowLayout reads it.
	 */
	private NSArray customCellViews = new NSArray();

	protected MobDictionary currentRecords;
	protected int currentSelectedIndex;
	protected MobDictionary currentSelectedRecord;
	
	protected int listtype;
	protected int mListType;
	
	protected int tableStyle;
	
	protected OnListClickListener mListClickListener;
	
	/**
	 * Copies one row dictionary into the shared row fields. cellstyleID is kept when "CellStyle"
	 * is absent, and an unknown style falls back to the default layout.
	 */
	protected void setCellDefinitionProperties(NSDictionary property,
	        PageLayout page) {
		MobDictionary cellDef = new MobDictionary(property);
		NSDictionary actionDictionary = new NSDictionary();
		// Only the two recognised action keys are kept and any other key is ignored; a row without
		// "actions" keeps the empty arrays set by createRows.
		if (cellDef.containsKey("actions")) {
			actionDictionary = (NSDictionary) cellDef
			        .objectForKey("actions");
			String[] actions = actionDictionary.allKeys();

			for (String action : actions) {
				if (action.contentEquals("accessoryButtonTappedForRowWithIndexPath")) {
					accessoryButtonTappedForRowWithIndexPath = (NSArray) actionDictionary
					        .objectForKey("accessoryButtonTappedForRowWithIndexPath");
				} else if (action.contentEquals("didSelectRowAtIndexPath")) {
					didSelectRowAtIndexPath = (NSArray) actionDictionary
					        .objectForKey("didSelectRowAtIndexPath");
					
				}
			}
		}
		// Assigned for every row, replacing createRows' resets with whatever getString returns for
		// each key.
		accessoryType = cellDef.getString("editingAccessoryType");
		String style = cellDef.getString("CellStyle");

		   if(style!=null){

		if (style.contentEquals("default")) {
			cellstyleID = R.layout.rowdefault; // default
		} else if (style.contentEquals("subtitle")) {
			cellstyleID = R.layout.rowsubtitle;
		} else if (style.contentEquals("right-aligned")) {
			cellstyleID = R.layout.rowrightaligned;
		} else if (style.contentEquals("contact-form")) {
			cellstyleID = R.layout.rowcontactform;
		} else if (style.contentEquals("custom")) {
			cellstyleID = R.layout.blanklist;
		} else {
			cellstyleID = R.layout.rowdefault; // default
		}
		   }
		// content
		detailText = cellDef.getString("detailText");
		mainText = cellDef.getString("mainText");

		// position
		if (cellDef.containsKey("height")) {
			// The plist height is in the page's source frame units and is converted to a device
			// height using the page frame; the result drives both the layout height and the
			// accessory size.
			rowHeight = ((NSNumber) cellDef.objectForKey("height"))
			        .intValue();
			MLog.d("joven", "setCellDefinitionProperties rowHeight old : "
			        + rowHeight);
			rowHeight = DeviceScreenProperty.getDeviceScreenProperty()
			        .convertHeighttoDeviceHeightFromSourceFrame(rowHeight,
			                page.getFrame());
			MLog.d("joven", "setCellDefinitionProperties rowHeight new : "
			        + rowHeight);
		}

		if (cellDef.containsKey("mainImage")) {
			mainImageDic = (NSDictionary) cellDef.objectForKey("mainImage");
			mainImage = MobUtils.getString(
			        (NSDictionary) cellDef.objectForKey("mainImage"),
			        "filename");
			if (mainImage != null) {
				// A filename that MobUtils.isVariable accepts has every bracket removed, so
				// "[logo]" becomes "logo".
				if (MobUtils.isVariable(mainImage)) {
					mainImage = mainImage.replace("[", "");
					mainImage = mainImage.replace("]", "");
				}
			}
		}
	}

	/**
	 * Finds rowAccIcon under row, sizes it from 15% of rowHeight, and stores on it an IndexTag
	 * describing the accessory and its tap actions.
	 */
	protected int setAccessoryButton(View row, NSArray tappedActionArray, int rowIndex,
	        int cellstyleID, int rowHeight, String accType) {
		// Setting accessory layout and image
		int accessorySize;
		ImageButton accButton = (ImageButton) row.findViewById(R.id.rowAccIcon);

		if (cellstyleID == R.layout.rowrightaligned) {
			// Sizes under 40 collapse to 20: rowHeight 40 gives 6, so 20; 266 gives 39, so 20; 300
			// gives 45, which is kept.
			accessorySize = (int) (((double) rowHeight) * 0.15);
			if (accessorySize < 40) {
				accessorySize = 20;
			}
			// Right-aligned rows get fresh LinearLayout parameters; other styles adjust the
			// button's existing parameters, which must already be RelativeLayout ones.
			LinearLayout.LayoutParams accBtn_params = new LinearLayout.LayoutParams(
			        (int) accessorySize, accessorySize);
			accBtn_params.gravity = Gravity.CENTER_VERTICAL;
			accButton.setLayoutParams(accBtn_params);
		} else {
			accessorySize = (int) (((double) rowHeight) * 0.15);
			if (accessorySize < 40) {
				accessorySize = 20;
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accButton
			        .getLayoutParams();
			params.width = accessorySize;
			params.height = accessorySize;
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			accButton.setLayoutParams(params);
		}

		IndexTag rowAccClickTag = new IndexTag();
		rowAccClickTag.index = rowIndex;
		if(tappedActionArray!=null){
		rowAccClickTag.actionDict = tappedActionArray;
		}
		rowAccClickTag.editType = -1; // default
		// Accessary Type; none when the row has none
		if (accType == null) accType = "";
		// Matching ignores case; any unrecognised value hides the button and stores code -1.
		if (accType.equalsIgnoreCase("Indicator")) { // 0
			accButton.setBackgroundResource(R.drawable.disclosure00);
			accButton.setVisibility(View.VISIBLE);
			rowAccClickTag.accType = 0;
		} else if (accType.equalsIgnoreCase("button")) { // 1
			accButton.setBackgroundResource(R.drawable.detail_disclosure00);
			accButton.setVisibility(View.VISIBLE);
			rowAccClickTag.accType = 1;
		} else if (accType.equalsIgnoreCase("checkmark")) { // 2
			accButton.setBackgroundResource(R.drawable.checkbox_off);
			accButton.setVisibility(View.VISIBLE);
			rowAccClickTag.accType = 2;
			// A checkmark accessory starts unselected.
			rowAccClickTag.selectFlag = false;
		} else { // None
			rowAccClickTag.accType = -1;
			accButton.setVisibility(View.GONE); // default
		}

		accButton.setTag(rowAccClickTag);

		return rowAccClickTag.accType;
	}

	/**
	 * Turns the copied field definitions into UI parts through ObjectMgr, using the page's nav and
	 * tab bar visibility, and adds them to the row's content layout.
	 */
	private void initCustomRowLayout(RelativeLayout rowLayout) {
		ArrayList<Object> uip_arr = ObjectMgr.createUIPartsV2(AppMgr.getAppMgr()
		        .getApplicationContext(), 
		        (NSObject[]) customCellViews.getArray(), mPage.isNavBarVisible,
		        		mPage.isTabBarVisible, mPage);
		MobUtils.addUIparts(uip_arr, rowLayout);
	}

	/**
	 * Makes the row clickable and tags it with position, edit type, accessory code and its
	 * didSelectRowAtIndexPath array. The listener reads the tag at click time, so later
	 * reassignment of the shared field does not change an already built row.
	 */
	private void setRowProperties(View row, int position, int editType,
	        int accessoryType) {
		row.setClickable(true);
		row.setFocusable(true);
		IndexTag rowClickTag = new IndexTag();
		rowClickTag.index = position;
		rowClickTag.accType = accessoryType;
		rowClickTag.editType = editType; 
		if(didSelectRowAtIndexPath!=null){
		rowClickTag.actionDict = didSelectRowAtIndexPath;
		}
		row.setTag(rowClickTag);
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IndexTag rowClickTag = (IndexTag) v.getTag();
				v.setTag(rowClickTag);

				// Runs the tapped row's didSelectRowAtIndexPath, stored in its tag.
				ActionMgr.getActionMgr().executeActions(rowClickTag.actionDict,0);
			}

		});
	} // end of function
	
}
