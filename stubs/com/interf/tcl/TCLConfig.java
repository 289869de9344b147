// Stand-in for the TCL vendor SDK setup (com.interf.tcl.TCLConfig): no app id, so the app never initialises it.
package com.interf.tcl;

import android.content.Context;

public class TCLConfig {

	private static final TCLConfig INSTANCE = new TCLConfig();

	public static String getAPPID(Context context) {
		return "";
	}

	public static void init(Context context) {
	}

	public static boolean isInitSuccess() {
		return false;
	}

	public static TCLConfig getInstance() {
		return INSTANCE;
	}

	public void unbindService() {
	}
}
