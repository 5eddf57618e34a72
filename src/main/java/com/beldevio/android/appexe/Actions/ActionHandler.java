/*
 * Runs a list of plist action dictionaries in order, each naming a method and params for
 * ActionMgr. For each action, doOneAction checks its condition and dispatches it, then
 * processResult picks the "success", "error" or "onElse" follow-up list from the action's
 * "actions" dictionary. A single follow-up runs in the same loop, while several run in a nested
 * ActionHandler. The static isExecutingSubaction flag drives the loop in execute.
 */
package com.beldevio.android.appexe.Actions;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.CalculateUtil;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;

public class ActionHandler {
	/**
	 * Each element is cast to NSDictionary, so any other element type throws ClassCastException.
	 */
	NSArray allActions;

	/**
	 * Static, so it is shared by every handler, including nested ones.
	 */
	public static boolean isExecutingSubaction = false;

	/**
	 * When true, doOneAction skips the condition check and treats every action as passing.
	 */
	private boolean checkDelayedAction = false;

	public ActionHandler(NSArray actions) {
		this.allActions = actions;
	}

	public void executeAllActions() {
		if (allActions != null && allActions.count() > 0) {
			checkDelayedAction = false;
			for (int ctr = 0; ctr < allActions.count(); ctr++) {
				NSDictionary oneAction = (NSDictionary) allActions.objectAtIndex(ctr);
				execute(oneAction);
			}
		}
	}

	/**
	 * Runs each action once with conditions skipped and does not process its result, so no
	 * success, error or onElse follow-ups run.
	 */
	public void executeAllDelayActions() {
		if (allActions != null && allActions.count() > 0) {
			checkDelayedAction = true;
			for (int ctr = 0; ctr < allActions.count(); ctr++) {
				NSDictionary oneAction = ((NSDictionary) allActions.objectAtIndex(ctr)).clone();
				doOneAction(oneAction);
			}
		}
	}

	private boolean execute(NSDictionary oneAction) {
		int result = -1;

		NSDictionary mainAction = oneAction.clone();

		do {
			result = doOneAction(mainAction);
			// Example: result 1 with a two-entry "success" list returns both entries, which take
			// the nested-handler branch below; result -2 or 3 returns no list and ends the loop.
			NSDictionary onReturnResult = processResult(result, (NSDictionary) mainAction.objectForKey("actions"));
			NSArray actions = (NSArray) onReturnResult.objectForKey("actions");
			if (actions != null && actions.count() > 0) {
				int actionscount = actions.count();
				if (actionscount <= 0) {
					isExecutingSubaction = false;
				} else if (actions.count() == 1) {
					// A lone follow-up replaces mainAction and runs on the next pass, so no new
					// handler is created for each step.
					mainAction = (NSDictionary) actions.objectAtIndex(0);
					isExecutingSubaction = true;
				} else if (actions.count() > 1) {
					MLog.d("functioncallstack","executing subaction of : " + MobUtils.getString(mainAction, "method") + " START "
							+ "-------------------------- ");

					// The nested handler runs each follow-up along with its own chains, and then
					// this loop stops.
					ActionHandler actionhandler = new ActionHandler(actions);
					actionhandler.executeAllActions();
					isExecutingSubaction = false;

					MLog.d("functioncallstack","executing subaction of : " + MobUtils.getString(mainAction, "method") + " FINISH "
							+"-------------------------- ");
				} else {
					isExecutingSubaction = false;
				}
			} else {
				isExecutingSubaction = false;
			}
		} while (isExecutingSubaction);
		return isExecutingSubaction;

	}

	/**
	 * Returns -1 without dispatching when "params" is absent. Otherwise it returns ActionMgr's
	 * result when the condition passes; when it fails, it returns 99 if a non-empty "onElse" list
	 * exists and -2 if not.
	 */
	private int doOneAction(NSDictionary mainAction) {
		int result = -1;
		if (mainAction.containsKey("params")) {
			NSDictionary params = (NSDictionary) mainAction.objectForKey("params");
			NSDictionary subAction = (NSDictionary) mainAction.objectForKey("actions");
			String methodname = MobUtils.getString(mainAction, "method");

			// Copies the category into params so that ActionMgr receives it together with the
			// other parameters.
			NSString cat = (NSString) mainAction.objectForKey("category");
			if(cat!=null)
				params.put("category", cat);

			result = 1;
			boolean condition = true;

			try {
				if (checkDelayedAction)
					condition = true;
				else {
					CalculateUtil calculate = new CalculateUtil();
					condition = calculate.checkConditionV2(params);
				}
			} catch (Exception e) {
				MLog.printStackTrace(e);
				condition = true;
			}
			
			if (condition) {
				result = ActionMgr.getActionMgr().actionWithMethod(new NSString(methodname), params,subAction,mainAction,allActions);
			} else {
				result = -2;
				if (subAction != null && subAction.containsKey("onElse")) {
					NSArray onElseActions = (NSArray) subAction.objectForKey("onElse");
					if (onElseActions != null && onElseActions.count() > 0) {
						result = 99;
					} else {
						result = -2;
					}
				}
			}
			try{
				if(condition){
					if(result==1)
						MLog.d("functioncallstack","RESULT OK: " + methodname);
					else if(result==-1)
						MLog.e("functioncallstack","RESULT FAILED: " + methodname);
					else if(result==2)
						MLog.i("functioncallstack","RESULT DELAYEDACTION: " + methodname);
					else if(result ==-2)
						MLog.w("functioncallstack","RESULT IGNORED: " + methodname);
					else if(result ==3)
						MLog.i("functioncallstack","RESULT DELAYED_ASYNCH_ACTION: " + methodname);
					else
						MLog.w("functioncallstack","RESULT unknown result: " + methodname);
				}else
					MLog.w("functioncallstack","checkcondition ERROR : " + methodname+ " target " + MobUtils.getString(params, "name")+" result "+condition );
			}catch(NullPointerException e ){
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Always returns a dictionary with "result"; "actions" is added only when the matching list is
	 * non-empty. Result 3 adds no actions, and -2 matches no branch.
	 */
	private NSDictionary processResult(int result, NSDictionary subaction) {
		NSDictionary returnValue = new NSDictionary();
		returnValue.put("result", new NSNumber(false));

		if (subaction != null) {
			if (result == 1 || result == 2) {
				if (subaction.containsKey("success")) {
					NSArray actions = (NSArray) subaction.objectForKey("success");
					if (actions != null && actions.count() > 0) {
						returnValue.put("result", new NSNumber(true));
						returnValue.put("actions", actions);
					}
				}
			} else if (result == -1) {
				if (subaction.containsKey("error")) {
					NSArray actions = (NSArray) subaction.objectForKey("error");
					if (actions != null && actions.count() > 0) {
						returnValue.put("result", new NSNumber(false));
						returnValue.put("actions", actions);
					}
				}
			} else if (result == 99) {
				if (subaction.containsKey("onElse")) {
					NSArray actions = (NSArray) subaction.objectForKey("onElse");
					if (actions != null && actions.count() > 0) {
						returnValue.put("result", new NSNumber(false));
						returnValue.put("actions", actions);
					}
				}
			}else if(result == 3 ){
				returnValue.put("result", new NSNumber(true));
			}
		} else {
			MLog.d("actiondebug", "subaction is null");
		}

		return returnValue;
	}
}
