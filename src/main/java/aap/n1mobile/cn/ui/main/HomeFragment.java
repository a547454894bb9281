/*
 * Shows one tab of news. The tab's position argument picks a category, and cached news is loaded
 * first; the first tab (position 0) also gets an auto-scrolling banner. Both are then refreshed
 * from the server with loopj's AsyncHttpClient. The pull-to-refresh listener drives paging: a
 * pull-down resets to page 1 and clears the shared list, while a pull-up moves to the next page.
 * Each response handler appends what it parsed, writes the whole list back to the cache and, in
 * onFinish, ends the refresh and decides whether more pages exist. The banner keeps its data in
 * hotNews, which the pager adapter reads live. onCreate must run before onCreateView, because the
 * cache keys and the request filter are built there.
 */
package aap.n1mobile.cn.ui.main;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.config.InterfaceUrl;
import aap.n1mobile.cn.config.MyApp;
import aap.n1mobile.cn.model.HotNews;
import aap.n1mobile.cn.model.HotNewsList;
import aap.n1mobile.cn.model.News;
import aap.n1mobile.cn.model.NewsList;
import aap.n1mobile.cn.ui.base.BaseFragment;
import aap.n1mobile.cn.ui.common.WebActivity;
import aap.n1mobile.cn.ui.myselfview.loop.AutoScrollLoopViewPager;
import aap.n1mobile.cn.ui.myselfview.loop.IndicatorView;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshBase;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;
import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.NetworkUtils;
import aap.n1mobile.cn.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the tab index and onCreate reads it back.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Tab index from the arguments; it indexes both TITLES and JSKEY, so only 0 to 12 are valid,
     * and only 0 shows the banner.
     */
    private int position;

    /**
     * Localized tab title, used as the cache key for this tab's news list.
     */
    private String titleName;
    private String[] TITLES;

    /**
     * Filter sent as the "js" parameter of every news request; it is fixed per tab in onCreate.
     */
    private String newsRequestJs;
    /**
     * Cache key for the banner, formed by appending "head" to the tab title so it cannot clash
     * with the news key.
     */
    private String headName;

    /**
     * Holds the banner items shown by mAdPagerAdapter; getCount and the click handler read its
     * list at call time, so replacing the list changes what the pager shows.
     */
    private HotNewsList hotNews = new HotNewsList();
    /**
     * Set once the pager adapter has been bound, so initHeadView binds it and starts auto scroll
     * only once per view.
     */
    private boolean bannerIsInit = false;
    /**
     * Its ArrayList is the same object the NewsAdapter displays, which is why refreshes clear and
     * append to it instead of replacing it.
     */
    private NewsList newsList = new NewsList();

    private PullToRefreshListView mListView;
    private View bannerLayout;
    private AutoScrollLoopViewPager banner;
    private IndicatorView bannerIndicator;
    private TextView bannerTitle;

    private NewsAdapter newsAdapter;

    private boolean mIsStart = true;
    // 第一次刷新
    private boolean mIsFirstRefrash = true;
    /**
     * True from the start to the end of a banner request; a pull-down skips a new banner request
     * while it is set.
     */
    private boolean mIsRefreshing = false;
    /**
     * Page number sent to the server, starting at 1; a pull-down resets it and a pull-up
     * increments it.
     */
    private int mCurIndex = 1;
    private int showPageNum = 20;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    // 对应前台title的array顺序去改为js值吧
    private final int[] JSKEY = {10, 2, 3, 4, 11, 5, 6, 7, 8, 9, 12, 13, 10};

    public static HomeFragment newInstance(int position) {
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.position = getArguments().getInt(ARG_POSITION);

        TITLES = new String[]{
                getString(R.string.home),
                getString(R.string.original),
                getString(R.string.list),
                getString(R.string.research),
                getString(R.string.zongcai_huikeshi),
                getString(R.string.capital),
                getString(R.string.industry),
                getString(R.string.company),
                getString(R.string.project),
                getString(R.string.activity),
                getString(R.string.shangqing),
                getString(R.string.liepin),
                getString(R.string.enterprise_public_no)
        };


        titleName = TITLES[getArguments().getInt(ARG_POSITION)];

        // For position 1, JSKEY gives 2, so the filter becomes {"catPath":"'0,1,2'"}. Positions 0
        // and 12 both map to 10 and send the same filter.
        newsRequestJs = "{\"catPath\":\"'0,1," + JSKEY[getArguments().getInt(ARG_POSITION)] + "'\"}";
        headName = titleName + "head";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.mListView);
        initViews();
        return rootView;
    }

    private void initViews() {

        // 读取本地轮播图数据
        if (MyApp.getApp().isReadDataCache(headName)) {
            // Cached banner data, if present, replaces the empty default so the header can show
            // images before the network answers.
            hotNews = (HotNewsList) MyApp.getApp().readObject(headName);
        }

        // 轮播图布局
        if (position == 0) {
            bannerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_head, null);
            banner = (AutoScrollLoopViewPager) bannerLayout.findViewById(R.id.bannerViewPager);
            bannerIndicator = (IndicatorView) bannerLayout.findViewById(R.id.indicatorView);
            bannerTitle = (TextView) bannerLayout.findViewById(R.id.bannerTitle);
            // The banner is added as a list header, so it scrolls away with the news items.
            mListView.getRefreshableView().addHeaderView(bannerLayout);
            // 先初始化头部布局 再去请求轮播图网络数据
            initHeadView(hotNews.getHotNewsArrayList());
            getBannerDataNetwork();
        }

        // 读取本地新闻数据
        if (MyApp.getApp().isReadDataCache(titleName)) {
            // Must run before the adapter is created below, since the adapter keeps a reference to
            // this list.
            newsList = (NewsList) MyApp.getApp().readObject(titleName);
        }

        newsAdapter = new NewsAdapter(getActivity(), newsList.getNewsArrayList());
        mListView.getRefreshableView().setAdapter(newsAdapter);

        // Paging stays off until the first news request finishes; its onFinish then turns scroll
        // loading on.
        mListView.setPullLoadEnabled(false);
        mListView.setScrollLoadEnabled(false);

        mListView.doPullRefreshing(true, 500);

        setLastUpdateTime();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down always starts again from page 1.
                mIsStart = true;
                mCurIndex = 1;

                if (NetworkUtils.isNetworkAvaliable(activity)) {

                    // Clearing the shared list, rather than creating a new one, keeps the adapter
                    // pointing at the data that will be refilled. When there is no network the
                    // list is left untouched.
                    newsList.getNewsArrayList().clear();
                    mListView.getRefreshableView().setAdapter(newsAdapter);

                    // 轮播图请求未在进行且为首页时，才去获取轮播图数据
                    if (!mIsRefreshing && position == 0) {
                        // 刷新banner界面
                        initHeadView(hotNews.getHotNewsArrayList());
                        getBannerDataNetwork();
                    }
                    // 获取新闻列表
                    getNewsListDataNetWork(mCurIndex, showPageNum);
                } else {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    // Without a network no request runs, so the refresh state has to be ended
                    // here, or the header would keep spinning.
                    mListView.onPullDownRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mIsStart = false;
                // Moves to the next page before the request. If there is no network, the else
                // branch steps back so the same page is asked for next time.
                mCurIndex++;

                if (NetworkUtils.isNetworkAvaliable(activity)) {
                    getNewsListDataNetWork(mCurIndex, showPageNum);
                } else {
                    mCurIndex--;
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    mListView.onPullUpRefreshComplete();
                }
            }
        });

    }

    /**
     * The parameters shadow the fields of the same name, so the page that is sent is the value
     * passed in. The response is appended to newsList in either case; only a pull-down clears the
     * list first.
     */
    private void getNewsListDataNetWork(int mCurIndex, int showPageNum) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // 第几页
        params.put("page", mCurIndex + "");
        // 一页显示的数量
        params.put("pagesize", showPageNum + "");
        params.put("object", "no1_articlelist");
        params.put("action", "r");
        params.put("js", newsRequestJs);

        asyncHttpClient.get(InterfaceUrl.MAIN_NEWS_URL, params, new AsyncHttpResponseHandler() {

            // Outcome code read by onFinish: it starts at 100, the server's "success" value
            // replaces it, 100 also means an empty page, and -1 means a failed, empty or
            // unparsable response.
            int resultCode = 100;
            // Stays 0 when the key is missing, because the read below swallows any exception, and
            // then no recommended items are parsed.
            int result_art_recommend_num = 0;

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                LogUtils.e(titleName + "的数据===>" + content);
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");
                        if (resultCode == 1) {

                            // Recommended items are added first and the regular "result" items
                            // after them, so recommended articles appear at the top of each page's
                            // batch.
                            ArrayList<News> tmpNews = new ArrayList<>();

                            // 推荐文章列表 result_art_recommend
                            // result_art_recommend_num (推荐的文章个数) > 0 才是有推荐的文章
                            try {
                                result_art_recommend_num = jsonObject.getInt("result_art_recommend_num");

                            } catch (Exception e) {
                            }
                            if (result_art_recommend_num > 0) {
                                JSONArray result_art_recommend = jsonObject.getJSONArray("result_art_recommend");
                                for (int i = 0; i < result_art_recommend.length(); i++) {

                                    News newsItem = new News();
                                    newsItem.setNewsId(result_art_recommend.getJSONObject(i).getString("id"));
                                    newsItem.setTitle(result_art_recommend.getJSONObject(i).getString("title"));

                                    newsItem.setSummary(result_art_recommend.getJSONObject(i).getString("summary"));
                                    newsItem.setPostTime(result_art_recommend.getJSONObject(i).getString("postTime"));
                                    newsItem.setRecommend(result_art_recommend.getJSONObject(i).getString("recommend"));
                                    newsItem.setIsImg(result_art_recommend.getJSONObject(i).getString("isImg"));
                                    // Image names come back relative, so InterfaceUrl.BASE is
                                    // prepended to form a loadable address.
                                    newsItem.setImgName(InterfaceUrl.BASE + result_art_recommend.getJSONObject(i).getString("imgName"));

                                    // 基本属性都一样，只是多了一个标记，区分是否是推荐的文章的标记
                                    newsItem.setIsRecommenedData(true);

                                    tmpNews.add(newsItem);
                                }
                            }

                            // 正常获取的数据列表
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {

                                News newsItem = new News();
                                newsItem.setNewsId(result.getJSONObject(i).getString("id"));
                                newsItem.setTitle(result.getJSONObject(i).getString("title"));

                                newsItem.setSummary(result.getJSONObject(i).getString("summary"));
                                newsItem.setPostTime(result.getJSONObject(i).getString("postTime"));
                                newsItem.setRecommend(result.getJSONObject(i).getString("recommend"));
                                newsItem.setIsImg(result.getJSONObject(i).getString("isImg"));
                                newsItem.setImgName(InterfaceUrl.BASE + result.getJSONObject(i).getString("imgName"));
                                newsItem.setIsRecommenedData(false);

                                tmpNews.add(newsItem);
                            }

                            if (tmpNews.size() > 0) {
                                // The list accumulates across pages, so each successful page saves
                                // the full list under the tab title. For example, after pages 1
                                // and 2 of 20 items each, the cache holds 40.
                                newsList.getNewsArrayList().addAll(tmpNews);
                                myApp.saveObject(newsList, titleName);
                            } else {
                                // The server reported success but sent no items, so the code
                                // becomes 100 and onFinish stops further paging without showing an
                                // error.
                                resultCode = 100;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error is handled like a network failure: onFinish disables more
                        // data and shows the network toast.
                        resultCode = -1;
                    }
                } else {
                    resultCode = -1;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                resultCode = -1;
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Runs on success and on failure, so the list redraws after a clear even when the
                // reload failed.
                newsAdapter.notifyDataSetChanged();

                // Both completion calls are made because the same handler serves pull-down and
                // pull-up requests.
                mListView.onPullDownRefreshComplete();
                mListView.onPullUpRefreshComplete();
                // Scroll loading is re-enabled after every request until one succeeds, since only
                // resultCode 1 clears the first-refresh flag.
                if (mIsFirstRefrash) {
                    mListView.setScrollLoadEnabled(true);
                }

                setLastUpdateTime();

                // -1 shows the network toast; 1 allows further pages; any other code, such as 100
                // for an empty page or a non-1 server value, quietly marks the end of data.
                if (resultCode == -1) {
                    mListView.setHasMoreData(false);
                    showButtomToast(activity.getString(R.string.pull_to_refresh_network_error));
                } else if (resultCode == 1) {
                    mListView.setHasMoreData(true);
                    mIsFirstRefrash = false;
                } else {
                    mListView.setHasMoreData(false);
                }

            }
        });


    }

    /**
     * Only called for position 0, which is the only tab that creates the banner views this handler
     * updates.
     */
    private void getBannerDataNetwork() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_ad");
        params.put("action", "r");
        // Asks the server only for ads marked recommend=1.
        params.put("js", "{\"where\":\"recommend=1\"}");

        asyncHttpClient.get(InterfaceUrl.BASE_URL, params, new AsyncHttpResponseHandler() {

            // 1 after a parsed success, 100 when "total" is positive but "result" is empty, -1 on
            // an empty or unparsable response. onFinish refreshes the header only on 1.
            int resultCode = 100;

            @Override
            public void onStart() {
                super.onStart();

                // 在网络请求前 将mIsRefeshing 设为true，代表不能重刷，要等刷完才可以刷；
                mIsRefreshing = true;
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e("轮播图:" + content);

                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");
                        if (resultCode == 1) {

                            String total = jsonObject.getString("total");

                            // "total" arrives as a string and is converted here; a total of 0
                            // leaves resultCode at 1 and hotNews unchanged.
                            if (Integer.parseInt(total) > 0) {

                                JSONArray result = jsonObject.getJSONArray("result");
                                if (result.length() > 0) {

                                    ArrayList<HotNews> tmpHotNews = new ArrayList<>();

                                    for (int i = 0; i < result.length(); i++) {

                                        HotNews hotNewsItem = new HotNews();
                                        hotNewsItem.setNewsId(result.getJSONObject(i).getString("id"));
                                        hotNewsItem.setTitle(result.getJSONObject(i).getString("title"));

                                        hotNewsItem.setUrl(result.getJSONObject(i).getString("url"));
                                        hotNewsItem.setImgName(InterfaceUrl.BASE + result.getJSONObject(i).getString("imgName"));
                                        hotNewsItem.setRecommend(result.getJSONObject(i).getString("recommend"));
                                        hotNewsItem.setPos(result.getJSONObject(i).getString("pos"));

                                        // An item whose pos is "8" is saved separately under
                                        // Constant.DETAIL_AD and kept out of the banner. If every
                                        // item has that pos, tmpHotNews stays empty and the old
                                        // banner stays.
                                        if (result.getJSONObject(i).getString("pos").equals("8")) {
                                            myApp.saveObject(hotNewsItem, Constant.DETAIL_AD);
                                        } else {
                                            tmpHotNews.add(hotNewsItem);
                                        }

                                    }

                                    if (tmpHotNews.size() > 0) {

                                        // Replaces the list that the pager adapter reads and
                                        // caches it. An empty batch never reaches here, so a
                                        // cached banner is never wiped.
                                        hotNews.setHotNewsArrayList(tmpHotNews);
                                        myApp.saveObject(hotNews, headName);
                                    }

                                } else {
                                    resultCode = 100;
                                }

                            }

                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        resultCode = -1;
                    }
                } else {
                    resultCode = -1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // 刷完后 又得让IsRefeshing=false 让下一次可以刷
                mIsRefreshing = false;

                // initHeadView binds the pager if the cache was empty at startup. The indicator is
                // then resized to the new count, keeping the pager's current item selected.
                if (resultCode == 1 && hotNews.getHotNewsArrayList().size() > 0) {
                    initHeadView(hotNews.getHotNewsArrayList());
                    mAdPagerAdapter.notifyDataSetChanged();
                    bannerIndicator.setCount(hotNews.getHotNewsArrayList().size(), banner.getCurrentItem());
                }

            }
        });
    }

    /**
     * Each page is a full-size ImageView built on demand from hotNews. getCount reads the live
     * list size, so notifyDataSetChanged after a new banner list changes the page count.
     */
    private PagerAdapter mAdPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return hotNews.getHotNewsArrayList().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setTag(position);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);


            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A url containing "://" is opened as a web page. Any other value is treated
                    // as an article id and passed as "newsId" to NewsDetailActivity.
                    if (hotNews.getHotNewsArrayList().get(position).getUrl().contains("://")) {
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("url",
                                hotNews.getHotNewsArrayList().get(position).getUrl());
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.app_activity_in_from_right,
                                R.anim.app_activity_out_to_left);
                    } else {
                        Intent intent = new Intent(activity, NewsDetailActivity.class);
                        intent.putExtra("newsId", hotNews.getHotNewsArrayList().get(position).getUrl());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.app_activity_in_from_right,
                                R.anim.app_activity_out_to_left);
                    }

                }
            });

            // The image is requested from the address built in getBannerDataNetwork, which is
            // InterfaceUrl.BASE plus the image name.
            getImageLoad().loadImage(imageView,
                    hotNews.getHotNewsArrayList().get(position).getImgName());

            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the ImageView itself as the key, so removing it from the
            // container undoes what instantiateItem added.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    };

    /**
     * Stamps the pull header with the current time; it runs at setup and after every news request.
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mListView.setLastUpdatedLabel(text);
    }

    /**
     * A time of 0 returns an empty label; any other time is formatted as month-day hour:minute.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    // 初始化头部布局
    private void initHeadView(final ArrayList<HotNews> banners) {

        // Both conditions are needed. With an empty list there is no title to show, and a repeated
        // call after a banner refresh must not set the adapter or start auto scroll again.
        if (!banners.isEmpty() && !bannerIsInit) {

            bannerIsInit = true;

            banner.setAdapter(mAdPagerAdapter);
            // 开始自动切换视图
            banner.startAutoScroll();

            int bannerStartPos = 0;
            // The indicator starts at page 0, matching the title set just below.
            bannerIndicator.setCount(banners.size(), bannerStartPos);
            if (banners.size() > 0) {
                bannerTitle.setText(banners.get(bannerStartPos).getTitle());
            }

            // 设置轮播监听
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // 此处position，是当前滑到的item的position
                    HotNews bannerData = hotNews.getHotNewsArrayList().get(position);
                    // 获取到position，根据position去从对应的地方取值设置给banner_title
                    bannerTitle.setText(bannerData.getTitle());
                    // 设置指标所指定的item
                    bannerIndicator.setSelect(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

}
