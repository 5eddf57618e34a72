/*
 * Evaluates arithmetic expressions and tests plist-defined conditions. The expression constructor
 * screens the text and, if it is accepted, evaluates it with mXparser, setting result and isReady.
 * checkConditionV2 walks a condition dictionary: its groupcases are ORed, the cases inside each
 * group are ANDed, and a case may nest an ORGroupCase list of further groups. Each leaf case
 * resolves its target and value from page data or system variables, and then compare applies the
 * operator. The page found while checking is kept in the page field and reused by later calls on
 * the same instance.
 */
package com.beldevio.android.appexe.core;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.UIParts.MobGadget;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

public class CalculateUtil {

	/**
	 * Per instance, so each expression constructor sets only its own result.
	 */
	private double result;
	public  boolean isReady=false;
	private PageLayout page = null;
	
	public CalculateUtil(){
		
	}
	
	public CalculateUtil(String expression) {
		try {
			result = 0;
			// string calculations are not evaluated
			if ( expression.length() < 2 ){
				// Texts shorter than two characters, such as "7", are not evaluated, leaving
				// isReady false and result 0.
				isReady = false;
			}else if (expression.contains("#") || expression.contains("$")
					|| expression.contains("%") || expression.contains("&")
					|| expression.contains("@") || expression.contains("}")
					|| expression.contains("{") || expression.contains("?")
					|| expression.contains(">") || expression.contains("<")
					|| expression.contains(";") || expression.contains(":")
					|| expression.contains("||") || expression.contains("~")
					) 
			{
				// Any of these characters, or a double pipe, marks the text as non-arithmetic; a
				// single | still passes through to the parser.
				isReady = false;
			} else if (MobUtils.isTextCJK(expression)) {
				isReady = false;
			} else {
				// Spaces are stripped before parsing: "3 + 4*2" becomes "3+4*2" and gives result
				// 11 with isReady true.
				result = evaluate(expression.replace(" ", ""));
				isReady = true;
			}
		} catch (Exception e) {
			MLog.printStackTrace(e);
			// On any exception result stays 0, so callers must check isReady first.
			isReady = false;
		}
	}

	public double getResult() {
		return result;
	}

	/**
	 * Reports whether a dictionary holds a usable condition: true when the first case of the first
	 * group has a target or value key. A null dictionary, or one with no key matching condition
	 * when case is ignored, gives false. Any failure while digging in, such as a missing
	 * groupcases array or a wrong type, gives true.
	 */
	public static boolean checkDictionary(NSDictionary dict) {
		boolean ret = false;
		if (dict != null) {
			try {
				boolean isCondition = false;
				String[] keys = dict.allKeys();
				for (String key : keys) {
					if (key.equalsIgnoreCase("condition")) {
						isCondition = true;
						break;
					}
				}
				if (isCondition) {
					NSDictionary condition = (NSDictionary) dict
							.objectForKey("condition");
					NSDictionary groupcases = (NSDictionary) ((NSArray) condition
							.objectForKey("groupcases")).objectAtIndex(0);
					NSArray cases = (NSArray) groupcases.objectForKey("cases");
					NSDictionary onecase = (NSDictionary) cases.objectAtIndex(0);
					if (onecase.containsKey("target")
							|| onecase.containsKey("value")) {
						ret = true;
					}
				}
			} catch (Exception e) {
				ret = true;
			}
		}
		return ret;
	}

	public boolean checkConditionV2(NSDictionary aconditionDic) {
		MLog.d("checkcondition", "start --------------------------------");
		boolean ret = true;
		// The gadget page is looked up only while page is still null; every other case, including
		// a gadget page on a later call, takes the current page layout.
		if ( aconditionDic.containsKey("targetPage") ){
			String targetpage = MobUtils.getString(aconditionDic, "targetPage");
			if ( page == null && targetpage.contains("gadget") ){
				page = (PageLayout) MobGadget.getPages().get(targetpage);
			}
			else {
				page = MobUtils.getCurrentPageLayout();
			}
		}
		// The condition key must hold an NSDictionary; if it is missing, the next line throws
		// NullPointerException to the caller.
		NSDictionary condDic = (NSDictionary) aconditionDic
				.objectForKey("condition");
		if (condDic.containsKey("groupcases")) {
			NSArray alltestgroupcases = (NSArray)condDic.objectForKey("groupcases");
			int groupcount = alltestgroupcases.count();
			if (groupcount > 0) {
				for (NSObject testgroupcase : alltestgroupcases.getArray()) {

					ret = processOneGroupCase(testgroupcase);

					if (ret == true) {
						MLog.d("checkcondition", "end --------------------------------");
						return true;
					}
				} // group for
			}
		}
		MLog.d("checkcondition", "end --------------------------------");
		// Reached with true when groupcases is missing or empty, and otherwise with false from the
		// last group.
		return ret;
	}

