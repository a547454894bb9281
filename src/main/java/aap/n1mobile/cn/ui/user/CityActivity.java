/*
 * Shows the cities of the province whose id arrives in the "provinceId" extra and returns the
 * chosen one to the caller. If a cached AreaList for that province exists, it is shown at once. A
 * pull-down refresh started on open clears that list and reloads all cities with one POST, and a
 * fully parsed reply is written back to the cache. Tapping a row returns its code and name with
 * result code Constant.SELECT_CITY, while back and up return the same result code with empty
 * strings.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.model.Area;
import aap.n1mobile.cn.model.AreaList;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshBase;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;
import aap.n1mobile.cn.util.NetworkUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends BaseActivity {
    private AreaAdapter areaAdapter;
    private PullToRefreshListView mListView;
    private boolean mIsStart = true;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Replaced by the cached list in initView when one exists; the adapter wraps whichever list is
     * in place at that point.
     */
    private AreaList areaList = new AreaList();
    private String provinceId="";
    private String KEYNAME="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initData();
        initView();
    }
    private void initData(){
        provinceId=getIntent().getStringExtra("provinceId");
        // The cache key includes the province id so each province keeps its own list; a missing
        // extra gives a null id, which string concatenation turns into "null" in the key.
        KEYNAME="省份"+provinceId;
    }
    private void initView() {
        mListView=(PullToRefreshListView)findViewById(R.id.mListView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Reading the cache before the adapter is built lets the cached cities appear while the
        // network refresh runs.
        if(myApp.isReadDataCache(KEYNAME)){
            areaList=(AreaList)myApp.readObject(KEYNAME);
        }
        areaAdapter = new AreaAdapter(activity, areaList.getAreaArrayList());
        mListView.getRefreshableView().setAdapter(areaAdapter);
        // All cities come back in one response, so pull-up and scroll-loading stay off and
        // onPullUpToRefresh does nothing.
        mListView.setPullLoadEnabled(false);
        mListView.setScrollLoadEnabled(false);
        mListView.doPullRefreshing(true, 500);
        setLastUpdateTime();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsStart = true;
                if (NetworkUtils.isNetworkAvaliable(activity)) {//如果有网络
                    // Clearing first makes the fetched cities replace the cached ones instead of
                    // being appended to them.
                    areaList.getAreaArrayList().clear();
                    mListView.getRefreshableView().setAdapter(areaAdapter);
                    getCityData();
                } else {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    mListView.onPullDownRefreshComplete();
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // The clicked position is used directly as the index into the area list.
                intent.putExtra(Constant.CITY_ID,areaList.getAreaArrayList().get(position).getCode());
                intent.putExtra(Constant.CITY_NAME,areaList.getAreaArrayList().get(position).getName());
                CityActivity.this.setResult(Constant.SELECT_CITY,intent);
                CityActivity.this.finish();
            }
        });
    }
    /**
     * 获取城市数据
     */
    private void getCityData() {
        String requestUrl = "http://api.newsapp.example:8082/api/city/";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("event", "provinceSelect");
        params.put("province", provinceId);
        asyncHttpClient.post(requestUrl, params, new AsyncHttpResponseHandler() {
            // Only a fully parsed reply sets 1. A request failure leaves 0 and a JSON error sets
            // -1, and both end in the load-failed toast without saving.
            int resultCode=0;
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                    for(int i=0;i<jsonArray.length();i++){
                        Area city=new Area();
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        city.setName(item.getString("name"));
                        city.setCode(item.getString("id"));
                        // Cities are added one by one, so if parsing fails part-way the ones
                        // already added stay visible but are not cached.
                        areaList.getAreaArrayList().add(city);
                    }
                    resultCode=1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCode=-1;
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                areaAdapter.notifyDataSetChanged();
                mListView.onPullDownRefreshComplete();
                mListView.onPullUpRefreshComplete();
                if(resultCode==1){
                    // The cache is rewritten only after a successful parse, so a failed refresh
                    // leaves the previous cache in place.
                    myApp.saveObject(areaList,KEYNAME);
                }else{
                    showButtomToast("数据加载失败");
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
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            backToLast();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backToLast();
        super.onBackPressed();
    }
    /**
     * Leaving without a choice still returns Constant.SELECT_CITY, with an empty city id and name.
     */
    private void backToLast() {
        Intent intent=new Intent();
        intent.putExtra(Constant.CITY_ID,"");
        intent.putExtra(Constant.CITY_NAME,"");
        this.setResult(Constant.SELECT_CITY,intent);
        this.finish();
    }

}
