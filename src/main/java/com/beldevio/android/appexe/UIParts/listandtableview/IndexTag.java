/*
 * Plain mutable record of public fields with no behaviour: whatever creates an instance writes the
 * integer, flag, string and plist fields directly, and nothing here checks or links their values.
 */
package com.beldevio.android.appexe.UIParts.listandtableview;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

public class IndexTag {
    public int dbPrimaryKey;
    public  boolean deleteFlag;
    public  boolean reorderFlag;
    public  boolean selectFlag;
    public int index;
    public int sourceIndex;
    public int destIndex;
    public int editType;
    public int row_id;
    public int accType;
    public String tablename;
    public String primarykey;
    public String selectedData;
    public NSDictionary mData;
    public NSDictionary currentSelectedRecord;
    public NSArray actionDict;
    public NSArray actionDictflick;
}
