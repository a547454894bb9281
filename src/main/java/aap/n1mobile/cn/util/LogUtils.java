package aap.n1mobile.cn.util;

import android.util.Log;

/**
 * The app's one logging call, under a single tag.
 */
public class LogUtils {

	private static final String TAG = "newsapp";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
