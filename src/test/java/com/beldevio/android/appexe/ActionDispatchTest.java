package com.beldevio.android.appexe;

import static org.junit.Assert.assertEquals;

import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dispatch contract: result codes pick the branches; an action for a page not on screen waits for it. */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatchTest {

    /** An action {method, params{name, value}}. */
    private static NSDictionary action(String method, String name, String value) {
        NSDictionary params = new NSDictionary();
        params.put("name", name);
        params.put("value", value);
        NSDictionary action = new NSDictionary();
        action.put("method", method);
        action.put("params", params);
        return action;
    }

    /** The action with branches success, error and (when given) onElse, each setting label "out". */
    private static NSDictionary branched(NSDictionary action, String onElse) {
        NSDictionary branches = new NSDictionary();
        branches.put("success", new NSArray(action("setMainValue", "out", "S")));
        branches.put("error", new NSArray(action("setMainValue", "out", "E")));
        if (onElse != null)
            branches.put("onElse", new NSArray(action("setMainValue", "out", onElse)));
        action.put("actions", branches);
        return action;
    }

    /** A condition that fails: 1 equals 0. */
    private static NSDictionary unless(NSDictionary action) {
        NSDictionary test = new NSDictionary();
        test.put("ORGroupCase", new NSArray());
        test.put("target", "1");
        test.put("operator", "E");
        test.put("value", "0");
        NSDictionary group = new NSDictionary();
        group.put("cases", new NSArray(test));
        NSDictionary condition = new NSDictionary();
        condition.put("groupcases", new NSArray(group));
        ((NSDictionary) action.objectForKey("params")).put("condition", condition);
        return action;
    }

    private static String run(NSDictionary action) {
        new ActionHandler(new NSArray(action("setMainValue", "out", "-"), action)).executeAllActions();
        return AppRun.texts(MobUtils.findView("out", null)).get(0);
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

    @Test
    public void actionForAnotherPageWaitsForIt() throws Exception {
        AppRun.start("rules");
        NSDictionary queued = action("setMainValue", "dest", "queued");
        NSDictionary params = (NSDictionary) queued.objectForKey("params");
        params.put("targetPage", "page_2");
        assertEquals(2, ActionMgr.getActionMgr().actionWithMethod(new NSString("setMainValue"), params, null, queued, null));

        NSDictionary file = new NSDictionary();
        file.put("filename", "page_2");
        file.put("fileext", "plist");
        file.put("srcLocation", "bundle");
        NSDictionary show = new NSDictionary();
        show.put("file", file);
        show.put("transferData", false);
        NSDictionary open = new NSDictionary();
        open.put("method", "pageTransition");
        open.put("params", show);
        new ActionHandler(new NSArray(open)).executeAllActions();
        AppRun.idle(1500);
        assertEquals("queued", AppRun.texts(MobUtils.findView("dest", null)).get(0));
    }
}
