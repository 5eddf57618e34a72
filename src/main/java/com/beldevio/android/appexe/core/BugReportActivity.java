/*
 * Displays a crash report: the app's version name followed by the stack trace passed in the intent
 * extra named by STACKTRACE, both in a single TextView.
 */
package com.beldevio.android.appexe.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BugReportActivity extends Activity {

	private LinearLayout linear;
	public static final String STACKTRACE="androidruntime.stacktrace";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        linear = new LinearLayout(this);
        String trace = getIntent().getStringExtra(STACKTRACE);
        TextView view = new TextView(this);
        view.append(getVersionName());
        view.append(trace);
        linear.addView(view);
        setContentView(linear);
    }

	/**
	 * Returns an empty string if the package lookup fails for any reason, so the report still
	 * shows the trace.
	 */
	private String getVersionName() {
		String ret="";
		try {
			ret=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			
		}
		return ret;
	}

}
