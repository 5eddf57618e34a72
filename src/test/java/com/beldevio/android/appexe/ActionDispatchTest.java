package com.beldevio.android.appexe;

import static org.junit.Assert.assertEquals;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dispatch contract: result codes pick the branches. */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatchTest {

    /** An action {method, params{name, value}}. */
    private static NSDictionary action(String method, String name, String value) {
        return AppRun.action(method, "name", name, "value", value);
    }

    /** The action with branches success, error and (when given) onElse, each setting label "out". */
    private static NSDictionary branched(NSDictionary action, String onElse) {
        NSDictionary branches = AppRun.dict("success", new NSArray(action("setMainValue", "out", "S")),
                "error", new NSArray(action("setMainValue", "out", "E")));
        if (onElse != null)
            branches.put("onElse", new NSArray(action("setMainValue", "out", onElse)));
        action.put("actions", branches);
        return action;
    }

    /** A condition that fails: 1 equals 0. */
    private static NSDictionary unless(NSDictionary action) {
        NSDictionary test = AppRun.dict("ORGroupCase", new NSArray(), "target", "1", "operator", "E", "value", "0");
        ((NSDictionary) action.objectForKey("params")).put("condition",
                AppRun.dict("groupcases", new NSArray(AppRun.dict("cases", new NSArray(test)))));
        return action;
    }

    private static String run(NSDictionary action) {
        AppRun.run(action("setMainValue", "out", "-"), action);
        return AppRun.text("out");
    }

    @Test
    public void resultCodesPickTheBranch() throws Exception {
        AppRun.start("rules");
        assertEquals("S", run(branched(action("setMainValue", "out", "main"), null)));
        assertEquals("E", run(branched(action("noSuchMethod", "out", "main"), null)));
        assertEquals("O", run(unless(branched(action("setMainValue", "out", "main"), "O"))));
        // a false condition without onElse runs neither the action nor a branch
        assertEquals("-", run(unless(branched(action("setMainValue", "out", "main"), null))));
    }
}
