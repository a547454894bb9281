/*
 * Lists every comment the signed-in user has posted, in a pull-to-refresh list. On opening, the
 * cached comment list fills the adapter and a pull-down refresh starts. The refresh clears the
 * list and calls getCommentDataNetWork, which requests the user's comment rows from the CMS API.
 * onSuccess turns each row into a NewsComment, using the locally stored user name as the author,
 * appends the rows and re-caches the list. onFinish redraws the list, closes the refresh header,
 * stamps the time and sets has-more-data from the result code shared between the callbacks.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.model.NewsComment;
import aap.n1mobile.cn.model.NewsCommentList;
import aap.n1mobile.cn.model.UserObject;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshBase;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;
import aap.n1mobile.cn.util.NetworkUtils;
import aap.n1mobile.cn.util.StringUtils;

import android.os.Bundle;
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

public class ProfileCommentActivity extends BaseActivity {
    private PullToRefreshListView mListView;
    private CommentAdapter commentAdapter;
    /**
     * Starts empty so the adapter has a list even without a cache; initView swaps in the cached
     * copy when one exists.
     */
    private NewsCommentList newsCommentList = new NewsCommentList();  // 声明新闻评论对象
    /**
     * Replaced by the stored user; its uid filters the request and its name labels every parsed
     * comment.
     */
    private UserObject userObject = new UserObject();
    private boolean mIsStart = true;
    /**
     * Produces the last-updated label as two-digit month and day with 24-hour time.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initView();
    }
    /**
     * The cache is read before the adapter is constructed, because the adapter is given the list
     * object at construction.
     */
    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        // The cast assumes a UserObject is stored under USEROBJECT.
        userObject = (UserObject) myApp.readObject(Constant.USEROBJECT);
        // With no cached comments the empty list from the field initializer stays in place.
        if(myApp.isReadDataCache(Constant.USERCOMMENT)){
            newsCommentList = (NewsCommentList) myApp.readObject(Constant.USERCOMMENT);
        }
        commentAdapter = new CommentAdapter(activity,newsCommentList.getNewsCommentArrayList());
        mListView.getRefreshableView().setAdapter(commentAdapter);
        // Pull-up and scroll loading are both off; the list only refreshes by pulling down.
        mListView.setPullLoadEnabled(false);
        mListView.setScrollLoadEnabled(false);
        // Triggers a refresh from code, with a 500 argument, so the screen loads the latest
        // comments on entry.
        mListView.doPullRefreshing(true, 500);
        setLastUpdateTime();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mIsStart = true;
                if (NetworkUtils.isNetworkAvaliable(activity)) {
                    // Emptied first because onSuccess appends with addAll; skipping this would
                    // repeat every comment after each refresh.
                    newsCommentList.getNewsCommentArrayList().clear();
                    // Setting the adapter again forces the list view to redraw from the emptied
                    // list.
                    mListView.getRefreshableView().setAdapter(commentAdapter);
                    getCommentDataNetWork();
                } else {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    // No request is made here, so the refresh header must be closed directly
                    // rather than by onFinish.
                    mListView.onPullDownRefreshComplete();
                }
            }
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                //下提不需要
            }
        });
    }

    //获取用户所有评论列表
    private void getCommentDataNetWork(){
        // The filter has no table prefix; a uid of 42 gives {"where":"userid=42"}.
        String requestJs = "{\"where\":\"userid="+userObject.getUid()+"\"}";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object","no1_comment");
        params.put("action","r");
        params.put("js",requestJs);
        client.get("http://backend.example:8082/api/cms/", params, new AsyncHttpResponseHandler(){
            // Result code read by onFinish. It starts at 100 and returns to 100 when nothing is
            // added, takes the server's success value after parsing, and becomes -1 for an empty
            // body, a JSON error or a failed request.
            int resultCode = 100;
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(!StringUtils.isEmpty(content)){
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Values other than 1 skip parsing and are kept, so onFinish handles them
                        // the same as 100.
                        resultCode = jsonObject.getInt("success");
                        if(resultCode == 1){
                            String total = jsonObject.getString("total");
                            // Rows are parsed only when the reported total is above zero.
                            if(Integer.parseInt(total)>0){
                                JSONArray result = jsonObject.getJSONArray("result");
                                if(result.length()>0){
                                    ArrayList<NewsComment> tmpNewsComment = new ArrayList<NewsComment>();
                                    for(int i=0;i<result.length();i++){
                                        NewsComment newsComment = new NewsComment();
                                        newsComment.setId(result.getJSONObject(i).getString("id"));
                                        // The author name is taken from the local user rather than
                                        // the reply, since every row belongs to this user.
                                        newsComment.setName(userObject.getName());
                                        newsComment.setUserid(result.getJSONObject(i).getString("userid"));
                                        newsComment.setArtid(result.getJSONObject(i).getString("artid"));
                                        newsComment.setPostTime(result.getJSONObject(i).getString("postTime"));
                                        // Each row must contain id, userid, artid, postTime and
                                        // content; any missing key throws JSONException, the batch
                                        // is discarded and the code becomes -1.
                                        newsComment.setContent(result.getJSONObject(i).getString("content"));
                                        // Marks these entries as list items rather than detail
                                        // views.
                                        newsComment.setIsDetails(false);
                                        tmpNewsComment.add(newsComment);
                                    }
                                    if(tmpNewsComment.size()>0){
                                        newsCommentList.getNewsCommentArrayList().addAll(tmpNewsComment);
                                        // Saves the whole list under USERCOMMENT so the next visit
                                        // shows it before the network reply arrives.
                                        myApp.saveObject(newsCommentList,Constant.USERCOMMENT);
                                    }else{
                                        resultCode = 100;
                                    }
                                }else{
                                    resultCode = 100;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultCode = -1;
                    }
                }else{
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
                //评论适配器刷新
                commentAdapter.notifyDataSetChanged();
                mListView.onPullDownRefreshComplete();
                mListView.onPullUpRefreshComplete();
                setLastUpdateTime();
                if(resultCode == -1){
                    mListView.setHasMoreData(false);
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                }else{
                    if(resultCode == 1){
                        mListView.setHasMoreData(true);
                    }else{
                        mListView.setHasMoreData(false);
                    }
                }
            }
        });
    }
    // Set last update time string
    private void setLastUpdateTime() {
        // Takes the current time, so the label reflects when the refresh ended, or when the screen
        // opened if called from initView.
        String text = formatDateTime(System.currentTimeMillis());
        mListView.setLastUpdatedLabel(text);
    }
    private String formatDateTime(long time) {
        // A zero time returns an empty label instead of a formatted epoch date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // The action bar's up arrow closes this screen; other items fall through to the base
        // class.
        if(item.getItemId() == android.R.id.home){
            finish();
            flag =true;
        }else{
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
