/*
 * Shows one news article and its comments: the article id arrives as the "newsId" intent extra,
 * the article detail is fetched and drawn into a header view (title, source, date, summary, HTML
 * body in a WebView, related-article list, ad image), and the comments fill a pull-to-refresh list
 * below it, page by page. onCreate runs initView (cached user, optional favorite-state query, list
 * and header setup, detail request) and then setListener; onStart rereads the cached user and
 * starts a refresh that loads comment page 1. Every server call is a GET to a JSON endpoint with
 * "object", "action" and a hand-built "js" parameter, and each response handler keeps a resultCode
 * (100 no outcome, -1 failure, 1 success, else a server error) that its onFinish turns into UI.
 * Posting a comment and adding a favorite need a non-empty uid; otherwise the login screen opens.
 * Images in the article body become tappable through injected script that calls
 * JavascriptInterface.openImage, which opens NetImageActivity.
 */
package aap.n1mobile.cn.ui.main;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.config.InterfaceUrl;
import aap.n1mobile.cn.model.HotNews;
import aap.n1mobile.cn.model.NewsComment;
import aap.n1mobile.cn.model.NewsCommentList;
import aap.n1mobile.cn.model.Relink;
import aap.n1mobile.cn.model.UserObject;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.ui.common.NetImageActivity;
import aap.n1mobile.cn.ui.common.WebActivity;
import aap.n1mobile.cn.ui.myselfview.MyListView;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshBase;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;
import aap.n1mobile.cn.ui.user.CommentAdapter;
import aap.n1mobile.cn.ui.user.LoginActivity;
import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.NetworkUtils;
import aap.n1mobile.cn.util.StringUtils;
import aap.n1mobile.cn.util.URLDrawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article detail screen; it needs a "newsId" string extra, and it reads BaseActivity members such
 * as activity, myApp, showProgressBar and showButtomToast.
 */
public class NewsDetailActivity extends BaseActivity {
    /**
     * Found in the activity layout; its header is detailLayout and its rows are comments.
     */
    private PullToRefreshListView mListView;
    // 文章id
    private String newsId = "";
    /**
     * Its inner list is the same instance handed to commentAdapter, so a page fetch only appends
     * to it and then notifies the adapter; a pull-down clears it first.
     */
    private NewsCommentList newsCommentList = new NewsCommentList();
    private boolean mIsStart = true;
    // 当前页
    private int mCurIndex = 1;
    // 每次加载20条评论
    private int showPageNum = 20;

    /**
     * Pattern gives month and day, then 24-hour time; used only for the list's last-updated label.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    // 广告数据
    private HotNews adData = new HotNews();
    // 相关新闻数量
    private int num_relink = 0;
    // 相关新闻列表
    private List<Relink> relinks = new ArrayList<Relink>();

    /**
     * Reread from the app cache in initView and in every onStart, so a login finished in
     * LoginActivity counts once this screen is visible again; a non-empty uid is the logged-in
     * test used throughout.
     */
    private UserObject userObject = new UserObject();

    private CommentAdapter commentAdapter;
    /**
     * Bound to relinks, which getNewsDetailsData fills; setDetailsView notifies it once the detail
     * has loaded.
     */
    private RelinkNewsAdapter relinkNewsAdapter;

    /**
     * Filled only by getNewsDetailsData, and only when the response's total is above zero;
     * otherwise they stay null when setDetailsView reads them.
     */
    private String title;
    private String summary;
    private String postTime;
    private String contentString;
    private String author;
    private String comeFrom;
    private String keyword;

    /**
     * These views come from the inflated header layout, not from the activity layout, and are
     * assigned in initDetailsView.
     */
    private TextView titleTv;
    private TextView comeFromTv;
    private TextView postTimeTv;
    private TextView summaryTv;
    private TextView contentTv;
    /**
     * Hidden unconditionally in setDetailsView.
     */
    private ImageView mImgName;
    private WebView mWebView;

    /**
     * Header added above the comment rows; it holds every article view plus the ad and
     * related-article list.
     */
    private View detailLayout;
    private View adLayout;
    private ImageView mAdImage;

    private MyListView relinkListView;
    private TextView relinkNews;

