/*
 * Stores, per page name, lists of plist action dictionaries in three separate maps: delayed,
 * before-view and after-view actions. The add methods append one action to a page's list, and each
 * map is created on first add. Reading delayed actions consumes them, while before-view and
 * after-view actions stay stored and are returned on every read. All methods are synchronized on
 * the single shared instance.
 */
package com.beldevio.android.appexe.core;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.google.common.collect.ObjectArrays;

import java.util.HashMap;

public class InterPageActions {
	 
	/**
	 * Created eagerly, so every caller of getInstance shares the same three maps.
	 */
	private static final InterPageActions fINSTANCE = new InterPageActions();
	
	/**
	 * Stays null until the first add, which is why each getter checks for null before looking up a
	 * page.
	 */
	private HashMap<String, NSArray> mDelayedActions;
	
	private HashMap<String, NSArray> mBeforeViewPageActions;
	private HashMap<String, NSArray> mAfterViewPageActions;
	 
	 public static InterPageActions getInstance() {
		 return fINSTANCE;
	 }
	
	 public synchronized void addInterpageActions(String pagename,NSDictionary action) {
	 if (mDelayedActions == null) {
			mDelayedActions = new HashMap<String, NSArray>();
		 }
		 if (mDelayedActions.containsKey(pagename)) {
			 NSArray delayedactions = mDelayedActions.get(pagename);
			 // NSArray is rebuilt with the new action at the end, keeping insertion order: two
			 // stored actions plus this one give a three-element array.
			 delayedactions = new NSArray(ObjectArrays.concat(delayedactions.getArray(), action));
			 mDelayedActions.put(pagename, delayedactions);
		 } else {
			 NSArray newAction = new NSArray();
			 // Concatenating onto an empty array yields a one-element array holding just this
			 // action.
			 newAction = new NSArray(ObjectArrays.concat(newAction.getArray(), action));
			 mDelayedActions.put(pagename, newAction);
		 }
	 
	 }
	 public synchronized void addInterpageBeforeViewActions(String pagename,NSDictionary action) {
		 if (mBeforeViewPageActions == null) {
			 mBeforeViewPageActions = new HashMap<String, NSArray>();
		 }
		 if (mBeforeViewPageActions.containsKey(pagename)) {
			 NSArray delayedactions = mBeforeViewPageActions.get(pagename);
			 delayedactions = new NSArray(ObjectArrays.concat(delayedactions.getArray(), action));
			 mBeforeViewPageActions.put(pagename, delayedactions);
		 } else {
			 NSArray newAction = new NSArray();
			 newAction = new NSArray(ObjectArrays.concat(newAction.getArray(), action));
			 mBeforeViewPageActions.put(pagename, newAction);
		 }
	 }
	 public synchronized void addInterpageAfterViewActions(String pagename,NSDictionary action) {
		 if (mAfterViewPageActions == null) {
			 mAfterViewPageActions = new HashMap<String, NSArray>();
		 }
		 if (mAfterViewPageActions.containsKey(pagename)) {
			 NSArray delayedactions = mAfterViewPageActions.get(pagename);
			 delayedactions = new NSArray(ObjectArrays.concat(delayedactions.getArray(), action));
			 mAfterViewPageActions.put(pagename, delayedactions);
		 } else {
			 NSArray newAction = new NSArray();
			 newAction = new NSArray(ObjectArrays.concat(newAction.getArray(), action));
			 mAfterViewPageActions.put(pagename, newAction);
		 }
	 }
	
	 public synchronized NSArray getInterpageActions(String pagename) {
		 NSArray action = null;
		 if (mDelayedActions != null && mDelayedActions.containsKey(pagename)) {
			 // The clone is returned and the entry removed, so a second call for the same page
			 // returns null until actions are added again.
			 action = mDelayedActions.get(pagename).clone();
			 mDelayedActions.remove(pagename);
		 }
		 return action;
	 } 
	 
	 
	 public synchronized NSArray getInterpageBeforeViewActions(String pagename) {
		 // Unlike delayed actions, nothing is removed, so repeated calls keep returning the same
		 // list; null when the page has no entry.
		 return (mBeforeViewPageActions != null && mBeforeViewPageActions.containsKey(pagename)) ? mBeforeViewPageActions.get(pagename).clone() : null;
	 } 
	 
	 public synchronized NSArray getInterpageAfterViewActions(String pagename) {
		 return (mAfterViewPageActions != null && mAfterViewPageActions.containsKey(pagename)) ? mAfterViewPageActions.get(pagename).clone() : null;
	 } 

}
