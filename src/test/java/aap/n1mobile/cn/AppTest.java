/*
 * Common base for the Robolectric job tests. Before each test it starts the Backend and takes the
 * MyApp instance. It also offers the helpers the subclasses share: seeding a logged-in user,
 * switching the network off and on, driving a pull gesture, waiting for toasts, and reaching list
 * rows.
 */
package aap.n1mobile.cn;

import static host.Device.until;
import static org.robolectric.Shadows.shadowOf;

import aap.n1mobile.cn.config.MyApp;
import aap.n1mobile.cn.model.UserObject;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the app from its manifest, the stand-in back end freshly seeded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MyApp app;

    /**
     * Runs before every test in each subclass, so each test starts against a freshly started
     * Backend.
     */
    @Before
    public void startBackend() throws Exception {
        Backend.start();
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    /** Logs zhangsan (id 1, seed data) in, as LoginActivity leaves him. */
    protected UserObject loginSeedUser() {
        UserObject user = new UserObject();
        user.setUid("1");
        user.setName("zhangsan");
        user.setNickname("小张");
        user.setTel("13800138000");
        user.setEmail("zhangsan@example.com");
        user.setCompany("示例科技有限公司");
        user.setProvinceId("1");
        user.setCityId("102");
        // Stored under USEROBJECT, the key these tests use for the current user. Screens opened
        // afterwards then act as logged in without going through the login screen.
        app.saveObject(user, "USEROBJECT");
        return user;
    }

    private NetworkInfo online;

    protected void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so goOnline can put it back. Calling goOnline without an
        // earlier goOffline would set it to null.
        online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected void goOnline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
    }

    /** A finger pulls view down by distance pixels from its top and lets go. */
    protected static void drag(PullToRefreshListView view, int distance) {
        long now = SystemClock.uptimeMillis();
        // Goes down at y 50, makes a short first move of 20 pixels, then moves to 50 + distance
        // and releases there. For example, a distance of 400 ends the drag at y 450.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 70, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 50 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
    }

    /** Taps view and waits for the toast it leads to. */
    protected static void tap(View view, String toast) {
        // Cleared first so that a toast left over from earlier steps cannot satisfy the wait.
        ShadowToast.reset();
        view.performClick();
        untilToast(toast);
    }

    protected static void untilToast(String text) {
        try {
            until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Rethrows with the toast actually seen, since the plain timeout error does not say
            // what was shown.
            throw new AssertionError("expected toast " + text + ", last was " + ShadowToast.getTextOfLatestToast());
        }
    }

    protected static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.mListView)).getRefreshableView();
    }

    protected static ListView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    /** The row views the list shows now, laid out. */
    protected static View row(ListView list, int position) {
        // Builds a fresh row view through the adapter with no recycled view, instead of reading a
        // child the list has already laid out.
        return list.getAdapter().getView(position, null, list);
    }
}
