/*
 * Runs contact actions from the app's page scripts against the Android contacts provider: it opens
 * the dialer, copies one contact into the appexe_tmp_contact table, and deletes, inserts or
 * updates contacts. Inputs come from an NSDictionary of action data and from the current page's
 * data, and getDataFromVariables resolves variable references in them. One shared instance keeps
 * state between calls. findPerson fills contactRecord and the cached field values. insertPerson
 * builds ops, addData applies them and stores the new raw contact id in pId, and addToGroup then
 * reads that id.
 */
package com.beldevio.android.appexe.Actions;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.MobAlertDialog;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * <b>Purpose</b>:This class contains methods to call, search, insert, update and remove contacts in native phone.
 */

public class ContContactsAction {

	/**
	 * The constructor is private, so this is the only instance. Every caller goes through
	 * getContact and shares the fields below.
	 */
	private static final ContContactsAction contactINSTANCE = new ContContactsAction();
	/**
	 * Id of the account's auto-add group, found by insertPerson after the batch succeeds.
	 */
	private long group;
	/**
	 * Raw contact id of the contact insertPerson just created, set by addData from the first batch
	 * result. It is only valid right after addData returns true.
	 */
	private long pId;
	private String mId;
	/**
	 * Set by getContactIDFromNumber and used as the exact Contacts._ID in findPerson's query.
	 */
	private int contactId;
	/**
	 * Replaced with a new dictionary at the start of every findPerson call, then filled and
	 * inserted once for each matching contact.
	 */
	private NSDictionary contactRecord;
	/**
	 * Batch list that insertPerson and updatePerson each replace before adding operations; addData
	 * applies whatever it holds at that moment.
	 */
	private ArrayList<ContentProviderOperation> ops;
	/**
	 * Last values read by findPerson. Each one is copied into contactRecord only when the provider
	 * returned a non-null string.
	 */
	private String firstName;
	private String familyName;
	private String nickName;
	private String city;
	private String email;
	private String phone;
	private String orgName;
	/**
	 * Key under which findPerson stores the contact id in each record, and under which
	 * removePerson reads it back from page data.
	 */
	private static final String DB_CONTID = "contactid";

	private ContContactsAction() {
	}

	public static ContContactsAction getContact(){
		return contactINSTANCE;
	}

	/**
	 * Opens the dialer with the "phonenumber" value. ACTION_DIAL only shows the number; it does
	 * not place the call. Returns 1 once the activity starts. Returns -1 on a non-phone device,
	 * when the key is missing, when a variable resolves to something other than digits, or when
	 * starting the activity throws.
	 */
	public int startCall(NSDictionary nDict, Context context) {
		int retVal = -1;
		if(AppMgr.getAppMgr().getDeviceTypePhone()) {
			String keywordMID = MobUtils.getString(nDict, "phonenumber");
			if(keywordMID!=null){
				// matches needs the whole string to be ASCII digits, so "5551234" passes and
				// "555-1234" or "+44 20" do not.
				String patternStr = "[0-9]+";
				if(MobUtils.isVariable(keywordMID) && MobUtils.getCurrentPageLayout()!=null){
					// A variable reference is replaced by its value in the current page data
					// before the digit check, so a variable holding "555 1234" makes the method
					// return -1.
					keywordMID = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), keywordMID, null);
					if(keywordMID!=null && keywordMID.matches(patternStr)){

					}else {
						return retVal;
					}
				}else if (keywordMID == null && !(keywordMID.matches(patternStr))) {
					return retVal;
				}

				try {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);

					callIntent.setData(Uri.parse("tel:"+keywordMID));

					// startActivity is called on the application context rather than an Activity,
					// and Android requires FLAG_ACTIVITY_NEW_TASK in that case. The context
					// parameter is not used here.
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AppMgr.getAppMgr().getApplicationContext().startActivity(callIntent);
					retVal = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retVal;
	}

