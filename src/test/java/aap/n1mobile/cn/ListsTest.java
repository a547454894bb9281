/*
 * Checks two paged lists against the local backend: the enterprise public-account page of the main
 * pager and the search screen. Each test waits for a first page of 20 rows. It then calls
 * scrollToTheEndOffline, which reaches the end once offline, expecting a single network-error
 * toast, and again online, after which the next page is added. Counts and items go through rows(),
 * so header and footer views are never counted.
 */
package aap.n1mobile.cn;

import static host.Device.elapse;
import static host.Device.follow;
import static host.Device.open;
import static host.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import aap.n1mobile.cn.model.News;
import aap.n1mobile.cn.model.PublicNoList;
import aap.n1mobile.cn.ui.common.NetImageActivity;
import aap.n1mobile.cn.ui.main.EnterprisePublicNoFragment;
import aap.n1mobile.cn.ui.main.MainActivity;
import aap.n1mobile.cn.ui.main.SearchActivity;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5 and 12: the enterprise public accounts, search. */
public class ListsTest extends AppTest {

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once it has header or footer views,
     * and that wrapper's count includes them; unwrapping gives the app's own adapter, so a first
     * page reads as 20.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void publicAccountsAreListedCachedAndOpenTheirLogo() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(12);
        // The fragment is found by its type, not by pager position; if there is none, page stays
        // null and the next line fails the test.
        Fragment page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            page = fragment instanceof EnterprisePublicNoFragment ? fragment : page;
        }
        ListView list = list(page.getView());
        until(() -> rows(list).getCount() == 20);
        // getView without a convertView builds a detached row that carries the click listener the
        // adapter sets.
        View row = rows(list).getView(0, null, list);
        assertEquals("企业名称:示例科技有限公司", text(row, R.id.companyName));
        assertEquals("公众号:demo_tech", text(row, R.id.publicNo));
        assertEquals("领域:科技", text(row, R.id.typeName));
        // The first page is also cached under this key.
        assertEquals(20, ((PublicNoList) app.readObject("企业公众号")).getPublicNoArrayList().size());
        scrollToTheEndOffline(list);
        // The second page adds three accounts: 20 + 3.
        until(() -> rows(list).getCount() == 23);

        row.findViewById(R.id.publicNoLayout).performClick();
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(NetImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://cms.appserver.example:8082/uploads/publicno/1.png", image.getStringExtra("imageUrl"));
    }

    /** Scrolls to the end offline, then back up and to the end again online. */
    private void scrollToTheEndOffline(ListView list) {
        goOffline();
        // Cleared so that the count of one below covers only this offline scroll.
        ShadowToast.reset();
        list.setSelection(list.getCount() - 2); // the last row; the footer follows it
        untilToast("网络异常，请检查网络");
        // Three seconds later there is still only one toast, so the failed load reports once
        // rather than repeatedly.
        elapse(3000);
        assertEquals(1, ShadowToast.shownToastCount());
        goOnline();
        // Going back to the top and then to the end again gives the list a new arrival at the end,
        // which the callers need in order to load the next page now that it is online.
        list.setSelection(0);
        elapse(100);
        list.setSelection(list.getCount() - 2);
    }

    @Test
    public void searchListsMatchesPagedAndRefusesAnEmptyKeyword() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = follow(main);
        SearchView field = (SearchView) search.findViewById(R.id.editText);
        ListView list = list(search);

        // Passing true submits the query, so the app's own submit listener runs the search.
        field.setQuery("快讯", true);
        until(() -> rows(list).getCount() == 20);
        scrollToTheEndOffline(list);
        until(() -> rows(list).getCount() == 22);

        field.setQuery("新能源", true);
        until(() -> rows(list).getCount() == 1);
        assertEquals("新能源车销量再创新高", ((News) rows(list).getItem(0)).getTitle());

        // the support SearchView hands no empty query on; the app's own listener refuses one
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(field, "mOnQueryChangeListener");
        listener.onQueryTextSubmit("");
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        // The single hit of the previous search stays, so a refused keyword neither clears nor
        // reloads the list.
        assertEquals(1, rows(list).getCount());

        goOffline();
        field.setQuery("快讯", true);
        untilToast("网络异常，请检查网络");
        // A failed search must also end the refreshing state.
        assertFalse(((PullToRefreshListView) search.findViewById(R.id.mListView)).isPullRefreshing());
        goOnline();
        // The backend now answers 503 to every request, and the app reports it with the same toast
        // as for no network.
        Backend.down = true;
        field.setQuery("快讯", true);
        untilToast("网络异常，请检查网络");
    }

    @Test
    public void searchWithNoMatchSaysThereIsNoMoreData() {
        SearchActivity search = open(new Intent(app, SearchActivity.class));
        ((SearchView) search.findViewById(R.id.editText)).setQuery("没有这条新闻", true);
        ListView list = list(search);
        until(() -> list.getChildCount() > 0 && "没有更多数据了".equals(text(list.getChildAt(0), R.id.loadingHint)));
        assertEquals(0, rows(list).getCount());
        // The backend answers an empty page with success 0 and an error text; the app takes that
        // as the end of the data and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
