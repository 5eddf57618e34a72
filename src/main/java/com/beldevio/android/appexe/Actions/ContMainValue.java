/*
 * Finds a named UI view from a parameter dictionary and then runs one value action on it: set its
 * main value, evaluate a formula, clear, append, drop the last character, or convert between text
 * and hex. The constructor searches for the view and sets APIREADY, and most action methods check
 * that flag first and return -1 when it is false. Most paths end in result(), which drops the
 * parameter, page and view references, so each instance serves a single call. The
 * ...ValueforDelayAction getters only resolve "value" against page data and then drop the same
 * references. setParentDataV1 skips the ready check and writes into a view on the parent node's
 * page instead.
 */
package com.beldevio.android.appexe.Actions;

import android.view.View;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.MobButton;
import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobGadget;
import com.beldevio.android.appexe.UIParts.MobLabelView;
import com.beldevio.android.appexe.UIParts.MobRadioButton;
import com.beldevio.android.appexe.UIParts.MobUIProperty;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.CalculateUtil;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.core.pages.PageNode;
import com.beldevio.android.appexe.utils.MLog;

import java.util.ArrayList;
import java.util.Set;

public class ContMainValue {
	/**
	 * Action parameters; the keys read here are "name", "value", "fromName" and "refTargetObject".
	 */
	NSDictionary mParams;
	
	private View mView;
	private PageLayout mPage;
	/**
	 * Starts true and is cleared when lookup throws, no view is found or the parameters are null;
	 * setParentDataV1 and the delay-action getters never read it.
	 */
	private boolean APIREADY = true;
	
	/**
	 * Filled only by the constructor's radio-button fallback.
	 */
	private ArrayList<MobRadioButton> radioList;
	