	/**
	 * Finds one contact from "keyword" and writes its fields to appexe_tmp_contact. A text keyword
	 * with no letters is treated as a phone number; other text is treated as a display name and
	 * mapped to a number first. An NSNumber keyword is used as a number. Returns the retVal passed
	 * in on success and -1 in the failure cases marked below. Exceptions from the queries are
	 * printed and leave retVal unchanged.
	 */
	public int findPerson(NSDictionary nDict, int retVal, Context context){
		contactRecord = new NSDictionary();
		if(nDict.objectForKey("keyword") !=null) {

			// Compares the exact class, so only NSString and NSNumber values reach a lookup; any
			// other plist type returns -1.
			if(nDict.objectForKey("keyword").getClass().equals(NSString.class)) {
				String tempKeyword	= MobUtils.getString(nDict, "keyword");
				String keywordMID;
				if(tempKeyword!=null){
					if(MobUtils.isVariable(tempKeyword) && MobUtils.getCurrentPageLayout()!=null){
						keywordMID = MobUtils.getVariableFromSourceV2(MobUtils.getCurrentPageLayout().getPageData(), tempKeyword);
					}else{
						keywordMID = MobUtils.getString(nDict, "keyword");
					}
					// An empty keyword returns before the table is cleared, so the previous
					// lookup's rows stay in appexe_tmp_contact.
					if(keywordMID.contentEquals("")){
						retVal = -1;
						return retVal;
					}
					// containsDigit is true when no character is a letter. So "555 1234" and
					// "+1-555" take the number path, and "Anna" takes the name path.
					final boolean dataType = containsDigit(keywordMID);
					if(dataType) {
						contactId = getContactIDFromNumber(keywordMID, context);

					} else {
						// Look up the number by display name, then the contact id by that number
						final String getdata = getNumber(keywordMID, context);
						if(getdata.equalsIgnoreCase("contactError")) {
							retVal = -1;
							return retVal;
						}
						contactId = getContactIDFromNumber(getdata, context);
					}

				} else {
					retVal = -1;
				}
			} else if(nDict.objectForKey("keyword").getClass().equals(NSNumber.class)) {
				// An NSNumber keyword is looked up by its whole-number value. Leading zeros are
				// lost (0312345678 becomes "312345678").
				final long mKey = ((NSNumber)nDict.objectForKey("keyword")).longValue();
				final String cNum = mKey+"";
				contactId = getContactIDFromNumber(cNum,context);
			} else {
				retVal = -1;
				return retVal;
			}

			// The database manager is set up lazily with the application context before its first
			// use here.
			if(!DBMgr.getDBMgr().isDBMgrAvailable()) {
				DBMgr.getDBMgr().initialize(AppMgr.getAppMgr().getApplicationContext());
			}
			// The table is cleared before the lookup, so a lookup that finds no contact leaves it
			// empty instead of holding stale data.
			DBMgr.getDBMgr().deleteAllRecords("appexe_tmp_contact");
			try {
				// the contact of that id only (a prefix match also took ids 10, 11... for id 1)
				Cursor curz = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
						null,
						ContactsContract.Contacts._ID + " = ?",
						new String[]{contactId + ""}, null);
				// When no phone row matched, contactId holds a random value from
				// getContactIDFromNumber, so this query usually returns no row and the method
				// returns -1.
				if(curz.getCount() > 0) {
					// Contacts._ID is unique, so this loop runs at most once.
					while (curz.moveToNext()) {
						mId = contactId+"";
						contactRecord.put(DB_CONTID, new NSNumber(mId));
						/***********************FIRST NAME************************/
						String fNameWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
						String[] fNameWhereParams = new String[]{mId,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
						Cursor fNameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, fNameWhere, fNameWhereParams, null);
						// Only the first StructuredName row is read; the family-name query below
						// repeats the same selection for a different column.
						if (fNameCur.moveToFirst()) {
							firstName = fNameCur.getString(fNameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
							if(firstName!=null) {
								contactRecord.put("firstname", new NSString(firstName));
							}
						}
						fNameCur.close();
						/*********************** FAMILY NAME************************/
						String lNameWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
						String[] lNameWhereParams = new String[]{mId,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
						Cursor lNameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, lNameWhere, lNameWhereParams, null);
						if (lNameCur.moveToFirst()) {
							familyName = lNameCur.getString(lNameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
							if(familyName!=null) {
								contactRecord.put("familyname", new NSString(familyName));
							}
						}
						lNameCur.close();
						/*********************** Nick NAME************************/
						String nNameWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
						String[] nNameWhereParams = new String[]{mId,
								ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE};
						Cursor nNameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, nNameWhere, nNameWhereParams, null);
						if (nNameCur.moveToFirst()) {
							nickName = nNameCur.getString(nNameCur.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
							if(nickName!=null) {
								contactRecord.put("nickname", new NSString(nickName));
							}
						}
						nNameCur.close();
						/*********************** EMAIL************************/
						Cursor emailCur = context.getContentResolver().query(
					               ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					               null,
					               ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
					               new String[]{mId}, null);
					       // Each email row overwrites the "Email" key, so the last row wins. With
					       // rows a@x and b@x, the record holds b@x.
					       while (emailCur.moveToNext()) {
					    	   email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					    	   if(email!=null) {
					    		   contactRecord.put("Email", new NSString(email));
					    	   }
					       }
					       emailCur.close();
						/******************** PHONE NUMBER***************************************/

						Cursor pCur = context.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[]{mId}, null);
						// Each phone row overwrites "phonenumber" in the same way, so only the
						// last number of the contact is kept.
						while (pCur.moveToNext()) {
							phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							if(phone!=null) {
								contactRecord.put("phonenumber", new NSString(phone));
							}
						}
						pCur.close();
						/******************** COMPANY NAME***************************************/
						String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
						String[] orgWhereParams = new String[]{mId,
								ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
						Cursor orgCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
						if (orgCur.moveToFirst()) {
							// Organization.DATA is the company column of the first organization
							// row.
							orgName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
							if(orgName!=null) {
								contactRecord.put("company", new NSString(orgName));
							}
						}
						orgCur.close();
						/******************** CITY***************************************/

						String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
						String[] addrWhereParams = new String[]{mId,
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
						Cursor addrCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null);
						while(addrCur.moveToNext()) {
							// StructuredPostal.DATA is the formatted address. The last postal row
							// wins, and it is stored under "address".
							city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA));
							if(city!=null) {
								contactRecord.put("address", new NSString(city));
							}
						}
						addrCur.close();
						// One row per matching contact, holding only the keys whose values were
						// non-null.
						DBMgr.getDBMgr().insert("appexe_tmp_contact", contactRecord);
					}
					curz.close();
				} else {
					retVal = -1;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			retVal = -1;
		}
		return retVal;
	}

	/**
	 * Deletes the contact whose id is under "contactid" in the current page data, for example a
	 * record findPerson produced. The nDict argument and the incoming retVal are not used. Returns
	 * 1 when the provider reports at least one deleted row, and -1 otherwise or when the id is
	 * absent.
	 */
	public int removePerson(NSDictionary nDict, int retVal, Context context) {
		retVal = -1;

		final NSDictionary nDictParam = MobUtils.getCurrentPageLayout().getPageData();

		final Uri ui = ContactsContract.Contacts.CONTENT_URI;
		String eventId = MobUtils.getString(nDictParam,DB_CONTID);

		if (eventId != null) {
			// Parsing as a float accepts text such as "42" and "42.0".
			float id = Float.parseFloat(eventId);
			try {
				// Deleting a Contacts URI removes that aggregate contact together with its raw
				// contacts.
				int result = AppMgr.getAppMgr().getApplicationContext().getContentResolver().delete(getContactUriEventWithID(id, ui), null, null);
				if (result > 0) {
					retVal = 1;
				} else {
					retVal = -1;
				}
			} catch (Exception e){MLog.printStackTrace(e);}
		} else {
			retVal = -1;
		}
		return retVal;
	}

	public Uri getContactUriEventWithID(float eventID, Uri ui){
		// The float is truncated toward zero, so 42.7 gives the URI ending in /42.
		return ContentUris.withAppendedId(ui, (long)eventID);
	}

	/**
	 * findPerson's record keys (the appexe_tmp_contact fields) for the keys insert and update read.
	 */
	private static final Map<String, String> RECORD_KEYS = new HashMap<String, String>();
	static {
		RECORD_KEYS.put("firstName", "firstname");
		RECORD_KEYS.put("familyName", "familyname");
		RECORD_KEYS.put("nickName", "nickname");
		RECORD_KEYS.put("email", "Email");
		RECORD_KEYS.put("phoneNumber", "phonenumber");
		RECORD_KEYS.put("companyName", "company");
	}

	/**
	 * A key present in paramNdict wins over currentNdict. A value that names a variable is always
	 * resolved against currentNdict. Returns null when the chosen dictionary has no value for the
	 * key. Page data may hold a contact picked from findPerson's list under its record key.
	 */
	public static String getDataFromVariables(String key, NSDictionary paramNdict, NSDictionary currentNdict) {
		String data = "";
		if (paramNdict.containsKey(key)) {
			data = MobUtils.getString(paramNdict, key);
		} else {
			data = MobUtils.getString(currentNdict, key);
			// Fallback example: page data holding "firstname" = "Anna" from findPerson but no
			// "firstName" makes key "firstName" return "Anna". "address" has no entry because
			// findPerson already uses that key.
			String recordKey = RECORD_KEYS.get(key);
			if (data == null && recordKey != null)
				data = MobUtils.getString(currentNdict, recordKey);
		}

		if (data == null) {
			return null;
		} else {
			// Variable resolution applies to a value from either dictionary, but it always looks
			// the variable up in currentNdict.
			if (MobUtils.isVariable(data)) {
				data = MobUtils.getVariableFromSourceV2(currentNdict, data);
			}
			return data;
		}
	}

	/**
	 * Creates a contact in one batch: a raw contact under the first "com.google" account, then
	 * name, nickname, email, company, address and phone rows. First name, family name, nickname
	 * and address must all be non-null, or the method returns -1 and writes nothing. The batch
	 * runs only when contact sync is on for the first Google account; otherwise a dialog is shown
	 * and retVal comes back unchanged. On success the contact is also added to that account's
	 * auto-add group.
	 */
	public int insertPerson(NSDictionary nDict, int retVal, Context context) {
		int numValToCheck = 0;
		boolean check = true;
		String ftName = "";
		String fPName = "";
		String ftPName = "";
		String fName = "";
		String phone = "";
		String nName = "";
		String aCity = "";
		String mEmail = "";
		String mCompany = "";
		boolean syncEnabled = false;

		final NSDictionary nDictParam = MobUtils.getCurrentPageLayout().getPageData();

		// fName is the given (first) name and ftName the family name, as fPName and ftPName are
		ftName = getDataFromVariables("familyName", nDict, nDictParam);
		fPName = getDataFromVariables("phoneticfname", nDict, nDictParam);
		ftPName = getDataFromVariables("phoneticlname", nDict, nDictParam);
		fName = getDataFromVariables("firstName", nDict, nDictParam);

		phone = getDataFromVariables("phoneNumber", nDict, nDictParam);
		// A missing number becomes an empty string, so the phone row is still inserted, with an
		// empty number.
		if(phone == null) {
			phone = "";
		}
		if(nDict.objectForKey("phoneNumber") instanceof NSNumber) {
			numValToCheck = ((NSNumber)nDict.objectForKey("phoneNumber")).intValue();
		}

		nName = getDataFromVariables("nickName", nDict, nDictParam);
		aCity = getDataFromVariables("address", nDict, nDictParam);
		mEmail = getDataFromVariables("email", nDict, nDictParam);
		mCompany = getDataFromVariables("companyName", nDict, nDictParam);

		if((fName!=null) && (ftName!=null) && (nName!=null) && (aCity!=null)) {

			// gmail is the name of the first account of type "com.google" in getAccounts order, or
			// null when there is none.
			AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
			Account[] list = manager.getAccounts();
			String gmail = null;

			for(Account account: list) {
				if(account.type.equalsIgnoreCase("com.google")) {
					gmail = account.name;
					break;
				}
			}
			/**************Check contacts sync phone settings******************/
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			// Accounts are not yet set up, skip
			if (accounts.length != 0) {
				Account account = accounts[0];
				syncEnabled = ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY);
			}
			// Index 0 in ops, where the raw contact insert sits. Each back reference fills
			// RAW_CONTACT_ID with the id that operation produces.
			int rawContactId = 0;
			ops = new ArrayList<ContentProviderOperation>();

			// This insert must stay first. The data rows' back references and addData's results[0]
			// both depend on its position.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google")
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, gmail).build());

