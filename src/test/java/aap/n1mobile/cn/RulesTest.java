/*
 * Checks StringUtils' emptiness, email and phone formats and md5. It then drives the province
 * screen's PullToRefreshListView through short, disabled, offline and online pulls.
 */
package aap.n1mobile.cn;

import static host.Device.open;
import static host.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;
import aap.n1mobile.cn.ui.user.ProvinceActivity;
import aap.n1mobile.cn.util.StringUtils;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

/** The rules the jobs rest on: the form checks' formats, md5, and the pull-to-refresh gestures. */
public class RulesTest extends AppTest {

    @Test
    public void formatsAndDigests() {
        assertTrue(StringUtils.isEmpty(null));
        // Whitespace alone counts as empty, like null.
        assertTrue(StringUtils.isEmpty(" "));
        assertFalse(StringUtils.isEmpty("a"));
        assertTrue(StringUtils.isEmail("li.si+news@example.com.cn"));
        assertFalse(StringUtils.isEmail("lisi@example"));
        assertFalse(StringUtils.isEmail("lisi.example.com"));
        assertTrue(StringUtils.isPhoneNumber("13800138000"));
        assertTrue(StringUtils.isPhoneNumber("19912345678"));
        // Eleven digits starting with 1 are not enough: a second digit of 2 is refused, while 3
        // and 9 pass, and ten or twelve digits fail.
        assertFalse(StringUtils.isPhoneNumber("12800138000"));
        assertFalse(StringUtils.isPhoneNumber("1380013800"));
        assertFalse(StringUtils.isPhoneNumber("138001380001"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtils.md5("123456"));
        // Only the length is checked for a non-ASCII input: 32 hex digits, as for any md5.
        assertEquals(32, StringUtils.md5("密码").length());
        // The time changes with each call, so only its form, 17 digits, is checked.
        assertTrue(StringUtils.getCurrentTime().matches("\\d{17}"));
    }

    @Test
    public void onlyAPullPastTheHeaderRefreshesOnlyWhenEnabledAndAnOfflineOneEnds() {
        ProvinceActivity provinces = open(new Intent(app, ProvinceActivity.class));
        PullToRefreshListView view = (PullToRefreshListView) provinces.findViewById(R.id.mListView);
        until(() -> view.getRefreshableView().getAdapter().getCount() == 3 && !view.isPullRefreshing());
        TextView hint = (TextView) view.findViewById(R.id.loadingHint);

        // A pull of 40 stays short of the header, so no refresh starts and the hint keeps its pull
        // prompt.
        drag(view, 40);
        assertFalse(view.isPullRefreshing());
        assertEquals("下拉刷新", hint.getText().toString());

        view.setPullRefreshEnabled(false);
        drag(view, 400);
        assertFalse(view.isPullRefreshing());

        goOffline();
        // Offline, a forced refresh fails, and it must then end, resetting both the state and the
        // hint.
        view.doPullRefreshing(true, 0);
        untilToast("网络异常，请检查网络");
        assertFalse(view.isPullRefreshing());
        assertEquals("下拉刷新", hint.getText().toString());

        goOnline();
        // Removing the adapter means the wait below passes only once the refresh has set a new
        // one.
        view.getRefreshableView().setAdapter(null);
        view.setPullRefreshEnabled(true);
        drag(view, 400);
        until(() -> view.getRefreshableView().getAdapter() != null && !view.isPullRefreshing());
        assertEquals(3, view.getRefreshableView().getAdapter().getCount());
    }
}
