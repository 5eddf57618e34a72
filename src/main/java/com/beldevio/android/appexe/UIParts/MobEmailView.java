/*
 * Builds an email intent from plist properties and later launches it. The constructor reads
 * recipients, subject, body and the html flag through setProperties. It then swaps any variable
 * values for data from the current page layout and copies the resolved values into intent extras.
 * startEmail adds a mailto URI and starts the activity, turning a null subject or body into an
 * empty string first.
 */
package com.beldevio.android.appexe.UIParts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;

import java.util.ArrayList;

public class MobEmailView {

    private Intent intent;


    /**
     * Selector codes that tell setRecipients which array to fill. setProperties passes the literal
     * 0 for the to list, which equals TORECIPIENT.
     */
    private final int TORECIPIENT = 0;
    private final int CCRECIPIENT = 1;
    private final int BCCRECIPIENT = 2;

    private String[] toRecipients;
    private String[] ccRecipients;
    private String[] bccRecipients;
    private String messageBody;
    private String subject;
    private String mimetype;

    private String name;
    private boolean htmlBody;

    /**
     * Order matters here: setProperties fills the raw fields, the update methods replace variable
     * entries with page data, and only then are the values put into extras, so the extras carry
     * resolved text.
     */
    public MobEmailView(Context context, NSDictionary properties) {
        intent = new Intent(Intent.ACTION_VIEW);
        htmlBody = false;
        // With null or empty properties every field stays null, so no extras are added and only
        // the type is set.
        if (properties != null && properties.count() > 0)
            setProperties(properties);


        if (messageBody != null) {
            updateMessage(properties);
        }
        if(subject !=null) {
            updateTitle(properties);
        }

        // Called even when nothing was set, since it skips null arrays. It rewrites each array in
        // place, so the arrays put below already hold resolved addresses.
        updateRecipients(properties);
        if (toRecipients != null)
            intent.putExtra(Intent.EXTRA_EMAIL, toRecipients);
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (messageBody != null)
            intent.putExtra(Intent.EXTRA_TEXT, messageBody);


        if (bccRecipients != null)
            intent.putExtra(Intent.EXTRA_BCC, bccRecipients);

        if (ccRecipients != null)
            intent.putExtra(Intent.EXTRA_CC, ccRecipients);
        if (mimetype != null)
            intent.setType(mimetype);
        // This step runs after the mimetype step, so the html flag decides the final type whenever
        // both apply.
        if (htmlBody)
            intent.setType("html/text");
        else
            intent.setType("plain/text");
    }

    /**
     * Replaces subject with its value from the current page's data when it is a variable. Without
     * a current page layout it keeps the raw variable text.
     */
    private void updateTitle(NSDictionary properties) {
        if (MobUtils.isVariable(subject)) {
            if(MobUtils.getCurrentPageLayout()!=null) {
                NSDictionary dataSrc = MobUtils.getCurrentPageLayout().getPageData();
                subject = MobUtils.getVariableFromSourceV2(dataSrc, subject);
            }
        }
    }

    /**
     * Resolves messageBody the same way updateTitle resolves the subject.
     */
    private void updateMessage(NSDictionary properties) {
        if (MobUtils.isVariable(messageBody)) {
            if(MobUtils.getCurrentPageLayout()!=null) {
                NSDictionary dataSrc = MobUtils.getCurrentPageLayout().getPageData();
                messageBody = MobUtils.getVariableFromSourceV2(dataSrc, messageBody);
            }

        }

    }

