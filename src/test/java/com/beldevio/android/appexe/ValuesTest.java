/*
 * Tests value, expression and property actions on the values app, each started fresh with
 * AppRun.start and driven by ASCII plist action lists passed to run, which waits 300 ms so posted
 * UI work lands before asserting. Results are read back two ways: text reads what a part shows,
 * and data reads the stored page value, and several tests check both to show they agree. Within
 * one list the actions run in order, so a later action sees what an earlier one wrote.
 */
package com.beldevio.android.appexe;

import static com.beldevio.android.appexe.AppRun.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobLabelView;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Value and property actions on the app in src/test/apps/values, run as a tap runs them:
 * through ActionHandler. Actions are written as ASCII plists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ValuesTest {
    /** Runs the actions (an OpenStep plist) as a tap runs them, then lets 300 ms pass. */
    static void run(String actions) throws Exception {
        // The 300 ms idle lets work the actions post to the main looper finish, so assertions see
        // the updated views.
        AppRun.run(actions);
        AppRun.idle(300);
    }

    /** The text a part shows. */
    static String text(String name) {
        View v = MobUtils.findView(name, null);
        // Labels wrap their text in mLabel, so their own getText is not used; edit fields and
        // plain TextViews are read directly, and any other view type fails with a
        // ClassCastException.
        if (v instanceof MobLabelView)
            return ((MobLabelView) v).mLabel.getText().toString();
        return v instanceof MobEditText ? ((MobEditText) v).getText().toString() : ((TextView) v).getText().toString();
    }

    @Test
    public void stringActions() throws Exception {
        AppRun.start("values");
        // Order matters: appendString reads [tf] as abc before removeCharacter drops tf's last
        // character, so btn gets Goabc while tf ends as ab.
        run("({method=setMainValue; params={name=tf; value=abc;};}, {method=setMainValue; params={name=lbl; value=\"<[tf]>\";};},"
                + "{method=appendString; params={name=btn; value=\"[tf]\";};}, {method=removeCharacter; params={name=tf;};},"
                + "{method=strToHex; params={name=fn; value=Hi;};})");
        assertEquals("<abc>", text("lbl"));
        assertEquals("<abc>", data("lbl"));
        assertEquals("Goabc", text("btn"));
        assertEquals("ab", text("tf"));
        assertEquals("ab", data("tf"));
        // strToHex writes the hex code of each character, two digits apiece, so Hi becomes 4869,
        // and hexToStr below turns it back.
        assertEquals("4869", text("fn"));
        run("({method=hexToStr; params={name=fn; value=\"[fn]\";};}, {method=clearString; params={name=lbl;};})");
        assertEquals("Hi", text("fn"));
        // clearString empties the stored value as well as the shown text.
        assertEquals("", data("lbl"));

        // setParentData from the pushed page writes the part and the data of the page below
        run("({method=pageTransition; params={file={filename=page_2; fileext=plist; srcLocation=bundle;}; transferData=true;};},"
                + "{method=setParentData; params={name=lbl; value=\"[fn]\";};})");
        // The page below stays findable by name after the push, so its label and page data can be
        // checked directly.
        PageLayout first = MobUtils.getPageLayoutFromPageName("page_1");
        assertEquals("page_2", MobUtils.getCurrentPageLayout().getPageName());
        assertEquals("Hi", ((MobLabelView) MobUtils.findView("lbl", first)).mLabel.getText().toString());
        assertEquals("Hi", MobUtils.getString(first.getPageData(), "lbl"));
        // without a value param, a literal refTargetObject is written to the page below
        run("({method=setParentData; params={name=lbl; refTargetObject=Fixed;};})");
        assertEquals("Fixed", ((MobLabelView) MobUtils.findView("lbl", first)).mLabel.getText().toString());
    }

    /** tf holds 7; each condition appends S (success) or E (onElse) to the button's title. */
    @Test
    public void calculateAndConditions() throws Exception {
        AppRun.start("values");
        run("({method=setMainValue; params={name=tf; value=7;};}, {method=calculate; params={name=lbl; value=\"([tf]+1)*2\";};},"
                + "{method=calculate; params={name=fn; value=\"[tf]/2\";};})");
        // ([tf]+1)*2 with tf at 7 gives (7+1)*2 = 16, shown without a decimal part, while [tf]/2
        // keeps its fraction as 3.5.
        assertEquals("16", text("lbl"));
        assertEquals("16", data("lbl"));
        assertEquals("3.5", text("fn"));

        // Traced with tf at 7: L 8 passes, G 8 fails, E 7.0 passes because the comparison is
        // numeric, NE 7 fails, LE 7 passes, GE 8 fails, then the OR of two groups passes, the AND
        // with G 8 fails, the ORGroupCase passes through its E 7 group, and G 100 fails.
        String[] conditions = {
            "({cases=({target=tf; operator=L; value=8; ORGroupCase=();});})",
            "({cases=({target=tf; operator=G; value=8; ORGroupCase=();});})",
            "({cases=({target=tf; operator=E; value=7.0; ORGroupCase=();});})",
            "({cases=({target=tf; operator=NE; value=7; ORGroupCase=();});})",
            "({cases=({target=tf; operator=LE; value=7; ORGroupCase=();});})",
            "({cases=({target=tf; operator=GE; value=8; ORGroupCase=();});})",
            // groups are ORed, cases ANDed
            "({cases=({target=tf; operator=G; value=8; ORGroupCase=();});}, {cases=({target=tf; operator=L; value=8; ORGroupCase=();});})",
            "({cases=({target=tf; operator=G; value=1; ORGroupCase=();}, {target=tf; operator=G; value=8; ORGroupCase=();});})",
            // an ORGroupCase passes when one of its groups does
            "({cases=({ORGroupCase=({cases=({target=tf; operator=E; value=1;});}, {cases=({target=tf; operator=E; value=7;});});});})",
            // a case without ORGroupCase is compared too
            "({cases=({target=tf; operator=G; value=100;});})" };
        // Each condition wraps the same appendString, so a failing condition runs its onElse
        // action instead and the button's title records one letter per condition in order.
        for (String c : conditions)
            run("({method=appendString; params={name=btn; value=S; condition={groupcases=" + c + ";};};"
                    + " actions={onElse=({method=appendString; params={name=btn; value=E;};});};})");
        assertEquals("GoSESESESESE", text("btn"));
    }

    @Test
    public void variables() throws Exception {
        AppRun.start("values");
        // Tokens are expanded inside larger strings too, so [__OS__] [tf] keeps the space between
        // the two expansions.
        run("({method=setMainValue; params={name=tf; value=abc;};}, {method=setMainValue; params={name=lbl; value=\"[__OS__] [tf]\";};},"
                + "{method=setMainValue; params={name=fn; value=\"[__RANDOM__]\";};}, {method=setMainValue; params={name=btn; value=\"[__NOW__]\";};},"
                + "{method=setMainValue; params={name=tf; value=\"__BASEURL__/x\";};})");
        assertEquals("ANDROID abc", text("lbl"));
        // __RANDOM__ only needs to be all digits, and __NOW__ must match a year-month-day
        // hour:minute layout.
        assertTrue(text("fn"), text("fn").matches("\\d+"));
        assertTrue(text("btn"), text("btn").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // __BASEURL__ is written without brackets, and this app's base URL has no path, so
        // __PATH__x below reduces to x.
        assertEquals("http://127.0.0.1/x", text("tf"));
        // __PATH__ of a host-only base URL is empty
        run("({method=setMainValue; params={name=tf; value=\"__PATH__x\";};})");
        assertEquals("x", text("tf"));
    }

    @Test
    public void textFunctionsAndFormats() throws Exception {
        AppRun.start("values");
        // the labels' numberFormat and dateFormat keys
        assertEquals("1,234,567", text("num"));
        assertEquals("2024/03/05", text("day"));

        run("({method=setMainValue; params={name=fn; value=\"@@CONCAT(@@LOWER(AB),[num])\";};},"
                + "{method=setMainValue; params={name=lbl; value=1234.5;};}, {method=setNumberFormat; params={name=lbl; numberFormatText=\"9,999.99\";};},"
                + "{method=setMainValue; params={name=tf; value=\"2024-03-05\";};}, {method=setMainValue; params={name=btn; value=\"[tf]\";};},"
                + "{method=setDateFormat; params={name=btn; dateFormatText=\"DD.MM.YYYY\";};})");
        // [num] expands to the stored value without the grouping commas that num shows, so CONCAT
        // joins ab with 1234567.
        assertEquals("ab1234567", text("fn"));
        // Format 9,999.99 groups thousands but does not pad 1234.5 with a trailing zero.
        assertEquals("1,234.5", text("lbl"));
        // btn takes tf's ISO date through [tf], and DD.MM.YYYY reorders it as day, month and year.
        assertEquals("05.03.2024", text("btn"));
        run("({method=setMainValue; params={name=lbl; value=\"2024-03-05\";};}, {method=setDateFormat; params={name=lbl; dateFormatText=LongDay;};})");
        assertEquals("March 05,2024", text("lbl"));
    }

    @Test
    public void properties() throws Exception {
        AppRun.start("values");
        // a label whose dictionary marks it hidden is hidden and reports itself hidden
        MobLabelView hid = (MobLabelView) MobUtils.findView("hid", null);
        assertEquals(View.INVISIBLE, hid.getVisibility());
        // getBaseProperties().getVisibility() is true for a hidden part, the reverse of what the
        // name suggests.
        assertTrue(hid.getBaseProperties().getVisibility());
        View lbl = MobUtils.findView("lbl", null), btn = MobUtils.findView("btn", null), tf = MobUtils.findView("tf", null);
        MarginLayoutParams at = (MarginLayoutParams) btn.getLayoutParams();
        // btn's margins and size are saved before the actions run, as the baseline for the move
        // and frame checks below.
        int left = at.leftMargin, top = at.topMargin, width = at.width, height = at.height;

        // The uiproperty list names two properties, so the one color is applied to both the text
        // and the background.
        run("({method=setColor; params={name=lbl; uiproperty=(font, \"BG Color\"); color={red=255; green=0; blue=0; alpha=255;};};},"
                + "{method=rotate; params={name=lbl; centerX=0; centerY=0; degree=30;};}, {method=rotate; params={name=lbl; centerX=0; centerY=0; degree=15;};},"
                + "{method=setValue; params={name=lbl; key=hidden; value=true;};}, {method=setValue; params={name=tf; key=placeholder; value=type;};},"
                // btn sits at x=10, y=185: moved by as much, its margins double
                + "{method=moveObject; params={name=btn; x=10; y=185;};},"
                // tf gets btn's first frame (10, 185, 100 x 30)
                + "{method=setFrame; params={name=tf; x=10; y=185; width=100; height=30;};})");
        assertEquals(0xFFFF0000, ((MobLabelView) lbl).mLabel.getCurrentTextColor());
        assertEquals(0xFFFF0000, ((ColorDrawable) lbl.getBackground()).getColor());
        // Rotations accumulate: 30 then 15 degrees give 45.
        assertEquals(45f, lbl.getRotation(), 0.01f);
        assertEquals(View.INVISIBLE, lbl.getVisibility());
        assertEquals("type", ((MobEditText) tf).enabledEditText.getHint().toString());
        MarginLayoutParams moved = (MarginLayoutParams) btn.getLayoutParams();
        // moveObject offsets from the current spot, and the offset equals btn's own position, so
        // each margin doubles.
        assertEquals(2 * left, moved.leftMargin);
        assertEquals(2 * top, moved.topMargin);
        MarginLayoutParams framed = (MarginLayoutParams) tf.getLayoutParams();
        // setFrame with btn's design frame gives tf the same pixel margins and size btn had, so
        // both go through the same scaling.
        assertEquals(left + "," + top + " " + width + "x" + height,
                framed.leftMargin + "," + framed.topMargin + " " + framed.width + "x" + framed.height);

        run("({method=setImage; params={name=btn; image={filename=pic.png; srcLocation=bundle;};};})");
        // setImage replaces btn's background with the bundle image and stores its filename as the
        // part's data.
        assertEquals(4, ((BitmapDrawable) btn.getBackground()).getBitmap().getWidth());
        assertEquals("pic.png", data("btn"));
    }
}
