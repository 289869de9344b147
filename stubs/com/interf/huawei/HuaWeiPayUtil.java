// Stand-in for the Huawei vendor pay SDK wrapper (com.interf.huawei.HuaWeiPayUtil): nothing is ever paid through it.
package com.interf.huawei;

import android.content.Context;

public class HuaWeiPayUtil {

	public static void init(Context context) {
	}
}
