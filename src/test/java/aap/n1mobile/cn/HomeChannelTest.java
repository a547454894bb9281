/*
 * Tests of the channel lists on MainActivity. They cover the home channel showing cached news and
 * then paging through the server's news, another channel's own list and offline refresh, a request
 * failing after its screen is gone, and the home banner with its cache, saved detail advert, timed
 * turning and page clicks. They also cover pull-down refresh. openHome opens the main screen and
 * keeps the first fragment's view in home, which text and list read, and elapse moves the clock on
 * for timers and delayed answers.
 */
package aap.n1mobile.cn;

import static host.Device.elapse;
import static host.Device.open;
import static host.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aap.n1mobile.cn.model.HotNews;
import aap.n1mobile.cn.model.HotNewsList;
import aap.n1mobile.cn.model.News;
import aap.n1mobile.cn.model.NewsList;
import aap.n1mobile.cn.ui.common.WebActivity;
import aap.n1mobile.cn.ui.main.MainActivity;
import aap.n1mobile.cn.ui.main.NewsDetailActivity;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3, 4 and 25: a channel's news list, the home banner, pull-to-refresh. */
public class HomeChannelTest extends AppTest {

    private MainActivity main;
    private View home;

    private ListView openHome() {
        main = open(new Intent(app, MainActivity.class));
        // The first fragment is the home channel; its view holds both the pull-to-refresh list and
        // the banner.
        home = main.getSupportFragmentManager().getFragments().get(0).getView();
        return list(home);
    }