    /**
     * Acts as the send button; afterTextChanged makes it clickable only while commentEt holds
     * text.
     */
    private TextView sendText;
    private EditText commentEt;

    /**
     * False until getCollectionState or collection gets success code 1; the favorite menu item
     * sends a request only while this is false.
     */
    private Boolean isCollection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView assigns commentEt and sendText, which setListener needs to
        // attach listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        initView();
        setListener();
    }

    private void setListener() {
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Green and clickable when text is present, grey and not clickable when empty;
                // clearing the field after a post lands in the else branch.
                if (s.length() > 0) {
                    sendText.setBackgroundResource(R.drawable.edit_send_green);
                    sendText.setClickable(true);
                    sendText.setTextColor(Color.parseColor("#ffffffff"));
                } else {
                    sendText.setBackgroundResource(R.drawable.text_view_border);
                    sendText.setClickable(false);
                    sendText.setTextColor(Color.parseColor("#ff888888"));
                }
            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a uid the comment is sent; without one LoginActivity opens with isBack set
                // to true.
                if (userObject != null && !StringUtils.isEmpty(userObject.getUid())) {
                    startCommentNews(userObject.getUid());
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isBack", true);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.app_activity_in_from_right,
                            R.anim.app_activity_out_to_left);
                }
            }
        });
        // setOnClickListener makes a view clickable, so this resets it until the user types
        // something.
        sendText.setClickable(false);
    }

    /**
     * 发表评论
     */
    private void startCommentNews(String uid) {
        // Inserts a comment row for the current user and article, then reloads the comment list on
        // success.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_comment");
        params.put("action", "i");
        // uid and newsId are spliced in unquoted as JSON numbers, while the text goes through
        // JSONObject.quote, which escapes and wraps it; uid 12, article 345 and the text say "hi"
        // give {"userid":12,"artid":345,"content":"say \"hi\""}.
        params.put("js", "{\"userid\":" + uid + ",\"artid\":" + newsId + ",\"content\":" +
                JSONObject.quote(commentEt.getText().toString()) + "}");
        asyncHttpClient.get(InterfaceUrl.BASE_URL, params, new AsyncHttpResponseHandler() {
            // 100 means no outcome yet, -1 network or parse failure, 1 success, and any other
            // server code means msg holds the server's error text.
            int resultCode = 100;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, getString(R.string.now_publish_comment));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e("发布评论===>" + content);
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // The "error" field is read only for non-1 codes; if it is missing,
                        // getString throws and the outcome becomes -1.
                        resultCode = jsonObject.getInt("success");
                        if (resultCode != 1) {
                            msg = jsonObject.getString("error");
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
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                resultCode = -1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                if (resultCode == -1) {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else if (resultCode == 1) {
                    showButtomToast(getString(R.string.publish_success));
                    // Starts the same refresh onStart uses, so page 1 is fetched again and the new
                    // comment appears.
                    mListView.doPullRefreshing(true, 500);
                    // Clearing the field fires afterTextChanged, which greys out and disables the
                    // send button again.
                    commentEt.setText("");
                } else {
                    showButtomToast(msg);
                }
            }
        });
    }

    private void initView() {
        // Stays null if the caller omitted the extra; it is concatenated into every request built
        // below.
        newsId = getIntent().getStringExtra("newsId");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Without a cached user, userObject stays the empty one created at field init, so every
        // uid check fails.
        if (myApp.isReadDataCache(Constant.USEROBJECT)) {
            userObject = (UserObject) myApp.readObject(Constant.USEROBJECT);
        }
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        commentEt = (EditText) findViewById(R.id.commentEt);
        sendText = (TextView) findViewById(R.id.sendText);

        // The favorite state is queried only for a logged-in user; otherwise isCollection keeps
        // its false default.
        if (userObject != null && !StringUtils.isEmpty(userObject.getUid())) {
            getCollectionState();
        }
        // Needs mListView from the lines above, because initDetailsView adds the header to it.
        initListView();
    }

    /**
     * 获取收藏状态
     */
    private void getCollectionState() {
        // Reads any favorite row matching this user and article; success code 1 is taken to mean
        // the article is already favorited.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_favorite");
        params.put("action", "r");
        // Builds a where clause inside the JSON string, e.g. uid 12 and article 345 give
        // {"where":"userid=12 and artid=345"}.
        params.put("js", "{\"where\":\"userid=" + userObject.getUid() + " and artid=" + newsId + "\"}");
        asyncHttpClient.get(InterfaceUrl.BASE_URL, params, new AsyncHttpResponseHandler() {
            int resultCode = 100;
            String msg = "";

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e("获取收藏状态===>" + content);
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");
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
                // There is no onFailure override here, so a failed request leaves resultCode at
                // 100 and lands in the false branch, as does any parse error.
                if (resultCode == 1) {
                    isCollection = true;
                } else {
                    isCollection = false;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and returns at once; the other items fall through to the
        // super call at the end.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.action_share:
                    doShare();
                    break;
                case R.id.action_collection:
                    if (userObject != null && !StringUtils.isEmpty(userObject.getUid())) {
                        // Once favorited, the item only shows a toast; this screen sends no
                        // request to remove a favorite.
                        if (!isCollection) {
                            collection();
                        } else {
                            showButtomToast("已收藏");
                        }
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("isBack", true);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.app_activity_in_from_right,
                                R.anim.app_activity_out_to_left);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void doShare() {
        // Shares plain text made of the loaded title and a page link built from newsId, through
        // the system chooser titled with this activity's title.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, title + ":http://app.newsapp.example/" + newsId + "_showm.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

    /**
     * 收藏
     */
    private void collection() {
        // Inserts a favorite row for this user and article; the outcome decides isCollection and
        // the toast.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_favorite");
        params.put("action", "i");
        params.put("js", "{\"userid\":" + userObject.getUid() + ",\"artid\":" + newsId + "}");
        asyncHttpClient.get(InterfaceUrl.BASE_URL, params, new AsyncHttpResponseHandler() {
            int resultCode = 100;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, "正在收藏");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e("收藏状态===>" + content);
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");
                        // optString returns an empty string when "error" is absent, so unlike the
                        // comment post, a missing error field does not turn the outcome into -1.
                        msg = jsonObject.optString("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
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
                showProgressBar(false);
                // Only code 1 marks the article favorited; any other code clears the flag, and a
                // server error code shows msg, which may be empty.
                if (resultCode == 1) {
                    isCollection = true;
                    showButtomToast("收藏成功");
                } else if (resultCode == -1) {
                    isCollection = false;
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else {
                    isCollection = false;
                    showButtomToast(msg);
                }
            }
        });
    }

    private void initListView() {
        // Without a cached ad, adData stays an empty HotNews, and setDetailsView hides the ad
        // image if loading it throws.
        if (myApp.isReadDataCache(Constant.DETAIL_AD)) {
            adData = (HotNews) myApp.readObject(Constant.DETAIL_AD);
        }
        // Must run before setAdapter below: the header is added inside it, and on releases before
        // API 19 ListView rejects addHeaderView once an adapter is set.
        initDetailsView();
        // 加载新闻详情
        getNewsDetailsData();

        // The adapter wraps the same list newsCommentList exposes, so the page loads only append
        // and notify.
        commentAdapter = new CommentAdapter(activity, newsCommentList.getNewsCommentArrayList());
        mListView.getRefreshableView().setAdapter(commentAdapter);
        mListView.setPullLoadEnabled(false);
        mListView.setScrollLoadEnabled(true);
        setLastUpdateTime();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts at page 1: the list is emptied and the adapter reattached
                // before the fetch, so old rows don't mix with the new first page.
                mIsStart = true;
                mCurIndex = 1;
                if (NetworkUtils.isNetworkAvaliable(activity)) {
                    newsCommentList.getNewsCommentArrayList().clear();
                    mListView.getRefreshableView().setAdapter(commentAdapter);
                    getCommentListDataNetWork(mCurIndex, showPageNum);
                } else {
                    // Offline, the refresh indicator is closed right away and the cleared list is
                    // left untouched.
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    mListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsStart = false;
                // The page number advances before the request; offline, the next line reverts it
                // so the following attempt asks for the same page, e.g. 2 goes to 3 and back to 2.
                ++mCurIndex;
                if (NetworkUtils.isNetworkAvaliable(activity)) {
                    getCommentListDataNetWork(mCurIndex, showPageNum);
                } else {
                    --mCurIndex;
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    mListView.onPullUpRefreshComplete();
                }
            }
        });
    }

    private void getNewsDetailsData() {
        // Fetches the article body and related links from NEWS_DETAIL_URL; unlike the other
        // requests, the id is sent as a quoted JSON string.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_articledetail");
        params.put("action", "r");
        params.put("js", "{\"id\":\"" + newsId + "\"}");
        LogUtils.e("js:{\"id\":\"" + newsId + "\"}");
        asyncHttpClient.get(InterfaceUrl.NEWS_DETAIL_URL, params, new AsyncHttpResponseHandler() {
            int resultCode = 100;
            String error = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, getString(R.string.get_news_detail));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e("新闻详情的数据===>" + content);
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");
                        if (resultCode == 1) {
                            // total decides whether a "result" object is present; with total 0 the
                            // text fields stay null, yet success still leads to setDetailsView.
                            String total = jsonObject.getString("total");
                            if (Integer.parseInt(total) > 0) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                title = result.getString("title");
                                summary = result.getString("summary");
                                postTime = result.getString("postTime");
                                author = result.getString("author");
                                comeFrom = result.getString("comeFrom");
                                contentString = result.getString("content");
                                keyword = result.getString("keyword");
                            }
                            // Read from the top level even when total is 0; if the key is missing,
                            // getInt throws and the outcome becomes -1, which closes the screen.
                            num_relink = jsonObject.getInt("num_relink");
                            if (num_relink > 0) {
                                JSONArray result_relink = jsonObject.getJSONArray("result_relink");
                                // Appends to relinks, the list relinkNewsAdapter already shows;
                                // the adapter is notified later in setDetailsView on the UI path.
                                for (int i = 0; i < result_relink.length(); i++) {
                                    Relink relink = new Relink();
                                    relink.setId(result_relink.getJSONObject(i).getString("id"));
                                    relink.setTitle(result_relink.getJSONObject(i).getString("title"));
                                    relinks.add(relink);
                                }
                            }
                        } else {
                            error = jsonObject.getString("error");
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
                showProgressBar(false);
                if (resultCode == -1) {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    finish();
                } else if (resultCode == 1) {
                    setDetailsView();
                } else {
                    if (StringUtils.isEmpty(error)) {
                        showButtomToast("数据获取失败");
                        finish();
                    } else {
                        showButtomToast(error);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Runs only after a successful detail load, and uses the header views from initDetailsView and
     * the fields parsed in onSuccess.
     */
    private void setDetailsView() {
        titleTv.setText(title);
        // An empty source falls back to a fixed label; otherwise the source is prefixed with the
        // same label text.
        if (StringUtils.isEmpty(comeFrom)) {
            comeFromTv.setText("来源:示例新闻");
        } else {
            comeFromTv.setText("来源:" + comeFrom);
        }

        postTimeTv.setText("日期:  " + postTime);
        // An empty summary hides its view instead of leaving a blank line.
        if (!StringUtils.isEmpty(summary)) {
            summaryTv.setText(summary);
        } else {
            summaryTv.setVisibility(View.GONE);
        }
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // TEXT_AUTOSIZING exists from API 19; older releases get NORMAL layout.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // The body is wrapped by getHtmlData so images scale to the screen width; onPageFinished
        // then adds the image tap handlers.
        mWebView.loadData(getHtmlData(contentString), "text/html; charset=utf-8", "utf-8");
        mImgName.setVisibility(View.GONE);
        // num_relink comes from the response, so the section header is shown only when the server
        // reports related articles.
        if (num_relink > 0) {
            relinkNewsAdapter.notifyDataSetChanged();
            relinkNews.setVisibility(View.VISIBLE);
        } else {
            relinkNews.setVisibility(View.GONE);
        }
        // Any exception while loading the ad, for example from an empty adData, hides the image
        // instead of breaking the header.
        try {
            imagefromNetwork(mAdImage, adData.getImgName());
            // Minimum height is 120 multiplied by BaseActivity's screenRate for this activity.
            mAdImage.setMinimumHeight((int) (120 * screenRate(activity)));
            mAdImage.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            mAdImage.setVisibility(View.GONE);
        }
        mAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A url containing "://" is opened in WebActivity; any other value is taken as an
                // article id and opens another instance of this screen.
                if (adData.getUrl().contains("://")) {// 外部链接
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", adData.getUrl());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.app_activity_in_from_right,
                            R.anim.app_activity_out_to_left);
                } else {// 新闻
                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("newsId", adData.getUrl());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.app_activity_in_from_right,
                            R.anim.app_activity_out_to_left);
                }
            }
        });
    }

    /**
     * Wraps body HTML in a page with a device-width, non-zoomable viewport and CSS that caps image
     * width at 100%, e.g. "<p>x</p>" becomes "<html><head>…</head><body><p>x</p></body></html>".
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, "
                + "initial-scale=1.0, user-scalable=no\"> " + "<style>img{max-width: 100%; width:auto; height:auto;}"
                + "</style>" + "</head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    /**
     * Fetches one page of comments for this article; the parameters shadow the fields of the same
     * names, and the caller passes the current page and the page size of 20.
     */
    private void getCommentListDataNetWork(int mCurIndex, int showPageNum) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("page", "" + mCurIndex);
        params.put("pagesize", "" + showPageNum);
        params.put("object", "no1_articlecomment");
        params.put("action", "r");
        params.put("js", "{\"where\":\"ct.artid=" + newsId + "\"}");
        asyncHttpClient.get(InterfaceUrl.BASE_URL, params, new AsyncHttpResponseHandler() {
            int resultCode = 100;

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e("新闻评论的数据===>" + content);
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");
                        if (resultCode == 1) {
                            String total = jsonObject.getString("total");
                            // A zero total or an empty array sets the code to 100, which onFinish
                            // reads as no more data without a toast.
                            if (Integer.parseInt(total) > 0) {
                                JSONArray result = jsonObject.getJSONArray("result");
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        NewsComment newsComment = new NewsComment();
                                        newsComment.setId(result.getJSONObject(i).getString("id"));
                                        newsComment.setUserid(result.getJSONObject(i).getString("userid"));
                                        newsComment.setName(result.getJSONObject(i).getString("name"));
                                        newsComment.setPostTime(result.getJSONObject(i).getString("postTime"));
                                        newsComment.setContent(result.getJSONObject(i).getString("content"));
                                        newsComment.setArtid(newsId);
                                        // Copies newsId into each comment and marks it for detail
                                        // display before appending it to the shared list.
                                        newsComment.setIsDetails(true);
                                        newsCommentList.getNewsCommentArrayList().add(newsComment);
                                    }
                                } else {
                                    resultCode = 100;
                                }
                            } else {
                                resultCode = 100;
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
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                resultCode = -1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both refresh states are completed because this one handler serves both pull-down
                // and scroll-up loads.
                commentAdapter.notifyDataSetChanged();
                mListView.onPullDownRefreshComplete();
                mListView.onPullUpRefreshComplete();
                setLastUpdateTime();
                // The pull-down gesture is turned off after every load; reloads come from the
                // doPullRefreshing calls in onStart and after a comment posts.
                mListView.setPullRefreshEnabled(false);
                // A full or partial page keeps loading enabled, so paging stops at the first empty
                // page, e.g. 25 comments give pages of 20 and 5, and then page 3 returns nothing,
                // so the code is 100 and there is no more data; a server code other than 1 also
                // stops paging, but without a toast.
                if (resultCode == -1) {
                    mListView.setHasMoreData(false);
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else if (resultCode == 1) {
                    mListView.setHasMoreData(true);
                } else {
                    mListView.setHasMoreData(false);
                }
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void initDetailsView() {
        // Inflated without a parent; it becomes a list header at addHeaderView below, so mListView
        // must already be assigned.
        detailLayout = LayoutInflater.from(activity).inflate(R.layout.activity_news_detail_header, null);
        mWebView = (WebView) detailLayout.findViewById(R.id.mWebView);
        mAdImage = (ImageView) detailLayout.findViewById(R.id.mAdImage);
        titleTv = (TextView) detailLayout.findViewById(R.id.newsTitle);
        comeFromTv = (TextView) detailLayout.findViewById(R.id.comeFrom);
        postTimeTv = (TextView) detailLayout.findViewById(R.id.postTime);
        summaryTv = (TextView) detailLayout.findViewById(R.id.summary);
        contentTv = (TextView) detailLayout.findViewById(R.id.content);
        mImgName = (ImageView) detailLayout.findViewById(R.id.imgName);
        relinkNews = (TextView) detailLayout.findViewById(R.id.relinkNews);
        relinkListView = (MyListView) detailLayout.findViewById(R.id.relinkListView);
        relinkNewsAdapter = new RelinkNewsAdapter(activity, relinks);
        relinkListView.setAdapter(relinkNewsAdapter);
        mListView.getRefreshableView().addHeaderView(detailLayout);
        // Lets the header take focus in touch mode.
        detailLayout.setFocusableInTouchMode(true);

        WebSettings settings = mWebView.getSettings();
        // Needed for the script addImageClickListner injects into the loaded page.
        settings.setJavaScriptEnabled(true);

        // Wide viewport plus overview mode make the page honor the viewport meta tag that
        // getHtmlData adds.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Before API 17 script could reach every public method of the object, not only openImage
        if (Build.VERSION.SDK_INT >= 17) {
            // Exposed to page script as window.imagelistner; on older releases the name is not
            // registered, so the injected tap handlers have nothing to call.
            mWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        }
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Hooks page loading so the image tap handlers are added once the article HTML has rendered.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the default decision, so the WebView itself handles link navigation.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again at page start and finish, before the script is
            // injected.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // 页面加载完成后为图片添加点击监听
            addImageClickListner();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * Runs a javascript: URL in the current page; it covers only the img elements present when
     * called, which is why it runs from onPageFinished.
     */
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是发送数据
        mWebView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "    objs[i].onclick=function()  " + "      {  "
                + "          window.imagelistner.openImage(this.src);  "
                // 通过js代码找到标签为img的代码块，设置点击的监听方法与本地的openImage方法进行连接
                + "      }  " + "  }" + "})()");

    }

    /**
     * Html.ImageGetter that returns an empty URLDrawable at once and fills it in when ImageLoader
     * delivers the bitmap.
     */
    public class URLImageParser implements Html.ImageGetter {
        TextView mTextView;

        public URLImageParser(TextView textView) {
            this.mTextView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            final URLDrawable urlDrawable = new URLDrawable();
            // get the actual source
            ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    urlDrawable.bitmap = loadedImage;
                    // The bounds take the bitmap's pixel size; without them the drawable would
                    // keep its initial bounds.
                    urlDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                    mTextView.invalidate();
                    // Setting the same text again makes the TextView lay out its image spans with
                    // the new bounds.
                    mTextView.setText(mTextView.getText());
                }
            });// end async loader

            return urlDrawable;
        }
    }

    /**
     * Bridge object for page script; its name matches the annotation, which is why openImage's
     * annotation is written with the full package name.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            // Here the context is the activity itself, passed from initDetailsView.
            this.context = context;
        }

        // 点击图片回调方法
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            // Receives the tapped image's src from page script and opens NetImageActivity with it
            // as the "imageUrl" extra.
            System.out.println(img);
            Intent intent = new Intent();
            intent.putExtra("imageUrl", img);
            intent.setClass(context, NetImageActivity.class);
            context.startActivity(intent);
            System.out.println(img);
        }
    }

    private void setLastUpdateTime() {
        // Labels the list with the current time formatted by mDateFormat; called at setup and
        // after every comment load.
        String text = formatDateTime(System.currentTimeMillis());
        mListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time yields an empty label rather than a formatted date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    @Override
    protected void onStart() {
        // Each time the screen becomes visible, including the first launch and returning from
        // login or an image view, the cached user is reread and a refresh reloads comment page 1.
        super.onStart();
        if (myApp.isReadDataCache(Constant.USEROBJECT)) {
            userObject = (UserObject) myApp.readObject(Constant.USEROBJECT);
        }
        mListView.doPullRefreshing(true, 500);
    }
}
