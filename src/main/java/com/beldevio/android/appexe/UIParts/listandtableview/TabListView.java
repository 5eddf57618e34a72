/*
 * Builds a vertical list of tappable rows, one per page title, with an optional icon for each. The
 * constructor saves the context, which createRows and createRowContents both read, then builds
 * every row in order: it sizes the row, fills its label, hides the accessory icon, sets the
 * matching icon if there is one, and adds gray dividers. Tapping row n looks up the page
 * registered as "TopPage" and, only when that page is exactly a TabHost, switches it to the tab
 * four places further on.
 */
package com.beldevio.android.appexe.UIParts.listandtableview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;

import java.util.ArrayList;

public class TabListView extends LinearLayout {
    /**
     * Must be set before createRows runs, because it supplies the inflater, the display metrics
     * and the divider views.
     */
    private Context context;
    public TabListView(Context context, ArrayList<String> pages,ArrayList<Drawable> icons) {
        super(context);
        this.context = context;
        createRows(pages,icons);
    }
    @SuppressLint("NewApi")
    private void createRows(ArrayList<String> pages,ArrayList<Drawable> icons){
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // An empty list produces no rows, only the white background.
        int cellcount = pages.size();
        int size;

        for(int position = 0; position < cellcount; position++){
            size = (int)(((context.getResources().getDisplayMetrics().density > 1.0)?100:50)*
                    context.getResources().getDisplayMetrics().density);
            View row = inflater.inflate(R.layout.rowdefault, null);
            setRowProperties(row, position);

            RelativeLayout rowlayout = (RelativeLayout)row.findViewById(R.id.row_id);
            createRowContents(rowlayout, position, pages, size);
            ImageButton accIcon=(ImageButton)rowlayout.findViewById(R.id.rowAccIcon);
            accIcon.setVisibility(View.GONE);
            // Icons pair with pages by position; when there are fewer icons than pages, the later
            // rows keep whatever the layout gives the edit icon.
            if(icons.size()>0&&position<icons.size())
            {  ImageButton image = (ImageButton)rowlayout.findViewById(R.id.rowEditIcon);
                image.setBackgroundDrawable(icons.get(position));
            }
            row.setBackgroundResource(R.layout.listbgcolor_blue);
            // The row height is 100, or 130 on screens at least 1280 pixels tall, but it applies
            // only when density is above 1; otherwise the row uses size. For example, density 1.5
            // at 1280 pixels tall gives 130, and density 1.0 gives 50. The weight of 1 shares any
            // spare height equally among the rows.
            int height = 100;
            if(AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().heightPixels >= 1280)
            {
                height = 130;
            }
            row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(context.getResources().getDisplayMetrics().density > 1.0)?height:size,1));
            // These 1-pixel, full-width params are passed with both dividers; they give the
            // divider its height, because createRowDivider sets no size.
            RelativeLayout.LayoutParams divider_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            divider_params.alignWithParent = true;
            // Only the first row gets this extra divider; every row gets the one added below.
            if(position == 0){
                rowlayout.addView(createRowDivider(context), divider_params);
            }
            addView(row);
            rowlayout.addView(createRowDivider(context), divider_params);
        }
        setBackgroundColor(Color.WHITE);
    }

    private void createRowContents(RelativeLayout rowlayout,int position,ArrayList<String> pages,int size){
        RelativeLayout contentLayout = (RelativeLayout)rowlayout.findViewById(R.id.rowContents);
        RelativeLayout.LayoutParams contentLayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(context.getResources().getDisplayMetrics().density > 1.0)?100:size );

        contentLayout_params.addRule(RelativeLayout.RIGHT_OF, R.id.rowEditIcon);
        contentLayout.setLayoutParams(contentLayout_params);
        ImageView icon = (ImageView)contentLayout.findViewById(R.id.rowIcon);;
        icon.setVisibility(View.GONE);
        TextView maintext = (TextView)contentLayout.findViewById(R.id.row_default_label);
        String text=pages.get(position);
        // A null entry in pages hides the label instead of showing empty text.
        if(text != null){
            maintext.setText(pages.get(position));
            maintext.setTextSize((context.getResources().getDisplayMetrics().density > 1.0)?26:22);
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


    private void setRowProperties(View row,int position){
        row.setClickable(true);
        row.setFocusable(true);

        row.setBackgroundColor(Color.WHITE);
        // Stored as an Integer so the click listener can cast the tag and add the tab offset to
        // it.
        row.setTag(Integer.valueOf(position));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup supView = (ViewGroup)PageMgr.getPageMgr().getPages().get("TopPage");
                // The class is compared with equals, so a subclass of TabHost, or any other page,
                // makes the tap do nothing.
                if(supView.getClass().equals(TabHost.class)){

                    // Row n opens tab n + 4
                    ((TabHost)supView).setCurrentTab((Integer)v.getTag()+4);
                }
            }
        });
    }
    /**
     * Returns a gray view with no size of its own; the caller's layout params decide its size.
     */
    private ImageView createRowDivider(Context context){
        ImageView divider = new ImageView(context);
        divider.setBackgroundColor(Color.GRAY);
        return divider;
    }
}
