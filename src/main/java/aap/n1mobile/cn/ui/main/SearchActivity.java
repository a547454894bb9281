/*
 * Searches articles by keyword and shows the results in a pull-to-refresh list, fetching 20 items
 * per page. Submitting a non-empty query stores the keyword and starts a pull-down refresh. The
 * pull-down listener clears the shared NewsList and requests page 1, while the pull-up listener
 * moves to the next page and appends to it. The HTTP callback parses the JSON reply into News
 * items added to the same list the adapter wraps. Its onFinish then redraws the list, stops both
 * refresh indicators and uses the result code to decide whether more pages may be loaded.
 */
package aap.n1mobile.cn.ui.main;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.model.News;
import aap.n1mobile.cn.model.NewsList;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshBase;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;
import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.NetworkUtils;
import aap.n1mobile.cn.util.StringUtils;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    private SearchView searchView;
    private PullToRefreshListView mListView;
    private NewsAdapter newsAdapter;
    /**
     * The adapter is built on this object's array list, so clearing or appending here is what
     * changes the rows shown.
     */
    private NewsList newsList = new NewsList();
    //判断是否第一次刷新
    private boolean mIsFirstRefrash = true;
    private boolean mIsStart = true;
    //每次请求的页数
    private int mCurIndex = 1;
    //每页请求的数据条数
    private int showPageNum = 20;
    /**
     * Formats the last-updated label as month-day plus 24-hour hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Sent as the keyword parameter; it stays empty until the first query is submitted.
     */
    private String searchKey="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initViews();

    }
    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);// 有自定义View
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setCustomView(R.layout.activity_search_actionbar);
        searchView=(SearchView)findViewById(R.id.editText);
        searchView.setQueryHint(Html.fromHtml("<font color = #80ffffff>搜索关键字</font>"));
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        // The listener uses mListView, which is assigned further down; this works because it only
        // runs when the user submits a query, after initViews has returned.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query only shows a toast and keeps the current results; true is
                // returned either way, marking the submit as handled by this listener.
                if(StringUtils.isEmpty(query)){
                    showButtomToast("关键字不能为空");
                }else{
                    searchKey=query;
                    // Resetting the flag and turning scroll-loading off keeps pages of the
                    // previous keyword from being requested while page 1 of the new one loads;
                    // onFinish turns scroll-loading back on.
                    mIsFirstRefrash=true;
                    mListView.setScrollLoadEnabled(false);
                    mListView.doPullRefreshing(true, 500);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        newsAdapter = new NewsAdapter(activity, newsList.getNewsArrayList());
        mListView.getRefreshableView().setAdapter(newsAdapter);
        // Pull-up and scroll-loading start disabled, so only a pull-down can request data until a
        // first request finishes.
        mListView.setPullLoadEnabled(false);
        mListView.setScrollLoadEnabled(false);
        setLastUpdateTime();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mIsStart = true;
                mCurIndex = 1;
                if (NetworkUtils.isNetworkAvaliable(activity)) {//如果有网络
                    // Old results are dropped before the request so page 1 replaces them rather
                    // than being appended; with no network the current rows stay and only the
                    // indicator is stopped.
                    newsList.getNewsArrayList().clear();
                    mListView.getRefreshableView().setAdapter(newsAdapter);
                    getNewsListDataNetWork(mCurIndex, showPageNum);
                } else {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    mListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mIsStart = false;
                // The page is advanced before the network check and rolled back when offline, so
                // page 2 becomes 3 and then returns to 2, and the next pull asks for page 3 again.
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
     * 加载数据
     */
    private void getNewsListDataNetWork(int mCurIndex, int showPageNum) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("page", "" + mCurIndex);
        params.put("pagesize", "" + showPageNum);
        params.put("object", "no1_articlesearch");
        params.put("action", "r");
        params.put("keyword",searchKey);
        asyncHttpClient.get("http://api.newsapp.example:8082/api/cms/", params,new AsyncHttpResponseHandler() {
            // A failed request sets -1 in onFailure, so onFinish ends paging with the error toast.
            int resultCode = 100; // 1 加载成功; -1加载失败, 100暂无数据
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e("搜索:"+content);
                // An empty body is treated like a failed request.
                if(!StringUtils.isEmpty(content)){
                    try {
                        JSONObject jsonObject=new JSONObject(content);
                        // Any success value other than 1, such as 0, stays in resultCode, skips
                        // parsing and reaches the silent no-more-data branch in onFinish.
                        resultCode=jsonObject.getInt("success");
                        if(resultCode==1){
                            String total=jsonObject.getString("total");
                            // When total is 0 or less, nothing is appended and resultCode becomes
                            // 100, which ends paging.
                            if(Integer.parseInt(total)>0){
                                JSONArray result=jsonObject.getJSONArray("result");
                                if(result.length()>0){
                                    // Items are collected first and appended in one step, so a
                                    // JSONException part-way through adds none of this page's
                                    // items.
                                    ArrayList<News> tmpNews = new ArrayList<News>();
                                    for(int i=0;i<result.length();i++){
                                        News newsItem = new News();
                                        newsItem.setNewsId(result.getJSONObject(i).getString("id"));
                                        newsItem.setTitle(result.getJSONObject(i).getString("title"));
                                        newsItem.setSummary(result.getJSONObject(i).getString("summary"));
                                        newsItem.setPostTime(result.getJSONObject(i).getString("postTime"));
                                        newsItem.setRecommend(result.getJSONObject(i).getString("recommend"));
                                        newsItem.setIsImg(result.getJSONObject(i).getString("isImg"));
                                        // The image path from the reply is prefixed with the API
                                        // host to form a full URL.
                                        newsItem.setImgName("http://api.newsapp.example:8082"+result.getJSONObject(i).getString("imgName"));
                                        newsItem.setIsRecommenedData(false);
                                        tmpNews.add(newsItem);
                                    }
                                    // On page 1 the list was already cleared in
                                    // onPullDownToRefresh, so these rows replace the old ones; on
                                    // later pages they follow them.
                                    newsList.getNewsArrayList().addAll(tmpNews);
                                }else{
                                    resultCode=100;
                                }
                            }else{
                                resultCode=100;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultCode=-1;
                    }
                }else{
                    resultCode=-1;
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
                // onFinish runs after either onSuccess or onFailure, and both indicators are
                // stopped because either kind of refresh may have started this request.
                newsAdapter.notifyDataSetChanged();
                mListView.onPullDownRefreshComplete();
                mListView.onPullUpRefreshComplete();
                // Scroll-loading is switched on after every finished request until one succeeds,
                // since only a result of 1 clears the flag.
                if (mIsFirstRefrash) {
                    mListView.setScrollLoadEnabled(true);
                }
                setLastUpdateTime();
                // -1 stops paging and shows the network error, and 1 keeps paging open. Any other
                // value, such as 100 from a total of "0", stops paging without a message.
                if (resultCode == -1) {
                    mListView.setHasMoreData(false);
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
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
     * 设置最后刷新时间
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 gives an empty label instead of a formatted one.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button just closes the search screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
