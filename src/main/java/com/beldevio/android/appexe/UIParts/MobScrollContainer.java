/*
 * Lays out several child pages inside one transparent RelativeLayout; each page is built by
 * PageMgr from its "pagedef" and placed by its "frame". finalizeAndGetPageContainer then wraps
 * that mask in a vertical PageLayout, so call setSplitPages first. Call
 * finalizeAndGetPageContainer only once, since a second call adds a view that already has a
 * parent. The page map, current file name and current node are static, so all instances share them
 * and the latest setSplitPages call decides what getPages, getFileName and getCurrentNode return.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.core.pages.PageNode;

import java.util.HashMap;

 public class MobScrollContainer
{
	private PageNode rootNode = null;
	/**
	 * Maps filename to page view. It is shared across instances and replaced by each constructor,
	 * which drops pages registered by earlier containers.
	 */
	private static HashMap<String, ViewGroup> pages = new HashMap<String, ViewGroup>();
	private PageLayout page;
	private RelativeLayout.LayoutParams params;
	private UIAttributes.Frame mframe;
	private RelativeLayout mLayoutMask;
	private PageLayout mPageLayout;
	private static NSObject[] pagecontent;
	private static String fName;
	private static NSDictionary def;
	private static PageNode currentNode;
	
	public MobScrollContainer(Context context)
	{	
		pages = new HashMap<String, ViewGroup>();
		mframe = new UIAttributes.Frame();
		mPageLayout = new PageLayout(context);
		mLayoutMask = new RelativeLayout(context);
		mPageLayout.setOrientation(LinearLayout.VERTICAL);
		mPageLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
		mLayoutMask.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
		mLayoutMask.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void setSplitPages(NSArray pagesArray)
	{
		
		pagecontent = (NSObject[]) pagesArray.getArray();

		for (int i = 0; i < pagecontent.length; i++) {

			
			def = (NSDictionary) ((NSDictionary) pagecontent[i]).objectForKey("pagedef");
			NSString filename = (NSString) def.objectForKey("filename");
			fName = filename.toString();
			page = new PageLayout(mLayoutMask.getContext());
			PageMgr.getPageMgr().createSingleLayout(def, page);
			NSDictionary framez = (NSDictionary) ((NSDictionary) pagecontent[i]).objectForKey("frame");
			mframe.setFrame(framez);
			UIAttributes.Frame frame = mframe.getFrame();
			int x = MobUtils.dp(frame.x);
			int y = MobUtils.dp(frame.y);
			// A page at the origin gets a fixed width of its frame width plus 15, converted by dp,
			// and full height; any other page fills the parent, shifted by its margins.
			if(x == 0 && y == 0 ){
				params = new RelativeLayout.LayoutParams(MobUtils.dp(frame.width + 15), RelativeLayout.LayoutParams.MATCH_PARENT );
			} else {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
			}
			params.leftMargin = MobUtils.dp(frame.x);
			params.topMargin = MobUtils.dp(frame.y);
			page.setTag(i);
			page.setPageName(filename.toString());
			page.setBackgroundResource(R.drawable.shapes);
			// A repeated filename replaces the earlier map entry, but both views are still added
			// to the mask.
			pages.put(fName,page);
			mLayoutMask.addView(page, params);
		}
		// After the loop fName holds the last page's filename, so the current node names the last
		// page.
		PageNode node = new PageNode(fName);
		currentNode = node;
		setFileName(fName);
	}
	
	public PageLayout finalizeAndGetPageContainer()
	{
		mPageLayout.addView(mLayoutMask);
		return mPageLayout;
	}
	
	public void setFileName(String mName) {
		
		fName = mName;
	}
	
	public static String getFileName() {
		
		return fName;
	}
	
	public static HashMap<String, ViewGroup> getPages() 
	{
		return pages;
	}
	
	public PageNode getRootNode() 
	{
		return rootNode;
	}
	
	public void setCurrentNode(PageNode currentNode) 
	{
		MobScrollContainer.currentNode = currentNode;
	}

	public static PageNode getCurrentNode() 
	{
		return currentNode;
	}
	
	
}