			// Phonetic names may be null; null values are passed to the row as they are.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ftName)
							.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, fName)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, ftPName)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, fPName).build());

			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, rawContactId)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nName).build());

			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactId)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.DATA, mEmail).build());

			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactId)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Organization.DATA, mCompany).build());

			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactId)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM)
							.withValue(ContactsContract.CommonDataKinds.StructuredPostal.DATA, aCity).build());

			if (check) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone).build());
			} else {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, numValToCheck).build());
			}
			if(syncEnabled) {
				// addData applies the batch and sets pId. On failure the method returns -1 and no
				// group lookup is made.
				if(addData(context)) {
					// the new raw contact joins its account's group for new contacts, when it has one
					Cursor groups = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID},
							ContactsContract.Groups.ACCOUNT_NAME + " = ? AND " + ContactsContract.Groups.ACCOUNT_TYPE + " = ? AND " + ContactsContract.Groups.AUTO_ADD + " = 1",
							new String[]{gmail, "com.google"}, null);
					// Only the first matching group is used. With no auto-add group for the
					// account, the contact is created without a membership row.
					if(groups.moveToFirst()) {
						group = groups.getLong(0);
						addToGroup(pId, group, context);
					}
					groups.close();
				} else {
					retVal = -1;
				}
			} else {
				// Nothing is written here, and retVal is returned as passed in, so the caller gets
				// no -1 for this case.
				new MobAlertDialog(AppMgr.getAppMgr().getApplicationContext(),"Contacts Sync", "Please enable 'sync conatcts' option in phone settings.").show();
			}
		} else {
			return retVal = -1;
		}

		return retVal;
	}

	/**
	 * Updates the existing rows of contacts selected by display name, using the new field values.
	 * The given first and family names both select the rows and are written back, so this method
	 * cannot rename a contact. Returns retVal as passed in; a failing batch is only printed.
	 */
	public int updatePerson(NSDictionary nDict, int retVal, Context context) {
		int numValToCheck = 0;
		boolean check = true;

		String ftName = "";
		String fPName = "";
		String ftPName = "";
		String fName = "";
		String phone = "";
		String nName = "";
		String aCity = "";
		String mEmail = "";
		String mCompany = "";


		final NSDictionary nDictParam = MobUtils.getCurrentPageLayout().getPageData();

		// fName is the given (first) name and ftName the family name, as fPName and ftPName are
		ftName = getDataFromVariables("familyName", nDict, nDictParam);
		fPName = getDataFromVariables("phoneticfname", nDict, nDictParam);
		ftPName = getDataFromVariables("phoneticlname", nDict, nDictParam);
		fName = getDataFromVariables("firstName", nDict, nDictParam);

		// Unlike insertPerson, a null number is kept, and the phone update is then skipped.
		phone = getDataFromVariables("phoneNumber", nDict, nDictParam);

		if(nDict.objectForKey("phoneNumber") instanceof NSNumber) {
			numValToCheck = ((NSNumber)nDict.objectForKey("phoneNumber")).intValue();
		}

		nName = getDataFromVariables("nickName", nDict, nDictParam);
		aCity = getDataFromVariables("address", nDict, nDictParam);
		mEmail = getDataFromVariables("email", nDict, nDictParam);
		mCompany = getDataFromVariables("companyName", nDict, nDictParam);

		// Rows are selected by an exact display name built as firstName value, a space, then
		// familyName value. For example, "Anna" and "Smith" select only contacts shown as "Anna
		// Smith". Every row of the given mimetype on every such contact is updated.
		String name = fName + " " + ftName;
		String where = ContactsContract.Data.DISPLAY_NAME + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] param = new String[]{name,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
		String wheref = ContactsContract.Data.DISPLAY_NAME + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] paramf = new String[]{name,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
		String wherec = ContactsContract.Data.DISPLAY_NAME + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] paramc = new String[]{name,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
		String wheren = ContactsContract.Data.DISPLAY_NAME + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] paramn = new String[]{name,
				ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE};

		String wheremail = ContactsContract.Data.DISPLAY_NAME + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] paramail = new String[]{name,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};

		String wherenc = ContactsContract.Data.DISPLAY_NAME + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] paramnc = new String[]{name,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

		ops = new ArrayList<ContentProviderOperation>();

		// A field that is not given (null) is not written, so its row keeps its value.
		ContentProviderOperation.Builder nameUpdate = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(wheref, paramf)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ftName)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, fName);
		if(ftPName != null)
			nameUpdate.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, ftPName);
		if(fPName != null)
			nameUpdate.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, fPName);
		ops.add(nameUpdate.build());


		if(nName != null)
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(wheren, paramn)
						.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nName).build());

		if(aCity != null)
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(wherec, paramc)
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM)
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.DATA, aCity).build());

		if(mEmail != null)
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(wheremail, paramail)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Email.DATA, mEmail).build());

		if(mCompany != null)
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(wherenc, paramnc)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Organization.DATA, mCompany).build());

		if (check) {
			// The phone row's type is set to TYPE_HOME on every update that gives a number,
			// whatever type it had before.
			if(phone != null)
				ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(where, param)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone).build());
		} else {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(where, param)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, numValToCheck).build());
		}

		try {
			// All queued updates go in one applyBatch call. A selection that matches no row
			// updates nothing and raises no error.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {e.printStackTrace();}

		return retVal;
	}

	/**
	 * Applies ops and keeps the new raw contact's id, the result of the first operation, in pId.
	 * Returns false when the batch fails.
	 */
	private boolean addData(Context contentRes) {
		try {
			// parseId reads the trailing numeric segment of the first result's URI, which is the
			// new raw contact's id.
			pId = ContentUris.parseId(contentRes.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Inserts a GroupMembership data row that links a raw contact to a group. personId must be a
	 * raw contact id, such as pId, not an aggregate contact id. Returns the URI of the new row.
	 */
	public Uri addToGroup(long personId, long groupId, Context context) {
		ContentValues values = new ContentValues();
		values.put(
				ContactsContract.Data.RAW_CONTACT_ID, personId);
		values.put(
				ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
		values.put(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
		return context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/**
	 * Scans every phone row in the provider and returns the number of the first one whose display
	 * name equals strVal, ignoring case. Returns an empty string when nothing matches, when the
	 * provider has no phone rows, or after an exception while reading.
	 */
	public String getNumber(String strVal, Context contentResolver) {

		String retval = "";
		Uri allContacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; //Uri pointing to Phone numbers.
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		Cursor people = contentResolver.getContentResolver().query(allContacts,projection, null, null, null);
		people.getColumnNames();
		int indexName = people.getColumnIndex(projection[0]);
		int indexNumber = people.getColumnIndex(projection[1]);
		// An empty result skips the loop and returns an empty string.
		if(people.moveToFirst()){
			try {
				do{
					String name = people.getString(indexName);
					String Number = people.getString(indexNumber);
					if(name != null) {
						if(name.equalsIgnoreCase(strVal)) {
							return Number;
						}
					}
				}while (people.moveToNext());
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			retval = "";
		} else {
			retval = "";
		}
		return retval;

	}

	/**
	 * Despite its name, this reports that no character is a letter, by Character.isLetter, which
	 * also counts non-Latin letters. Examples: "+1 (555)" gives true, "Anna1" gives false, and
	 * null or "" give true.
	 */
	public boolean containsDigit(String s) {
		boolean containsDigit = true;
		if (s != null) {
			for (char c : s.toCharArray()) {
				if (Character.isLetter(c)) {
					containsDigit = false;
					return containsDigit;
				}
			}
		}
		return containsDigit;
	}

	// To fetch contactId from number
	private int getContactIDFromNumber(String contactNumber,Context ct)
	{

		// Uri.encode escapes characters such as '+', '#' and spaces so the number can be a single
		// path segment of the PhoneLookup filter URI.
		String phoneNumber = Uri.encode(contactNumber);

		// This random int is returned when no row matches, so callers get an id that almost
		// certainly names no contact.
		int phoneContactID = new Random().nextInt();
		Cursor contactLookupCursor = ct.getContentResolver().
				query(Uri
						.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
								phoneNumber),
						new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
								ContactsContract.PhoneLookup._ID },
						null, null, null);


		// When several contacts share the number, the last row's contact id is returned.
		while(contactLookupCursor.moveToNext()){

			phoneContactID = contactLookupCursor.getInt(contactLookupCursor
					.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

		}
		contactLookupCursor.close();

		return phoneContactID;

	}
}
