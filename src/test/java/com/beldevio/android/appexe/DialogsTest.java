/*
 * Robolectric tests that drive the values app through action strings given to ValuesTest.run and
 * then check what the phone shows: focus and the soft keyboard, alert and action-sheet dialogs,
 * mail and launch intents, and the gadget's text. Each test starts the app with AppRun.start and
 * reads the newest dialog from ShadowDialog.getLatestDialog. Button taps are followed by
 * AppRun.idle before the label "lbl" is read back with ValuesTest.text. The helpers shown and
 * column read a dialog's visible texts and its sheet buttons.
 */
package com.beldevio.android.appexe;

import static com.beldevio.android.appexe.ValuesTest.run;
import static com.beldevio.android.appexe.ValuesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.MobUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Arrays;
import java.util.List;

/** Focus, dialogs and device apps on the app in src/test/apps/values. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DialogsTest {
    /**
     * Collects every text under the dialog's decor view in view order, so one list holds the
     * title, message and button labels.
     */
    static List<String> shown(Dialog d) {
        return AppRun.texts(d.getWindow().getDecorView());
    }

    /** The sheet's buttons, in order. */
    static ViewGroup column(Dialog d) {
        // Goes down from the content frame to its first child's first child, which only works with
        // the sheet's current nesting; in actionSheet the children are Delete (0), One (1), Two
        // (2) and Close (3), and the title is not among them.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void focus() throws Exception {
        AppExeMain main = AppRun.start("values");
        // The text field named "tf" is a MobEditText, and focus and the keyboard are checked on
        // the EditText it holds.
        EditText field = ((MobEditText) MobUtils.findView("tf", null)).enabledEditText;
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE));
        // moveFocus must both focus the field and show the soft keyboard; removeFocus below must
        // hide the keyboard again.
        run("({method=moveFocus; params={objectname=tf;};})");
        assertTrue(field.hasFocus());
        assertTrue(keyboard.isSoftInputVisible());
        // a second moveFocus keeps the keyboard shown
        run("({method=moveFocus; params={objectname=tf;};})");
        assertTrue(keyboard.isSoftInputVisible());
        run("({method=removeFocus; params={objectname=tf;};})");
        assertFalse(keyboard.isSoftInputVisible());
    }

    @Test
    public void alerts() throws Exception {
        AppRun.start("values");
        String onTap = "actions={onTapOk=({method=setMainValue; params={name=lbl; value=ok;};});"
                + " onTapCancel=({method=setMainValue; params={name=lbl; value=cancel;};});};";
        // The "[lbl]" in the message is replaced by the label's current value, so "Say [lbl]" is
        // shown as "Say start".
        run("({method=showAlert; params={title=Title; message=\"Say [lbl]\"; cancelTitle=No;}; " + onTap + "})");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Title", "Say start", "OK", "No"), shown(alert));
        // The negative button carries cancelTitle "No", and tapping it must close the alert and
        // run onTapCancel.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle(300);
        assertFalse(alert.isShowing());
        assertEquals("cancel", text("lbl"));

        // one button: OK still runs onTapOk
        run("({method=showAlert; params={title=One;}; " + onTap + "})");
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no cancelTitle, the single OK button is the neutral one, not the positive one.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle(300);
        assertEquals("ok", text("lbl"));

        // the custom dialog (MobAlertDialogV2)
        run("({method=showAlert; params={custom=true; title=Two; message=M; cancelTitle=No;}; " + onTap + "})");
        Dialog custom = ShadowDialog.getLatestDialog();
        // The custom dialog lists its cancel button before OK, unlike the platform alert above.
        assertEquals(Arrays.asList("Two", "M", "No", "OK"), shown(custom));
        custom.findViewById(R.id.btn_no).performClick();
        AppRun.idle(300);
        assertFalse(custom.isShowing());
        assertEquals("cancel", text("lbl"));
    }

    @Test
    public void actionSheet() throws Exception {
        AppRun.start("values");
        String sheet = "({method=showActionSheet; params={title=Pick; cancelTitle=Close; destructiveButtonTitle=Delete; normalFont={fontSize=15;};"
                + " actions={clicked=({method=setMainValue; params={name=lbl; value=deleted;};});};"
                + " otherBtnTitles=({title=One; actions={clicked=({method=setMainValue; params={name=lbl; value=one;};});};},"
                + " {title=Two; actions={clicked=({method=setMainValue; params={name=lbl; value=two;};});};});};})";
        run(sheet);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Pick", "Delete", "One", "Two", "Close"), shown(d));
        // Child 2 is the second of otherBtnTitles ("Two"), so its clicked action sets "two".
        column(d).getChildAt(2).performClick();
        AppRun.idle(300);
        assertFalse(d.isShowing());
        assertEquals("two", text("lbl"));

        run(sheet);
        d = ShadowDialog.getLatestDialog();
        // Child 0 is the destructive button, which runs the sheet's own clicked action.
        column(d).getChildAt(0).performClick();
        AppRun.idle(300);
        assertFalse(d.isShowing());
        assertEquals("deleted", text("lbl"));

        run(sheet);
        d = ShadowDialog.getLatestDialog();
        // Child 3 is Close; lbl stays "deleted" from the tap before, which shows that Close closes
        // the sheet without running an action.
        column(d).getChildAt(3).performClick();
        AppRun.idle(300);
        assertFalse(d.isShowing());
        assertEquals("deleted", text("lbl"));
    }

    /** An ADF of the builder wizard (the README's example) lists plain button titles. */
    @Test
    public void actionSheetOfWizardApp() throws Exception {
        // With no app name, the start path uses the default definition, whose otherBtnTitles are
        // plain strings rather than dictionaries with actions.
        AppRun.start();
        run("({method=showActionSheet; params={title=Pick; otherBtnTitles=(One, Two);};})");
        assertEquals(Arrays.asList("Pick", "One", "Two"), shown(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void mailLaunchAndGadget() throws Exception {
        AppExeMain main = AppRun.start("values");
        // Drains the activities started during startup, so the next started activity is the one
        // sendMail opens.
        while (shadowOf(main).getNextStartedActivity() != null)
            ;
        run("({method=setMainValue; params={name=tf; value=\"c@d.e\";};},"
                + " {method=sendMail; params={toRecipients=(\"a@b.c\", \"[tf]\"); ccRecipients=(\"x@y.z\"); subject=\"Hi & bye\"; messageBody=\"From [lbl]\";};})");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:?subject=Hi%20%26%20bye&body=", mail.getData().toString());
        assertEquals(Arrays.asList("a@b.c", "c@d.e"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(Arrays.asList("x@y.z"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_CC)));
        assertEquals("Hi & bye", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("From start", mail.getStringExtra(Intent.EXTRA_TEXT));

        // the phone's browser answers the link
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser that answers the view intent lets launchApplication go ahead; it
        // starts a chooser that wraps an intent with the same URI.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, browser);
        run("({method=launchApplication; params={uri=\"https://example.com/a\";};})");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        run("({method=HideGadget; params={};})");
        assertFalse(AppRun.texts(main).contains("in gadget"));
        run("({method=ShowGadget; params={};})");
        assertTrue(AppRun.texts(main).contains("in gadget"));
    }
}
