/*
 * Plain data holder with no methods; its string fields start as empty strings rather than null,
 * except mUIName.
 */
package com.beldevio.android.appexe.UIParts.listandtableview;

public class fieldViewTag {

    String mFieldName = new String();
    String mViewName = new String();
    String mFieldType = new String();
    int mIndex;
    public String mUIName;
    String captilizationTag = new String();

}
