/*
 * Robolectric tests of start-up: the splash screen refreshing its cached entrance image and
 * handing over to the main screen, the same handover offline, the main menu's search and profile
 * entries, and leaving the app with back. Each test seeds state through the app's object cache,
 * launches or opens an activity with the Device helpers, and uses until to wait for work that
 * finishes later.
 */
package aap.n1mobile.cn;

import static host.Device.follow;
import static host.Device.launch;
import static host.Device.open;
import static host.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import aap.n1mobile.cn.config.MyApp;
import aap.n1mobile.cn.model.EntranceImage;
import aap.n1mobile.cn.ui.main.EnterprisePublicNoFragment;
import aap.n1mobile.cn.ui.main.HomeFragment;
import aap.n1mobile.cn.ui.main.MainActivity;
import aap.n1mobile.cn.ui.main.SearchActivity;
import aap.n1mobile.cn.ui.user.LoginActivity;
import aap.n1mobile.cn.ui.user.ProfileCenterActivity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.security.Permission;

/** Jobs 1 and 2: start and splash, the main screen. */
public class AppStartTest extends AppTest {

    private static final String NEW_SPLASH = "http://cms.appserver.example:8082/uploads/start/1.png";

    /**
     * Writes an EntranceImage under the splash's cache key before launch. The splash then starts
     * from a known old URL, and a change in the cache shows that it fetched a new one.
     */
    private Activity splashWithCachedImage(String url) {
        EntranceImage cached = new EntranceImage();
        cached.setUrl(url);
        app.saveObject(cached, "ENTRANCE_IAMGE_TAG");
        return launch();
    }

    private static String splashUrl(MyApp app) {
        return ((EntranceImage) app.readObject("ENTRANCE_IAMGE_TAG")).getUrl();
    }

    @Test
    public void splashCachesTheNewImageThenOpensMainScreen() {
        assertSame(MyApp.getApp(), app);
        assertTrue(ImageLoader.getInstance().isInited());
        Activity splash = splashWithCachedImage("http://cms.appserver.example:8082/uploads/start/old.png");
        // Waits first for the cached URL to become NEW_SPLASH, then for the splash to start its
        // next activity.
        until(() -> NEW_SPLASH.equals(splashUrl(app)));
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = follow(splash);
        assertTrue(splash.isFinishing());
        ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
        // Thirteen channel pages. Indexes 0 and 11 are HomeFragment instances, and the last one,
        // index 12, is of a different fragment type.
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals("首页", pager.getAdapter().getPageTitle(0));
        assertEquals("企业公众号", pager.getAdapter().getPageTitle(12));
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof HomeFragment);
        assertTrue(pages.getItem(11) instanceof HomeFragment);
        assertTrue(pages.getItem(12) instanceof EnterprisePublicNoFragment);
    }

    @Test
    public void offlineSplashKeepsTheCachedImageAndStillOpensMainScreen() {
        // With no active network, the splash still moves on to MainActivity. The cached URL still
        // ends in old.png because no new image was saved.
        goOffline();
        Activity splash = splashWithCachedImage("http://cms.appserver.example:8082/uploads/start/old.png");
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splashUrl(app).endsWith("old.png"));
    }

    @Test
    public void menuOpensSearchAndProfileWhichAsksAGuestToLogIn() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_profile);
        ProfileCenterActivity profile = follow(main);
        // A guest has no saved user, so the profile screen finishes at once and starts
        // LoginActivity in its place.
        assertTrue(profile.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheAppFinishingEveryRecordedActivity() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = follow(main);
        SecurityManager before = System.getSecurityManager();
        // Swaps in a security manager that makes System.exit throw instead of ending the JVM.
        // checkPermission is left empty so that restoring the old manager in finally is still
        // allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            main.onBackPressed();
            // Reaching this line means back returned without calling System.exit.
            fail("the process should have ended");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Besides exiting with status 0, back must have finished every activity, including the
        // search screen opened on top of main.
        assertTrue(main.isFinishing());
        assertTrue(search.isFinishing());
    }
}
