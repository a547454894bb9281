/*
 * Shows the signed-in user's saved favourites in a pull-to-refresh list. initView first fills the
 * list from the on-device cache, then starts a pull-down refresh that clears the list and calls
 * getCollectionDataNetWork. That request asks the CMS API for favourite rows filtered by the
 * user's id. onSuccess parses them into ProfileCollection objects, appends them to the list handed
 * to the adapter, and saves the whole list back to the cache. onFinish then redraws the adapter,
 * closes the refresh header, stamps the update time and sets the has-more-data flag from the
 * shared result code.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.model.ProfileCollection;
import aap.n1mobile.cn.model.ProfileCollectionList;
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

public class ProfileCollectionActivity extends BaseActivity{
    private PullToRefreshListView mListView;
    private ProfileCollectionAdapter profileCollectionAdapter;
    /**
     * Starts empty so the adapter always gets a list, even when there is no cache; initView
     * replaces it when a cached copy exists.
     */
    private ProfileCollectionList profileCollectionList =  new ProfileCollectionList();  // 声明用户收藏对象
    /**
     * Replaced in initView by the stored user, whose uid builds the request filter.
     */
    private UserObject userObject = new UserObject();
    private boolean mIsStart = true;
    /**
     * Formats the last-updated label as two-digit month and day followed by 24-hour time.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initView();
    }
    /**
     * The cache must be read before the adapter is built, because the adapter receives the list
     * object when it is constructed.
     */
    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        // The cast assumes the object stored under USEROBJECT is a UserObject.
        userObject = (UserObject) myApp.readObject(Constant.USEROBJECT);
        // Without a cache entry the empty list from the field initializer is kept.
        if(myApp.isReadDataCache(Constant.USERCOLLECTION)){
            profileCollectionList = (ProfileCollectionList) myApp.readObject(Constant.USERCOLLECTION);
        }
        profileCollectionAdapter = new ProfileCollectionAdapter(activity, profileCollectionList.getProfileCollectionArrayList());
        mListView.getRefreshableView().setAdapter(profileCollectionAdapter);
        // Only pull-down refresh is used, so loading more by pulling up or by scrolling is turned
        // off.
        mListView.setPullLoadEnabled(false);
        mListView.setScrollLoadEnabled(false);
        // Starts a refresh from code, with a 500 argument, so fresh data loads as soon as the
        // screen opens.
        mListView.doPullRefreshing(true, 500);
        setLastUpdateTime();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mIsStart = true;
                if (NetworkUtils.isNetworkAvaliable(activity)) {
                    // Clears the list before fetching because onSuccess appends with addAll;
                    // without this, each refresh would show every favourite again.
                    profileCollectionList.getProfileCollectionArrayList().clear();
                    // Re-attaching the adapter makes the list view redraw from the now-empty list.
                    mListView.getRefreshableView().setAdapter(profileCollectionAdapter);
                    getCollectionDataNetWork();
                } else {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    // Closes the refresh header here because no request runs, so onFinish will not
                    // close it.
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

    //获取用户收藏列表
    private void getCollectionDataNetWork(){
        // Builds the filter sent as the js parameter; a uid of 42 gives {"where":"fa.userid=42"}.
        String requestJs = "{\"where\":\"fa.userid="+userObject.getUid()+"\"}";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object","no1_favoritelist");
        params.put("action","r");
        params.put("js",requestJs);
        client.get("http://backend.example:8082/api/cms/", params, new AsyncHttpResponseHandler(){
            // Outcome code shared by the callbacks. It starts at 100 and is reset to 100 when no
            // rows are added, holds the server's success value after a reply is parsed, and
            // becomes -1 on an empty body, a parse error or a request failure.
            int resultCode = 100;
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(!StringUtils.isEmpty(content)){
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Any success value other than 1 is kept as it is and skips parsing;
                        // onFinish then treats it like 100.
                        resultCode = jsonObject.getInt("success");
                        if(resultCode == 1){
                            String total = jsonObject.getString("total");
                            // Rows are only read when the server reports a positive total.
                            if(Integer.parseInt(total)>0){
                                JSONArray result = jsonObject.getJSONArray("result");
                                if(result.length()>0){
                                    ArrayList<ProfileCollection> tmpProfileCollection = new ArrayList<ProfileCollection>();
                                    // Each row must have id, artid, title and addtime; a missing
                                    // key throws JSONException, which drops the whole batch and
                                    // sets the code to -1.
                                    for(int i=0;i<result.length();i++){
                                        ProfileCollection profileCollection = new ProfileCollection();
                                        profileCollection.setId(result.getJSONObject(i).getString("id"));
                                        profileCollection.setArtid(result.getJSONObject(i).getString("artid"));
                                        profileCollection.setTitle(result.getJSONObject(i).getString("title"));
                                        profileCollection.setAddtime(result.getJSONObject(i).getString("addtime"));
                                        tmpProfileCollection.add(profileCollection);
                                    }
                                    if(tmpProfileCollection.size()>0){
                                        profileCollectionList.getProfileCollectionArrayList().addAll(tmpProfileCollection);
                                        // Writes the full list back to the cache, so the next
                                        // visit shows these favourites before the network reply
                                        // arrives.
                                        myApp.saveObject(profileCollectionList,Constant.USERCOLLECTION);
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
                //收藏适配器刷新
                profileCollectionAdapter.notifyDataSetChanged();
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
        // Uses the current clock, so the label shows when the refresh finished, or when the screen
        // opened if called from initView.
        String text = formatDateTime(System.currentTimeMillis());
        mListView.setLastUpdatedLabel(text);
    }
    private String formatDateTime(long time) {
        // A zero time gives an empty label instead of a formatted epoch date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // The action bar's up arrow just closes this screen; every other item goes to the base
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
