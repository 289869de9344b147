// Stand-in for the Coocaa (Skyworth) vendor SDK setup (com.interf.coocaa.CoocaaConfig): init is a no-op.
package com.interf.coocaa;

import android.content.Context;

public class CoocaaConfig {

	public static void init(Context context) {
	}
}