	/**
	 * ANDs the cases of one group: it stops at the first false case, and a group with no cases
	 * counts as true. The group must be an NSDictionary with a cases array.
	 */
	private boolean processOneGroupCase(NSObject testgroupcase) {
		boolean ret;
		NSArray testcases = (NSArray)((NSDictionary) testgroupcase).objectForKey("cases");
		// test cases
		int casecount = testcases.count();
		if (casecount > 0) {
			ret = true;
			for (NSObject onecase : testcases.getArray()) {
				boolean oncaseret = processOneCase((NSDictionary) onecase);
				if (oncaseret == false) {
					ret = false;
				}
				if (ret == false) {
					return ret;
				}
			} // for (NSObject onecase : testcases.getArray())
		} else {
			ret = true;
		}
		return ret;
	}
	
	private boolean processOneCase(NSDictionary onceCase) {
		boolean ret = true;
		// A case without ORGroupCase, like an empty one, holds target, operator and value itself.
		NSArray testCase = onceCase.containsKey("ORGroupCase") ? (NSArray) onceCase
				.objectForKey("ORGroupCase") : new NSArray(0);

		if (testCase != null) {
			int count = testCase.count();
			if (count > 0) {
				ret = processOrGroupCase(testCase);
			} else {
				String target = MobUtils.getString(onceCase, "target");
				String value = MobUtils.getString(onceCase, "value");
				String operator = MobUtils.getString(onceCase, "operator");
				MLog.w("checkcondition", "checkcondition raw target : " + target
						+ " operator : " + operator + " value : " + value);
				// && binds tighter than ||, so this returns true when any field is null or when
				// all three are empty; for example, target "", operator "E", value "5" goes on to
				// compare.
				if (target == null || value == null || operator == null
						|| target.length() <= 0 && value.length() <= 0
						&& operator.length() <= 0)
					return ret;
				// if target is a variable
				if (page == null){
					page = MobUtils.getCurrentPageLayout();
				}
				// A variable target is looked up in the page data, and a plain name is wrapped as
				// "[name]" and looked up the same way. Neither lookup runs when the page data is
				// null or empty, which leaves the raw text.
				if (MobUtils.isVariable(target)
						&& MobUtils.getCurrentPageLayout() != null) {
					if (page.getPageData() != null && page.getPageData().count() > 0) {
						target = MobUtils
								.getVariableFromSourceV3(page.getPageData(), target,
										null);
						// A lookup result of a single space is treated as empty.
						if (target.equalsIgnoreCase(" ")) {
							target = target.trim();
						}
					}
				} else if (Variable.isSystemVariable(target)) {
					target = Variable.getDataFromSystemVariable(target, null);
				} else {
					if (MobUtils.getCurrentPageLayout() != null) {
						if (page.getPageData() != null
								&& page.getPageData().count() > 0) {
							target = MobUtils.getVariableFromSourceV3(
									page.getPageData(), "[" + target + "]", null);
						}
					}
				}
				// if value is a variable
				if (MobUtils.isVariable(value)
						&& MobUtils.getCurrentPageLayout() != null) {
					if (page.getPageData() != null && page.getPageData().count() > 0) {
						value = MobUtils
								.getVariableFromSourceV3(page.getPageData(), value,
										null);
					}
				} else if (Variable.isSystemVariable(value)) {
					value = Variable.getDataFromSystemVariable(value, null);
				} else if (MobUtils.getCurrentPageLayout() != null) {
					if (page.getPageData() != null
							&& page.getPageData().count() > 0) {
						if (MobUtils.isVariable(value)) {
							String temp_value = MobUtils.getString(
									page.getPageData(), value);
							if (temp_value != null)
								value = temp_value;
						}
					}
				}
				MLog.i("checkcondition", "processed target : " + target
						+ " operator : " + operator + " value : " + value);
				ret = compare(target, value, operator);
			}
		}
		return ret;
	}
	
