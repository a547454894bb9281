package aap.n1mobile.cn.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/**
 * The application's own HTTP client, made once at start-up with a cookie store that survives
 * restarts.
 */
public class MyAsyncHttpClient {

	private static AsyncHttpClient client;

	public static void init(Context context) {
		client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(context));
	}
}
