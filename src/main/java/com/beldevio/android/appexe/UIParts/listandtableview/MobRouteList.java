/*
 * Builds a scrollable, vertical list of route steps from an array of plist dictionaries, one
 * inflated row per step. The constructor stores the data, map and starting selection, then
 * createRows walks the array: for each element it sizes a row, fills its label through
 * createRowContents and wires a click listener through setRowProperties. A tap reads the row's tag
 * back as an index into mData and shows a dialog with that step's distance, duration,
 * instructions, travel mode and coordinates. mData and mCurrentSelectedRow are the state shared
 * between row building and the click handlers.
 */
package com.beldevio.android.appexe.UIParts.listandtableview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.MobAlertDialog;
import com.beldevio.android.appexe.UIParts.MobMap2;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;

public class MobRouteList extends ScrollView{
    /**
     * Holds every row, and is added as the scroll view's single child once all rows exist.
     */
    private LinearLayout mCells = new LinearLayout(AppMgr.getAppMgr().getApplicationContext());
    /**
     * Each element is cast to NSDictionary in createRows, outside any try, so a non-dictionary
     * element stops construction with a ClassCastException.
     */
    private NSObject[] mData;
    /**
     * Overwritten on every tap from the tapped row's tag, and also shown as the step number in the
     * dialog title.
     */
    private int  mCurrentSelectedRow;
    private MobMap2 mMap;
    public MobRouteList(NSObject[] routeData,MobMap2 map){
        super(AppMgr.getAppMgr().getApplicationContext());
        mData = routeData;
        mCurrentSelectedRow = 0;
        mMap = map;
        // createRows reads mData, so it has to run after the assignment above; the container is
        // added only after it has been filled.
        createRows();
        addView(mCells);

    }
    private void createRows(){
        mCells.setOrientation(LinearLayout.VERTICAL);
        NSDictionary dict;
        LayoutInflater inflater = (LayoutInflater)AppMgr.getAppMgr().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int routenumber = 0;
        for(NSObject item : mData){
            dict = (NSDictionary)item;
            // Base size of 100 on high-density screens and 50 otherwise, scaled by density and
            // truncated: density 2.0 gives 200, density 1.0 gives 50, and density 0.75 gives 37.
            int size = (int)(((AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().density > 1.0)?100:50)*
                    AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().density);
            // Inflated with no parent, so the row gets explicit LayoutParams further down.
            View row = inflater.inflate(R.layout.rowdefault, null);
            setRowProperties(row, routenumber);

            RelativeLayout rowlayout = (RelativeLayout)row.findViewById(R.id.row_id);
            createRowContents(rowlayout, routenumber, dict, size);
            row.setTag(routenumber);
            // Runs after setRowProperties, so this resource replaces the white background set
            // there.
            row.setBackgroundResource(R.layout.listbgcolor_blue);
            // On screens with density above 1 the row is a fixed 100 pixels tall rather than size,
            // so density 2.0 gives 100 even though size is 200; at density 1.0 it is size, 50.
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            (AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().density > 1.0)?100:size)));
            RelativeLayout.LayoutParams divider_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
            divider_params.alignWithParent = true;
            // The first row gets one divider more than the rest, which each get only the one added
            // after the row.
            if(routenumber == 0){
                rowlayout.addView(MobListUtils.createRowDivider());
            }
            mCells.addView(row);
            rowlayout.addView(MobListUtils.createRowDivider());
            // routenumber is both the index into mData and the number shown before each step's
            // text, so numbering starts at 0.
            routenumber = routenumber + 1;
        }
        mCells.setBackgroundColor(Color.WHITE);
    }

    /**
     * Hides the edit, accessory and icon images and fills the label with the position and the
     * step's instructions, for example "0. Turn left" for the first row. The label's height
     * follows the same density rule as the row, and its text size is 35 on high-density screens
     * and 25 otherwise, kept to one line and cut at the end. When getString gives null for
     * "instructions", the label is hidden instead.
     */
    private void createRowContents(RelativeLayout rowlayout, int position, NSDictionary dict, int size){
        RelativeLayout contentLayout = (RelativeLayout)rowlayout.findViewById(R.id.rowContents);
        RelativeLayout.LayoutParams contentLayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().density > 1.0)?100:size );


        ImageView edit_icon = (ImageView)rowlayout.findViewById(R.id.rowEditIcon);
        edit_icon.setVisibility(View.GONE);
        ImageView acc_icon = (ImageView)rowlayout.findViewById(R.id.rowAccIcon);
        acc_icon.setVisibility(View.GONE);
        contentLayout_params.addRule(RelativeLayout.RIGHT_OF, R.id.rowEditIcon);
        contentLayout.setLayoutParams(contentLayout_params);
        ImageView icon = (ImageView)contentLayout.findViewById(R.id.rowIcon);;
        icon.setVisibility(View.GONE);
        TextView maintext = (TextView)contentLayout.findViewById(R.id.row_default_label);
        String inst = MobUtils.getString(dict, "instructions");
        if(inst != null){
            maintext.setText(position+". "+inst);
            maintext.setTextSize((AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().density > 1.0)?35:25);
            maintext.setEllipsize(TextUtils.TruncateAt.END);
            maintext.setSingleLine(true);
            RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            text_params.leftMargin = MobUtils.dp(5);
            text_params.addRule(RelativeLayout.CENTER_VERTICAL);
            text_params.addRule(RelativeLayout.RIGHT_OF, R.id.rowIcon);
            maintext.setLayoutParams(text_params);
        }
        else{
            maintext.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the row tappable and stores its position as the tag that the listener reads back.
     */
    private void setRowProperties(View row,int position){
        row.setClickable(true);
        row.setFocusable(true);
        row.setBackgroundColor(Color.WHITE);
        row.setTag(position);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag was stored as an autoboxed Integer, so this cast and unboxing give back
                // the row's index into mData.
                mCurrentSelectedRow = (Integer)view.getTag();
                try{
                NSDictionary dict = (NSDictionary)mData[mCurrentSelectedRow] ;
                String dist = MobUtils.getString(dict , "distance");
                String duration = MobUtils.getString(dict , "duration");
                String inst = MobUtils.getString(dict , "instructions");
                String travelMode = MobUtils.getString(dict , "travel_mode");
                // Any of the four values can be null, and string concatenation then prints it as
                // "null" rather than failing.
                String Output = "Distance : "+dist+ "\nDuration : "+duration+ "\nInstruction : "+inst +"\nTravel Mode :"+travelMode;

                String lat = MobUtils.getString(dict, "lat");
                String lng = MobUtils.getString(dict, "lng");

                    MobAlertDialog dlg = new MobAlertDialog(AppMgr.getAppMgr().getApplicationContext(), "Step :"+mCurrentSelectedRow, Output, mMap, lat, lng);
                    dlg.show();
                }
                catch (Exception ex){
                    MLog.printStackTrace(ex);
                }
            }
        });
    }
}
