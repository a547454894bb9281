/*
 * Lists public accounts fetched page by page from the CMS, with pull-down refresh and
 * scroll-to-load-more. The title given to newInstance is also the cache key. initViews shows the
 * cached list and requests a refresh that reloads page 1. Each response appends its records to the
 * list the adapter holds and saves the whole list under the key. onFinish then updates the
 * adapter, ends both refresh indicators and sets the has-more state. mCurIndex is the last page
 * requested, and mIsFirstRefrash turns scroll loading on after requests until one succeeds.
 */
package aap.n1mobile.cn.ui.main;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.MyApp;
import aap.n1mobile.cn.model.PublicNo;
import aap.n1mobile.cn.model.PublicNoList;
import aap.n1mobile.cn.ui.base.BaseFragment;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshBase;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;
import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.NetworkUtils;
import aap.n1mobile.cn.util.StringUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class EnterprisePublicNoFragment extends BaseFragment {

	private PullToRefreshListView mListView;

	/**
	 * Bundle key for the title, which initViews and the request handler use as the cache key.
	 */
	private static final String ARG_TITLE = "ARG_TITLE";
	private EnterprisePublicNoAdapter enterprisePublicNoAdapter;
	private ArrayList<PublicNo> publicNoArrayList = new ArrayList<PublicNo>();
	/**
	 * The adapter receives this object's inner list, so the list must be changed in place after
	 * initViews; replacing publicNoList would leave the adapter showing a stale list.
	 */
	private PublicNoList publicNoList = new PublicNoList();
	private String titleName;

	public static EnterprisePublicNoFragment newInstance(String titleNameTag) {
		EnterprisePublicNoFragment f = new EnterprisePublicNoFragment();
		Bundle b = new Bundle();
		b.putString(ARG_TITLE, titleNameTag);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was built through newInstance; otherwise getArguments has no bundle
		// to read.
		titleName = getArguments().getString(ARG_TITLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container,false);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.mListView);
		initViews();
		return rootView;
	}

	private void initViews() {
		// Each title keeps its own cache entry, so tabs with different titles do not overwrite
		// each other.
		if (MyApp.getApp().isReadDataCache(titleName)) {
			publicNoList = (PublicNoList) MyApp.getApp().readObject(titleName);
		}
		enterprisePublicNoAdapter = new EnterprisePublicNoAdapter(activity,publicNoList.getPublicNoArrayList());
		mListView.getRefreshableView().setAdapter(enterprisePublicNoAdapter);
		mListView.setPullLoadEnabled(false);
		mListView.setScrollLoadEnabled(false);
		// Requests an initial pull refresh so the cached rows are replaced with page-1 data
		// through the listener set below.
		mListView.doPullRefreshing(true, 500);
		setLastUpdateTime();
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = true;
						// A pull-down always restarts from page 1.
						mCurIndex = 1;
						if (NetworkUtils.isNetworkAvaliable(activity)) {
							// The list is cleared in place so the adapter's reference stays valid,
							// and only when online, so the cached rows stay visible offline.
							publicNoList.getPublicNoArrayList().clear();
							mListView.getRefreshableView().setAdapter(enterprisePublicNoAdapter);
							getPublicNoListDataNetWork(mCurIndex, showPageNum);
						} else {
							showButtomToast(getString(R.string.pull_to_refresh_network_error));
							mListView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = false;
						// The page is advanced before the request; the offline branch steps it
						// back, so after page 2 an offline pull goes 2 to 3 and back to 2 and the
						// next try asks for page 3 again.
						mCurIndex += 1;
						if (NetworkUtils.isNetworkAvaliable(activity)) {
							getPublicNoListDataNetWork(mCurIndex, showPageNum);
						} else {
							mCurIndex -= 1;
							showButtomToast(getString(R.string.pull_to_refresh_network_error));
							mListView.onPullUpRefreshComplete();
						}
					}
				});
	}

	/**
	 * The parameters shadow the fields of the same names; callers pass the fields' current values.
	 */
	private void getPublicNoListDataNetWork(int mCurIndex, int showPageNum) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Values are sent as strings, for example page "2" with pagesize "20".
		params.put("page", "" + mCurIndex);
		params.put("pagesize", "" + showPageNum);
		params.put("object", "no1_publicno");
		params.put("action", "r");
		asyncHttpClient.get("http://cms.appserver.example:8082/api/cms/", params,
				new AsyncHttpResponseHandler() {
					// 100 means no data, 1 is the server's success flag, and -1 means an empty
					// body, a JSON error or a failed request. onFinish maps these to the has-more
					// state.
					int resultCode = 100;
					@Override
					public void onSuccess(final String content) {
						super.onSuccess(content);
						LogUtils.e(titleName+"的数据===>"+content);
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								resultCode = jsonObject.getInt("success");
								// Records are parsed only for success flag 1; any other flag is
								// left in resultCode and onFinish treats it as no more data.
								if (resultCode == 1) {
									String total = jsonObject.getString("total");
									if (Integer.parseInt(total) > 0) {
										final JSONArray result = jsonObject.getJSONArray("result");
										if (result.length() > 0) {
											ArrayList<PublicNo> tmpPublicNo = new ArrayList<PublicNo>();
											for (int i = 0; i < result.length(); i++) {
												PublicNo publicNoItem = new PublicNo();
												publicNoItem.setPublicNoId(result.getJSONObject(i).getString("id"));
												publicNoItem.setName(result.getJSONObject(i).getString("name"));
												publicNoItem.setNo(result.getJSONObject(i).getString("no"));
												// The server address is prefixed here, so the
												// adapter and NetImageActivity both receive a full
												// URL.
												publicNoItem.setImgName("http://cms.appserver.example:8082"+ result.getJSONObject(i).getString("imgName"));
												publicNoItem.setRecommend(result.getJSONObject(i).getString("recommend"));
												publicNoItem.setHytype(result.getJSONObject(i).getString("hytype"));
												tmpPublicNo.add(publicNoItem);
											}
											if (tmpPublicNo.size() > 0) {
												// The entire accumulated list is saved, not only
												// this page, so after two pages of 20 the cache
												// holds 40 records.
												publicNoList.getPublicNoArrayList().addAll(tmpPublicNo);
												myApp.saveObject(publicNoList,titleName);
											} else {
												resultCode = 100; // 因为没有数据了
											}
										} else {
											resultCode = 100; // 因为没有数据了
										}
									} else {
										resultCode = 100; // 因为没有数据了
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
						// Runs in both outcomes because a pull-down may already have cleared the
						// list.
						enterprisePublicNoAdapter.notifyDataSetChanged();
						// Both indicators are ended because one handler serves both pull
						// directions.
						mListView.onPullDownRefreshComplete();
						mListView.onPullUpRefreshComplete();
						// This stays true until a request returns 1, so scroll loading is switched
						// on again after each request until the first success.
						if (mIsFirstRefrash) {
							mListView.setScrollLoadEnabled(true);
						}
						// 更新最后一次更新时间
						setLastUpdateTime();
						// -1 shows the error toast and stops paging. 1 assumes more pages and
						// clears the first-refresh flag. Any other value, including a success flag
						// other than 1 and a total of 0, just stops paging.
						if (resultCode == -1) {
							mListView.setHasMoreData(false);
							showButtomToast(activity.getString(R.string.pull_to_refresh_network_error));
						} else if (resultCode == 1) {
							mListView.setHasMoreData(true);
							mIsFirstRefrash = false;
						}else{
							mListView.setHasMoreData(false);
						}
					}
				});
	}

	private boolean mIsFirstRefrash = true;
	private boolean mIsStart = true;
	/**
	 * Last page requested; starts at 1 and is reset to 1 on every pull-down.
	 */
	private int mCurIndex = 1;
    /**
     * Page size sent as "pagesize" with every request.
     */
    private int showPageNum = 20;
	/**
	 * Month-day hour:minute, with no year, for the last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; the only caller passes the current time.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

}