    private void updateRecipients(NSDictionary properties) {

        if (MobUtils.getCurrentPageLayout() == null)
            return;
        NSDictionary dataSrc = MobUtils.getCurrentPageLayout().getPageData();
        if (dataSrc != null && dataSrc.count() <= 0) {

        }
        // ctr tracks the slot because the for-each variable cannot write back into the array. It
        // is reset to 0 before each list.
        int ctr = 0;
        if (toRecipients != null && toRecipients.length > 0) {
            for (String recipient : toRecipients) {
                if (MobUtils.isVariable(recipient)) {
                    recipient = MobUtils.getVariableFromSourceV2(dataSrc, recipient);
                    if (recipient != null)
                        toRecipients[ctr] = recipient;
                    else
                        toRecipients[ctr] = "";
                } else
                    toRecipients[ctr] = recipient;
                ctr++;
            }
        }


        ctr = 0;
        if (bccRecipients != null && bccRecipients.length > 0) {

            for (String recipient : bccRecipients) {
                if (MobUtils.isVariable(recipient)) {
                    recipient = MobUtils.getVariableFromSourceV2(dataSrc, recipient);
                    if (recipient != null)
                        bccRecipients[ctr] = recipient;
                    else
                        bccRecipients[ctr] = "";
                } else
                    bccRecipients[ctr] = recipient;
                ctr++;
            }
        }

        ctr = 0;
        if (ccRecipients != null && ccRecipients.length > 0) {
            for (String recipient : ccRecipients) {
                if (MobUtils.isVariable(recipient)) {
                    recipient = MobUtils.getVariableFromSourceV2(dataSrc, recipient);
                    if (recipient != null)
                        ccRecipients[ctr] = recipient;
                    else
                        ccRecipients[ctr] = "";
                } else
                    ccRecipients[ctr] = recipient;
                ctr++;
            }
        }

    }

    /**
     * The URI carries only the encoded subject with an empty body parameter. The body travels in
     * EXTRA_TEXT, which the constructor set.
     */
    public void startEmail() {
        try {
            if (subject == null)
                subject = "";
            if (messageBody == null)
                messageBody = "";
            Uri data = Uri.parse("mailto:?subject=" + Uri.encode(subject) + "&body=");
            intent.setData(data);
            ((Activity) AppMgr.getAppMgr().getApplicationContext()).startActivityForResult(intent, 0);
        } catch (android.content.ActivityNotFoundException ex) {
            // Reached when no activity can handle the intent; the user sees a short toast instead
            // of the exception.
            Toast.makeText(AppMgr.getAppMgr().getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Every key is optional. Values are cast directly, so a key holding a different plist type
     * throws, and the constructor does not finish.
     */
    private void setProperties(NSDictionary properties) {
        if (properties.containsKey("toRecipients"))
            setRecipients(0, ((NSArray) properties.objectForKey("toRecipients")).getArray());

        if (properties.containsKey("bccRecipients"))
            setRecipients(BCCRECIPIENT, ((NSArray) properties.objectForKey("bccRecipients")).getArray());

        if (properties.containsKey("ccRecipients"))
            setRecipients(CCRECIPIENT, ((NSArray) properties.objectForKey("ccRecipients")).getArray());

        if (properties.containsKey("htmlBody"))
            htmlBody = ((NSNumber) properties.objectForKey("htmlBody")).boolValue();

        if (properties.containsKey("messageBody"))
            messageBody = MobUtils.getString(properties, "messageBody");

        if (properties.containsKey("subject"))
            subject = MobUtils.getString(properties, "subject");
    }

    /**
     * Copies the plist strings into a new array for the chosen list. An empty input array leaves
     * the field as it was (null on a first call), and an unknown selector drops the collected
     * list.
     */
    private void setRecipients(int recipient, NSObject[] recipientArray) {
        if (recipientArray.length > 0) {
            ArrayList<String> emails = new ArrayList<String>();
            for (NSObject recipientitem : recipientArray)
                emails.add(((NSString) recipientitem).toString());
            switch (recipient) {
                case TORECIPIENT:
                    toRecipients = new String[emails.size()];
                    emails.toArray(toRecipients);

                    break;
                case CCRECIPIENT:
                    ccRecipients = new String[emails.size()];
                    emails.toArray(ccRecipients);

                    break;
                case BCCRECIPIENT:
                    bccRecipients = new String[emails.size()];
                    emails.toArray(bccRecipients);

                    break;
                default:
                    break;
            }
        }

    }

    public String getName() {
        return name;
    }
}
