package aap.n1mobile.cn;

import static host.Device.elapse;
import static host.Device.follow;
import static host.Device.launch;
import static host.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aap.n1mobile.cn.config.MyApp;
import aap.n1mobile.cn.ui.main.MainActivity;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void splashOpensMainScreenWithItsChannels() {
        assertSame(RuntimeEnvironment.getApplication(), MyApp.getApp());
        Activity splash = launch();
        until(() -> MyApp.getApp().isReadDataCache("ENTRANCE_IAMGE_TAG"));
        elapse(3100);
        MainActivity main = follow(splash);
        assertTrue(splash.isFinishing());
        ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals("首页", pager.getAdapter().getPageTitle(0));
        assertEquals("企业公众号", pager.getAdapter().getPageTitle(12));
    }
}