    private static ListAdapter news(ListView list) {
        // Unwraps the adapter ListView builds around its footer, so counts and items are news rows
        // only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private Intent click(View view) {
        view.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String footerHint(ListView list) {
        // When the list is scrolled to its end, the last child is the load-more footer. The method
        // returns null if there is no child or no hint view.
        View footer = list.getChildAt(list.getChildCount() - 1);
        TextView hint = footer == null ? null : (TextView) footer.findViewById(R.id.loadingHint);
        return hint == null ? null : hint.getText().toString();
    }

    @Test
    public void channelShowsCacheThenPagesThroughTheServersNews() {
        NewsList cached = new NewsList();
        News old = new News();
        old.setTitle("缓存新闻");
        cached.getNewsArrayList().add(old);
        // The home channel's list is cached under its page title, so this entry is shown before
        // the network answers.
        app.saveObject(cached, "首页");

        ListView list = openHome();
        assertEquals("缓存新闻", ((News) news(list).getItem(0)).getTitle());
        // The first page replaces the cache. It has 21 rows, the first marked as recommended and
        // the second not, and the cache then holds the same 21.
        until(() -> news(list).getCount() == 21);
        assertEquals("人工智能走进新闻编辑部", ((News) news(list).getItem(0)).getTitle());
        assertEquals(View.VISIBLE, news(list).getView(0, null, list).findViewById(R.id.newsRecommend).getVisibility());
        assertEquals(View.GONE, news(list).getView(1, null, list).findViewById(R.id.newsRecommend).getVisibility());
        assertEquals(21, ((NewsList) app.readObject("首页")).getNewsArrayList().size());

        // Selecting the last news row brings the footer into view, and onScroll then starts the
        // next page: 21 plus 3 gives 24.
        list.setSelection(list.getCount() - 2); // the last row; the footer follows it
        until(() -> news(list).getCount() == 24);
        // A second scroll to the end finds no more data, so the footer hint changes while the
        // count stays at 24.
        list.setSelection(list.getCount() - 2);
        until(() -> "没有更多数据了".equals(footerHint(list)));
        assertEquals(24, ((NewsList) app.readObject("首页")).getNewsArrayList().size());
        // Counts the image loader's worker threads by name and bounds them by twice the library's
        // default pool size after two pages of rows.
        long loaders = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().matches("uil-pool-\\d+-thread-\\d+")).count();
        assertTrue(loaders + " image loader threads", loaders <= 2 * ImageLoaderConfiguration.Builder.DEFAULT_THREAD_POOL_SIZE);

        Intent detail = click(news(list).getView(0, null, list));
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("newsId"));
    }

    @Test
    public void otherChannelsAskForTheirOwnCategoryAndOfflineRefreshSaysSo() {
        main = open(new Intent(app, MainActivity.class));
        // The second fragment is another channel, and its first item is that channel's own news.
        ListView original = list(main.getSupportFragmentManager().getFragments().get(1).getView());
        until(() -> original.getAdapter() != null && original.getAdapter().getCount() > 0);
        assertEquals("原创：一家小工厂的转型", ((News) original.getAdapter().getItem(0)).getTitle());

        goOffline();
        ((PullToRefreshListView) main.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.mListView)).doPullRefreshing(true, 0);
        untilToast("网络异常，请检查网络");
    }

    @Test
    public void aChannelLeftWhileItsRequestFailsSaysSoWithoutACrash() {
        // setup brings the screen to resumed. Backend.delay is set above the 500 passed to elapse,
        // so the failing answer arrives after the screen is destroyed and must still give the
        // toast without a crash.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        Backend.down = true;
        Backend.delay = 1000;
        elapse(500); // the first refresh starts
        screen.pause().stop().destroy();
        untilToast("网络异常，请检查网络");
    }

    @Test
    public void aBannerThatFailedAtFirstShowsAfterTheNextRefresh() {
        // With the backend down, the first refresh fails. The test then waits for the private
        // mIsRefreshing flag to clear, so the second refresh does not overlap the first.
        Backend.down = true;
        openHome();
        untilToast("网络异常，请检查网络");
        Object fragment = main.getSupportFragmentManager().getFragments().get(0);
        until(() -> !(Boolean) ReflectionHelpers.getField(fragment, "mIsRefreshing"));
        Backend.down = false;
        ((PullToRefreshListView) home.findViewById(R.id.mListView)).doPullRefreshing(true, 0);
        until(() -> "年度科技大会".equals(text(R.id.bannerTitle)));
        // After the second refresh the banner holds both pages from the server.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.bannerViewPager)).getAdapter().getCount());
    }

    @Test
    public void bannerSavesTheDetailAdAndLoopsThroughTheOthers() {
        ListView list = openHome();
        until(() -> news(list).getCount() == 21 && text(R.id.bannerTitle).length() > 0);
        // The banner feed's item with pos 8 is kept under DETAIL_AD for the article screen, while
        // the banner shows two pages.
        assertEquals("8", ((HotNews) app.readObject("DETAIL_AD")).getPos());
        ViewPager banner = (ViewPager) home.findViewById(R.id.bannerViewPager);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals("年度科技大会", text(R.id.bannerTitle));

        // After 3000 of elapsed time the banner moves on one page, updating the title and the
        // indicator's selected field. After another 3000 it wraps from page 1 back to page 0.
        elapse(3000);
        assertEquals(1, banner.getCurrentItem());
        assertEquals("专题：人工智能", text(R.id.bannerTitle));
        assertEquals(1, (int) ReflectionHelpers.getField(home.findViewById(R.id.indicatorView), "selected"));
        // Page 1 opens NewsDetailActivity for article 1, while page 0 opens WebActivity with its
        // URL.
        Intent detail = click(page(banner, 1));
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("newsId"));

        elapse(3000);
        assertEquals(0, banner.getCurrentItem());
        assertEquals("年度科技大会", text(R.id.bannerTitle));
        Intent web = click(page(banner, 0));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.newsapp.example/conference", web.getStringExtra("url"));
    }

    @Test
    public void aBannerCachedShorterThanTheServersTurnsThroughEveryNewPage() {
        HotNews old = new HotNews();
        old.setTitle("缓存的轮播");
        old.setImgName("http://back.newsapp.example:8082/uploads/old.png");
        HotNewsList cached = new HotNewsList();
        cached.getHotNewsArrayList().add(old);
        app.saveObject(cached, "首页head");

        openHome();
        // The single cached page shows first. Once the server's two pages arrive, the indicator's
        // count must follow them to 2.
        assertEquals("缓存的轮播", text(R.id.bannerTitle));
        ViewPager banner = (ViewPager) home.findViewById(R.id.bannerViewPager);
        until(() -> banner.getAdapter().getCount() == 2);
        View indicator = home.findViewById(R.id.indicatorView);
        assertEquals(2, (int) ReflectionHelpers.getField(indicator, "count"));
        String[] titles = {"年度科技大会", "专题：人工智能"};
        // Goes to page 1 first, because the banner starts on page 0 and each check should follow a
        // real change of page.
        for (int page : new int[] {1, 0}) {
            banner.setCurrentItem(page);
            assertEquals(titles[page], text(R.id.bannerTitle));
            assertEquals(page, (int) ReflectionHelpers.getField(indicator, "selected"));
        }
    }

    /**
     * Finds the banner child whose tag equals the position, since ViewPager children need not be
     * in page order.
     */
    private static View page(ViewPager banner, int position) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(banner.getChildAt(i).getTag())) {
                return banner.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void pullingDownRefreshesAndTheLabelShowsTheLastUpdate() {
        ListView list = openHome();
        until(() -> news(list).getCount() == 21);
        // Loads the second page first, so the refresh below must drop the list back to the first
        // page's 21 rows.
        list.setSelection(list.getCount() - 2); // the last row; the footer follows it
        until(() -> news(list).getCount() == 24);
        list.setSelection(0);
        // Returns to the top and lets time pass, so the list is at its top edge before the drag.
        elapse(100);

        PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.mListView);
        // A 400 pixel drag is enough for refreshing to have started by the time the finger lifts.
        drag(pull, 400);
        assertTrue(pull.isPullRefreshing());
        until(() -> !pull.isPullRefreshing());
        assertEquals(21, news(list).getCount());
        TextView label = (TextView) pull.findViewById(R.id.loadingTime);
        // After the refresh, the label shows the update time as month-day hour:minute.
        assertTrue(label.getText().toString().matches("最后更新时间：\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
}
