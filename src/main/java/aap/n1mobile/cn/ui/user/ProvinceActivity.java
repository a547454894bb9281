/*
 * Shows a list of provinces for the user to pick one, and hands the pick back to the calling
 * activity as a result. The list is first filled from the app cache under KEYNAME when an entry
 * exists. A pull-down refresh then reloads it with a POST to the city API using event=selectAll.
 * The single areaList instance backs the adapter: a refresh clears it in place, the response
 * handler appends to it, and onFinish notifies the adapter. onFinish also caches the list again
 * when parsing succeeded.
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

public class ProvinceActivity extends BaseActivity {
    private boolean mIsStart = true;
    private PullToRefreshListView mListView;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private AreaAdapter areaAdapter;
    /**
     * Shared by the adapter, the refresh listener and the response handler, so later code changes
     * its ArrayList in place and never replaces this object.
     */
    private AreaList areaList = new AreaList();
    private String KEYNAME="ALLPROVINCE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initView();
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        //if有缓存加载缓存
        if(myApp.isReadDataCache(KEYNAME)){
            areaList = (AreaList) myApp.readObject(KEYNAME);
        }
        areaAdapter = new AreaAdapter(activity, areaList.getAreaArrayList());
        mListView.getRefreshableView().setAdapter(areaAdapter);
        mListView.setPullLoadEnabled(false);
        mListView.setScrollLoadEnabled(false);


        // Starts a refresh from code, so a fresh list is requested even when cached data is
        // already on screen.
        mListView.doPullRefreshing(true, 500);
        setLastUpdateTime();


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsStart = true;
                if (NetworkUtils.isNetworkAvaliable(activity)) {
                    // Clearing in place empties the same ArrayList the adapter holds;
                    // getProvinceData then refills it.
                    areaList.getAreaArrayList().clear();
                    mListView.getRefreshableView().setAdapter(areaAdapter);
                    getProvinceData();
                } else {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    // Without a network, the spinner is stopped here because no response handler
                    // will run to stop it.
                    mListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // The clicked position indexes straight into areaList, and the province's code and
                // name go back in the result Intent.
                intent.putExtra(Constant.PROVINCE_ID,areaList.getAreaArrayList().get(position).getCode());
                intent.putExtra(Constant.PROVINCE_NAME,areaList.getAreaArrayList().get(position).getName());
                // The result code is Constant.SELECT_PROVINCE rather than RESULT_OK;
                // RegisterActivity branches only on its request code.
                setResult(Constant.SELECT_PROVINCE,intent);
                finish();
            }
        });
    }
    private void getProvinceData() {
        String requestUrl = "http://back.example:8082/api/city/";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("event","selectAll");
        asyncHttpClient.post(requestUrl, params, new AsyncHttpResponseHandler() {
            // Stays 0 when the request fails, because onFailure does not set it, so onFinish shows
            // the failure toast for both network and parse errors.
            int resultCode = 0;
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Expects {"data":[{"name":..,"id":..}]}; each item's id becomes the Area
                    // code. A JSONException partway through leaves the items already added in the
                    // list.
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Area province = new Area();
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        province.setName(item.getString("name"));
                        province.setCode(item.getString("id"));
                        areaList.getAreaArrayList().add(province);
                    }
                    resultCode = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCode = -1;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either success or failure. It redraws the list and ends both
                // refresh states, and the cache is rewritten only when resultCode is 1.
                areaAdapter.notifyDataSetChanged();
                mListView.onPullDownRefreshComplete();
                mListView.onPullUpRefreshComplete();
                if (resultCode == 1) {
                    myApp.saveObject(areaList, KEYNAME);
                } else {
                    showButtomToast("数据加载失败");
                }

            }
        });
    }


    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 yields an empty label instead of a formatted date.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        if (item.getItemId() == android.R.id.home) {
            backToLast();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
    @Override
    public void onBackPressed() {
        backToLast();
        super.onBackPressed();
    }
    /**
     * The empty id and name tell RegisterActivity that nothing was picked, so its isEmpty check
     * keeps the previous province.
     */
    private void backToLast(){
        Intent intent = new Intent();
        intent.putExtra(Constant.PROVINCE_ID,"");
        intent.putExtra(Constant.PROVINCE_NAME,"");
        setResult(Constant.SELECT_PROVINCE,intent);
        finish();
    }
}