	/**
	 * ORs nested groups: returns true at the first group that passes, and false if none does or
	 * the list is empty.
	 */
	private boolean processOrGroupCase(NSArray orGroupCase){
		boolean ret = false;
		for (NSObject innerGroupCase : orGroupCase.getArray()) {
			boolean oncaseret = processOneGroupCase(innerGroupCase);
			if (oncaseret == true) {
				ret = true;
				return ret;
			}
		}
		return ret;				
	}

	public static boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public static boolean isDouble(String str) {
		try {
			// parseDouble also accepts forms like "1e3", "NaN" and surrounding spaces, so such
			// text is compared numerically.
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Both sides are first mapped from on/yes/true/1 to "1" and from off/no/false/0 to "0",
	 * ignoring case; for example, target "Yes", value "true" and operator E give true. Operators
	 * L, G, E, NE, LE and GE are matched ignoring case, and any other operator gives false.
	 */
	private boolean compare(String target, String value, String operator) {
		boolean ret = true;

		if (target.equalsIgnoreCase("on") || target.equalsIgnoreCase("yes")
				|| target.equalsIgnoreCase("true")
				|| target.equalsIgnoreCase("1")) {
			target = "1";
		} else if (target.equalsIgnoreCase("off")
				|| target.equalsIgnoreCase("no")
				|| target.equalsIgnoreCase("false")
				|| target.equalsIgnoreCase("0")) {
			target = "0";
		}
		if (value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("true")
				|| value.equalsIgnoreCase("1")) {
			value = "1";
		} else if (value.equalsIgnoreCase("off")
				|| value.equalsIgnoreCase("no")
				|| value.equalsIgnoreCase("false")
				|| value.equalsIgnoreCase("0")) {
			value = "0";
		}

		if (operator.equalsIgnoreCase("L")) {
			// A numeric comparison applies only when both sides parse as doubles, so "10" G "9" is
			// true; otherwise String.compareTo orders by character, so "b10" L "b9" is true.
			if (isDouble(target) && isDouble(value)) {
				double mtarget = Double.parseDouble(target);
				double mvalue = Double.parseDouble(value);
				ret = mtarget < mvalue ? true : false;
			} else {
				ret = target.compareTo(value) < 0 ? true : false;
			}
		} else if (operator.equalsIgnoreCase("G")) {
			if (isDouble(target) && isDouble(value)) {
				double mtarget = Double.parseDouble(target);
				double mvalue = Double.parseDouble(value);
				ret = mtarget > mvalue ? true : false;
			} else {
				ret = target.compareTo(value) > 0 ? true : false;
			}
		} else if (operator.equalsIgnoreCase("E")) {
			if (isDouble(target) && isDouble(value)) {
				double mtarget = Double.parseDouble(target);
				double mvalue = Double.parseDouble(value);
				ret = mtarget == mvalue ? true : false;
			} else {
				ret = target.compareTo(value) == 0 ? true : false;
			}
		} else if (operator.equalsIgnoreCase("NE")) {
			if (isDouble(target) && isDouble(value)) {
				double mtarget = Double.parseDouble(target);
				double mvalue = Double.parseDouble(value);
				ret = mtarget != mvalue ? true : false;
			} else {
				ret = target.compareTo(value) != 0 ? true : false;
			}
		} else if (operator.equalsIgnoreCase("LE")) {
			if (isDouble(target) && isDouble(value)) {
				double mtarget = Double.parseDouble(target);
				double mvalue = Double.parseDouble(value);
				ret = mtarget <= mvalue ? true : false;
			} else {
				ret = target.compareTo(value) < 0
						|| target.compareTo(value) == 0 ? true : false;
			}
		} else if (operator.equalsIgnoreCase("GE")) {
			if (isDouble(target) && isDouble(value)) {
				double mtarget = Double.parseDouble(target);
				double mvalue = Double.parseDouble(value);
				ret = mtarget >= mvalue ? true : false;
			} else {
				ret = target.compareTo(value) > 0
						|| target.compareTo(value) == 0 ? true : false;
			}
		} else {
			// unknown operator
			ret = false;
		}

		return ret;
	}

	/**
	 * A fresh mXparser Expression is built for each call and parsed and calculated in one step.
	 */
	private static double evaluate(String expression) {
		org.mariuszgromada.math.mxparser.Expression e = new org.mariuszgromada.math.mxparser.Expression(
				expression);
		return e.calculate();
	}

}