	/**
	 * A null page means the current page layout is used for lookup and variable resolution.
	 */
	public ContMainValue(NSDictionary params, PageLayout page){
		mParams = params;
		mPage =page;

		try {

			String nName = MobUtils.getString(mParams, "name");
			if(mPage == null)
				mPage = MobUtils.getCurrentPageLayout();

			// A variable name is resolved against the page data before the UI id is built from it.
			if(MobUtils.isVariable(nName))
				nName = MobUtils.getVariableFromSourceV3(mPage.getPageData(), nName, null);

			
			// Lookup order is the given page, then the current page, then the gadget dialog, then
			// the page's registered radio buttons; the first non-null hit stops the search.
			mView = mPage.findViewById(MobUtils.createUIid(nName));
			
			if (mView == null) {
				mView = MobUtils.getCurrentPageLayout().findViewById(MobUtils.createUIid(nName));
			}

			if (mView == null) {
				if(MobGadget.dialoggatget != null){
					mView = MobGadget.dialoggatget.findViewById(MobUtils.createUIid(nName));
				}
			}
			if (mView == null) {
				if(PageMgr.nPageRadio1 != null){
					// fall back to the radio buttons registered for this page
					Set<String> set = PageMgr.nPageRadio1.keySet();
					for (String entry : set) {
						// A new list is made for each key, so after the loop it holds the entries
						// for the key matching the page name, or is empty; with no keys it stays
						// null and the inner catch absorbs the failure.
						radioList = new ArrayList<MobRadioButton>();
						if(entry.equalsIgnoreCase(mPage.getPageName())){

							radioList.addAll(PageMgr.nPageRadio1.get(entry));

							break;
						}
					}
					try {
						// Each pass overwrites mView, so the view left is the one for the last
						// radio button in the list, or null if that id is not on the page.
						for(int i = 0; i < radioList.size();i++){
							mView = mPage.findViewById(radioList.get(i).getId());
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			// Any exception during lookup leaves the instance unready rather than propagating.
			MLog.printStackTrace(e);
			APIREADY = false;
		}
		
		if(APIREADY){
			if(mView==null) {
				APIREADY = false;
			}
			if (mParams == null){
				APIREADY = false;
			}
		}
	}
	
	/**
	 * Passes the code through unchanged after clearing references, so the instance cannot run a
	 * second action.
	 */
	private int result(int ReturnValue){
		mParams = null;
		mPage =null;
		mView=null;
		return ReturnValue;
	}

	/**
	 * Writes into a view on the parent page of the current node. The source is taken in this
	 * order: "fromName", then "value", then "refTargetObject". The result is -1 when there is no
	 * parent, no "name", no parent page or no destination view. The value is also stored in the
	 * parent page's data.
	 */
	public int setParentDataV1(){
		if(PageMgr.getPageMgr().getCurrentNode().getParent()!=null){
            PageNode parent = PageMgr.getPageMgr().getCurrentNode().getParent();

			if (mParams.containsKey("name")) {
				String nDest = MobUtils.getString(mParams, "name");

				// The parent node's reference ID names the page layout that holds the destination
				// view.
				PageLayout temp_page = MobUtils.getPageLayoutFromPageName(parent.getReferenceID());
				if (temp_page == null) {
					return result(-1);
				}

				View mDestv = MobUtils.findView(nDest, temp_page);


                if (mDestv != null) {
					if (mParams.containsKey("fromName")) {
						String from_name = MobUtils.getString(mParams, "fromName");
						View mFromv = MobUtils.findView(from_name, null);

                        if (mFromv != null) {
							// The source view's own value is taken by calling getMainKey on it
							// with no explicit value.
							return result(MobUIProperty.setValueProperties(mDestv, MobUtils.getMainKey(mFromv, null),temp_page));
                        } else {
							return result(-1);
                        }
                    } else if (mParams.containsKey("value")) {
						String nValue = MobUtils.getString(mParams, "value");
                        if (nValue == null) {
							return result(-1);
						} else if (!MobUtils.isVariable(nValue)) {
							nValue = MobUtils.getString(mParams, "value");
							NSString nsValue = new NSString(nValue);
							return result(MobUIProperty.setValueProperties(mDestv, MobUtils.getMainKey(mDestv, nsValue), temp_page));
                        } else {
							// it is a variable
							View mChildView = MobUtils.findView(nValue, null);
                            if (mChildView != null) {
                                // Value is actually a Object
								return result(MobUIProperty.setValueProperties(mDestv, MobUtils.getMainKey(mChildView,null),temp_page));
                            } else {

								NSDictionary formData = MobUtils.getCurrentPageLayout().getPageData();
								String pagetype = MobUtils.getCurrentPageLayout().getPageType();
								if (formData == null)
									return result(-1);

								// Table-style page types hold row dictionaries, so the row data is
								// unwrapped before the variable is read.
								if ((pagetype.equalsIgnoreCase("DbTableViewList")
										|| pagetype.equalsIgnoreCase("DbTableView")
										|| pagetype.equalsIgnoreCase("RemoteTableViewList")
										|| pagetype.equalsIgnoreCase("RemoteTableView")
										|| pagetype.equalsIgnoreCase("RemoteTableViewList")
										|| pagetype.equalsIgnoreCase("RemoteTableView")) && formData != null) {
									String[] key = formData.allKeys();
									// Table-type page data is keyed by row. If the value under the
									// first key is a dictionary, that dictionary replaces the page
									// data. An empty dictionary is kept as it is.
									if (key.length > 0 && formData.objectForKey(key[0]).getClass().equals(NSDictionary.class))
										formData = (NSDictionary) formData.objectForKey(key[0]);
								}


								// The variable is resolved against the current page data, not the
								// parent page.
								String fvalue = MobUtils.getVariableFromSourceV3(formData, MobUtils.getString(mParams, "value"), null);
                                // A null resolution falls through to the final -1.
                                if (fvalue != null) {
									NSString nsValue = new NSString(fvalue);
									return result(MobUIProperty.setValueProperties(mDestv, MobUtils.getMainKey(mDestv, nsValue), temp_page));
                                }
                            }

						}
                    } else if (mParams.containsKey("refTargetObject")) {
						String targetObj = MobUtils.getString(mParams, "refTargetObject");
                        if (targetObj == null) {
							return result(-1);
						} else if (MobUtils.isVariable(targetObj)) {

							View mChildView = MobUtils.findView(targetObj, null);
                            if (mChildView != null) {
								return result(MobUIProperty.setValueProperties(mDestv, MobUtils.getMainKey(mChildView, null),temp_page));
                            } else {

								NSDictionary formData = MobUtils.getCurrentPageLayout().getPageData();
								String pagetype = MobUtils.getCurrentPageLayout().getPageType();
								if (formData == null)
									return result(-1);

								if ((pagetype.equalsIgnoreCase("DbTableViewList")
										|| pagetype.equalsIgnoreCase("DbTableView")
										|| pagetype.equalsIgnoreCase("RemoteTableViewList")
										|| pagetype.equalsIgnoreCase("RemoteTableView")
										|| pagetype.equalsIgnoreCase("RemoteTableViewList")
										|| pagetype.equalsIgnoreCase("RemoteTableView")) && formData != null) {
									String[] key = formData.allKeys();
									if (key.length > 0 && formData.objectForKey(key[0]).getClass().equals(NSDictionary.class))
										formData = (NSDictionary) formData.objectForKey(key[0]);
								}
								// Brackets are stripped and the name is read directly as a key,
								// e.g. "[price]" reads key "price" from the page data.
								targetObj = MobUtils.getString(formData, targetObj.replace("[", "").replace("]", ""));
								NSString nsValue = new NSString(targetObj);
								// This branch records the value in the parent page's data under
								// the destination name before setting the view.
								temp_page.addPageData(nDest, nsValue);
								return result(MobUIProperty.setValueProperties(mDestv , MobUtils.getMainKey(mDestv, nsValue),temp_page));
                            }
						} else {
							// A non-variable target is written literally.
							targetObj = MobUtils.getString(mParams, "refTargetObject");
							NSString nsValue = new NSString(targetObj);
							return result(MobUIProperty.setValueProperties(mDestv, MobUtils.getMainKey(mDestv, nsValue),temp_page));
                        }
                    }
				}
            }
        }
		// Reached when there is no parent, no "name", no destination view, no recognised source
		// key, or an unresolved variable.
		return result(-1);
	}
	
	/**
	 * Resolves "value" ahead of a delayed run without checking APIREADY; references are cleared
	 * afterwards, so no action can follow on this instance.
	 */
	public String getSetMainValueV3_ValueforDelayAction(){
		String nValue = MobUtils.getString(mParams, "value");
		if (MobUtils.isVariable(nValue)) {
			String ne_name = MobUtils.getString(mParams, "value");
			nValue = MobUtils.getVariableFromSourceV3(mPage.getPageData(),ne_name,null);
		}
		mPage =null;
		mParams = null;
		mView = null;
		return nValue;
	}
	
	/**
	 * Order: resolve the value or evaluate the regex marker, re-evaluate a marker left in the
	 * result, expand a system variable, store in page data, then set the view.
	 */
	public int setMainValueV3(){
		String oldValue = null;
		MobUtils mobuties= new MobUtils();	

		if(!APIREADY)
			return result(-1);

		// Values with the "@@REGEXP_LIKE" marker skip variable resolution; the "" + concatenation
		// turns a null regexeText result into the text "null", not a null.
		if(!MobUtils.getString(mParams, "value").contains("@@REGEXP_LIKE")){
			oldValue = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "value"), null);
			// On a page other than the current one whose name contains "gadget", the current
			// page's data is used instead; if that throws, the earlier value is kept.
			if(!mPage.equals(MobUtils.getCurrentPageLayout())){
				if(mPage.getPageName().contains("gadget"))
					try {
						oldValue = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), MobUtils.getString(mParams, "value"), null);
					} catch (Exception e) {
					}
			}
		}else{
			oldValue = "" + mobuties.regexeText(MobUtils.getString(mParams, "value"));
		}
		
		if (oldValue == null)
			return result(-1);
		// The resolved variable may itself carry the regex marker, so it is trimmed and evaluated
		// a second time.
		if (oldValue.contains("@@REGEXP_LIKE")){
			oldValue = oldValue.trim();
			oldValue = "" + mobuties.regexeText(oldValue);
		}

		if(Variable.isSystemVariable(oldValue))
			oldValue = Variable.getDataFromSystemVariable(oldValue, mParams);
		
		if (oldValue == null) 
			return result(-1);
		MLog.d("setmainvalue3", "Start UI :" + mPage.getPageID()+"."+ MobUtils.getString(mParams, "name") + " new value : " + oldValue);

		// Page data is updated before the view, so the new value is stored even if setMainProperty
		// then fails.
		mPage.addUpdatedPageData(MobUtils.getString(mParams, "name"), new NSString(oldValue));
		mPage.addDBPageData(MobUtils.getString(mParams, "name"), new NSString(oldValue));
		
		return result(Property.setMainProperty(mView,oldValue, mPage));

	}
	
	
	/**
	 * Returns null when no page is held; as with the other getters, the instance cannot be used
	 * afterwards.
	 */
	public String getCalculate_ValueforDelayAction(){
		String fValue=null;
		if(mPage!=null)
       fValue = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "value"),null);
		
		mPage =null;
		mParams = null;
		mView = null;
		return fValue;
	}
	
	public int calculateV2(){

		if(!APIREADY)
			return result(-1);

		String NormalValue = null;
		MLog.d("calculate", "start : "+ mPage.getPageID()+"."+ MobUtils.getString(mParams, "name") + " using raw formula : " + MobUtils.getString(mParams, "value"));
		// The raw formula's variables are replaced with page values, e.g. "[a]+[b]" may become
		// "2+3".
		NormalValue = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "value"), null);

		if (NormalValue == null) 
			return -1;

		MLog.d("calculate", "start : "+ mPage.getPageID()+"."+ MobUtils.getString(mParams, "name") + " using new formula : " + NormalValue);
		// A formula ending in an operator is rejected, e.g. "3+" returns -1.
		if(NormalValue.length() > 0 && (NormalValue.charAt(NormalValue.length()-1)=='-'||NormalValue.charAt(NormalValue.length()-1)=='+'||NormalValue.charAt(NormalValue.length()-1)=='*'||NormalValue.charAt(NormalValue.length()-1)=='/')){
            return result(-1);
		}
		// A result that is still a variable is resolved once more, this time against the parameter
		// dictionary.
		if (MobUtils.isVariable(NormalValue)) {
			NormalValue = MobUtils.getVariableFromSourceV3(mParams, NormalValue, null);
		}else if(Variable.isSystemVariable(NormalValue)){
			NormalValue = Variable.getDataFromSystemVariable(NormalValue, mParams);
		}
		CalculateUtil mCal = new CalculateUtil(NormalValue);
        if (mCal.isReady) {
			String CalValue;
			// Any formula with "/" keeps the double text, e.g. "6/3" gives "2.0".
			if(NormalValue.contains("/")){
				CalValue = Double.toString(mCal.getResult());
			}else{
			// Otherwise whole results drop the fraction, e.g. "2.5*2" gives "5" and "1.5+1" gives
			// "2.5"; intValue clamps whole values beyond the int range to its limits.
			Double dd = new Double(mCal.getResult());
			if ((dd.doubleValue() == Math.floor(dd.doubleValue()))
					&& !Double.isInfinite(dd.doubleValue())) {
				// integer type
				if( dd % 1 == 0)
					CalValue = "" + dd.intValue();
				else
					CalValue = "" + dd;
			} else { // floating
				CalValue = "" + dd;
			}
			}
			
			// A NaN result, such as from "0/0", is stored as "0.0".
			if(CalValue.equalsIgnoreCase("NaN"))
				CalValue = "0.0";
			
			if(MobUIProperty.getBaseProperties(mView) != null)
				MobUIProperty.getBaseProperties(mView).setMainValue(mPage, CalValue);
            MLog.d("calculate", "calculate update success : " + mPage.getPageID()+"." + MobUtils.getString(mParams, "name") + " using value : " + NormalValue + " result : " + CalValue);
            if (mPage != null) {
                mPage.addUpdatedPageData(MobUtils.getString(mParams, "name"), new NSString(CalValue));
                mPage.addDBPageData(MobUtils.getString(mParams, "name"), new NSString(CalValue));
            }

        } else {
            // When the formula cannot be evaluated, blank text fails and any other text is written
            // as the value, into updated data only, not DB data.
            if (NormalValue.trim().equalsIgnoreCase("")) {
                MLog.d("calculate", "calculate update failed : " + mPage.getPageID()+"." + MobUtils.getString(mParams, "name") + " using value : " + NormalValue);
				return result(-1);
			}
			if(MobUIProperty.getBaseProperties(mView) != null)
				MobUIProperty.getBaseProperties(mView).setMainValue(mPage, NormalValue);
			if (mPage != null) {
				mPage.addUpdatedPageData(MobUtils.getString(mParams, "name"), new NSString(NormalValue));
			}
        }
        return result(1);

    }
	
	/**
	 * Class names are compared rather than types, so a subclass with a different simple name is
	 * rejected.
	 */
	public int clearStringV1(){

		if(!APIREADY)
			return result(-1);

		String classname=mView.getClass().getSimpleName();
        if (classname.equalsIgnoreCase("MobButton") || classname.equalsIgnoreCase("MobEditText") || classname.equalsIgnoreCase("MobLabelView") || classname.equalsIgnoreCase("MobSearchBar")) {
			// Clearing writes an empty string through the same path as any other value.
			NSString space = new NSString("");
			return result(MobUIProperty.setValueProperties(mView, MobUtils.getMainKey(mView, space), mPage));
        } else {

			return result(-1);
        }

    }
	
	public int AppendStringV1(){
		if(!APIREADY)
			return result(-1);

		// The value is resolved against the current page's data, not the instance's page.
		String nValue = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), MobUtils.getString(mParams, "value"), null);
        if (nValue == null) {
			return result(-1);
		} else {
			// Each supported view appends through its own appendText, and its return code is
			// passed back.
			String classname = mView.getClass().getSimpleName();
            if (classname.equalsIgnoreCase("MobButton")) {
				return result(((MobButton) mView).appendText(nValue, mPage));
            } else if (classname.equalsIgnoreCase("MobLabelView")) {
                return result(((MobLabelView) mView).appendText(nValue, mPage));
			} else if (classname.equalsIgnoreCase("MobEditText")) {
                return result(((MobEditText) mView).appendText(nValue, mPage));
            } else {

				return result(-1);
            }

        }
    }
	
	/**
	 * Like the other delay getters, resolves "value" without checking APIREADY and leaves the
	 * instance unusable.
	 */
	public String getAppendStringV1_ValueforDelayAction(){
		String nValue = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "value"), null);
		mPage =null;
		mView = null;
		mParams =null;

		return nValue;
	}
	
	public int removeCharacterV1(){

		if(!APIREADY)
			return result(-1);
		
		// The text is trimmed before the last character is dropped, e.g. "12 " becomes "1".
		String classname = mView.getClass().getSimpleName();
		if (classname.equalsIgnoreCase("MobButton")) {
			String nValue = ((TextView)mView).getText().toString().trim();
            if (nValue == null) {
				return result(-1);
            } else if (nValue.length() > 0) {
				NSString new_set = new NSString(nValue.substring(0, nValue.length() - 1));
				// No page is passed to setValueProperties here, unlike the set and clear actions.
				return result(MobUIProperty.setValueProperties(mView, MobUtils.getMainKey(mView,new_set), null));
            } else {
				// An empty button text returns -1, while an empty edit text or label falls through
				// to 1.
				return -1;
            }
		} else if (classname.equalsIgnoreCase("MobEditText")) {
			String nValue = ((MobEditText)mView).getText().toString().trim();
            if (nValue == null) {
				return result(-1);
            } else if (nValue.length() > 0) {
				NSString new_set = new NSString(nValue.substring(0, nValue.length() - 1));
				return result(MobUIProperty.setValueProperties(mView, MobUtils.getMainKey(mView,new_set), null));
			}
		} else if (classname.equalsIgnoreCase("MobLabelView")) {
			// A label's text is read from its inner mLabel view.
			String nValue = ((MobLabelView)mView).mLabel.getText().toString().trim();
            if (nValue == null) {
				return result(-1);
            } else if (nValue.length() > 0) {
				NSString new_set = new NSString(nValue.substring(0, nValue.length() - 1));
				return result(MobUIProperty.setValueProperties(mView, MobUtils.getMainKey(mView,new_set), null));
			}
		} else {
			return result(-1);
        }

        return result(1);
    }
	
    /**
     * Only edit texts and labels are accepted. An unready instance returns -1. An empty
     * result returns 1 without touching the view.
     */
    public int strToHex() {

        if(!APIREADY)
            return result(-1);

        // Only the input differs between the two branches; both write the hex text as the main
        // property, e.g. "AB" becomes "4142".
        String classname = mView.getClass().getSimpleName();
        if (classname.equalsIgnoreCase("MobEditText")) {
			String value = MobUtils.getString(mParams, "value");
			if (MobUtils.isVariable(value)) {
				value = MobUtils.getVariableFromSourceV3(mPage.getPageData(), value, null);
			}
			String hexValueStr = asHex(value);
            if (hexValueStr == null) {
				return result(-1);
            }
            if (hexValueStr.length() > 0) {
                return result(Property.setMainProperty(mView, hexValueStr, mPage));
            }
        } else if (classname.equalsIgnoreCase("MobLabelView")) {
			String value = MobUtils.getString(mParams, "value");
			if (MobUtils.isVariable(value)) {
				value = MobUtils.getVariableFromSourceV3(mPage.getPageData(), value, null);
			}
			String hexValueStr = asHex(value);
            if (hexValueStr == null) {
				return result(-1);
            }
            if (hexValueStr.length() > 0) {
                return result(Property.setMainProperty(mView, hexValueStr, mPage));
            }
        } else {
			return result(-1);
        }

        return result(1);
	}
	/**
	 * Each byte of the platform-default encoding becomes two lowercase digits, high nibble first;
	 * masking before the shift keeps indexes 0 to 15 for negative bytes, e.g. 'A' (0x41) gives
	 * "41".
	 */
	private String asHex(String inputStr) { 
		final char[] HEX_CHARS = "0123456789abcdef".toCharArray(); 
        byte[] buf = inputStr.getBytes(); 
        char[] chars = new char[2 * buf.length]; 
        for (int i = 0; i < buf.length; ++i) { 
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4]; 
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F]; 
        } 
		return new String(chars); 
    }

	/**
	 * Mirrors strToHex: MobEditText and MobLabelView only, -1 when unready or for other views, and
	 * 1 without a write when the decoded text is empty.
	 */
	public int hexToStr() {
		if(!APIREADY)
			return result(-1);
		String classname = mView.getClass().getSimpleName();
        if (classname.equalsIgnoreCase("MobEditText")) {
			String value = MobUtils.getString(mParams, "value");
			if (MobUtils.isVariable(value)) {
				value = MobUtils.getVariableFromSourceV3(mPage.getPageData(), value, null);
			}
			String hexValueStr = hexToString(value);
            if (hexValueStr == null) {
				return result(-1);
            }
            if (hexValueStr.length() > 0) {
				return result(Property.setMainProperty(mView, hexValueStr, mPage));
            }
        } else if (classname.equalsIgnoreCase("MobLabelView")) {
			String value = MobUtils.getString(mParams, "value");
			if (MobUtils.isVariable(value)) {
				value = MobUtils.getVariableFromSourceV3(mPage.getPageData(), value, null);
			}
			String hexValueStr = hexToString(value);
            if (hexValueStr == null) {
				return result(-1);
            }
            if (hexValueStr.length() > 0) {
                return result(Property.setMainProperty(mView, hexValueStr, mPage));
            }
        } else {
			return result(-1);
        }

        return result(1);
    }

	/**
	 * Each pair of hex digits becomes one char, so it reverses asHex only for single-byte
	 * characters, e.g. "4142" gives "AB".
	 */
	public static String hexToString(String hex) {

		StringBuilder sb = new StringBuilder();
		char[] hexData = hex.toCharArray();
		// The bound hexData.length - 1 skips a trailing odd digit, e.g. "414" gives "A".
		for (int count = 0; count < hexData.length - 1; count += 2) {
			int firstDigit = Character.digit(hexData[count], 16);
			int lastDigit = Character.digit(hexData[count + 1], 16);
			// Character.digit returns -1 for a non-hex character, so such a pair yields an
			// unrelated char rather than an error.
			int decimal = firstDigit * 16 + lastDigit;
			sb.append((char) decimal);
		}
		return sb.toString();
	}
}
