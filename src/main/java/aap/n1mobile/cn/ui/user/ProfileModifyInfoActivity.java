/*
 * Lets the logged-in user edit their profile. setViews fills the inputs from the UserObject stored
 * under Constant.USEROBJECT. If the stored object lacks a province or city name, the name is
 * looked up by id in an area list taken from the cache or the network. The user picks a province
 * and then a city in child activities, whose answers arrive through onActivityResult. The button
 * runs checkInput, which calls startModify to post a JSON update. On success the edited values are
 * written back into the stored user. The provinceId and cityId fields hold the shared selection:
 * setViews seeds them, onActivityResult changes them, and checkInput and startModify read them.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.model.Area;
import aap.n1mobile.cn.model.AreaList;
import aap.n1mobile.cn.model.UserObject;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.ui.myselfview.LoginAutoCompleteEdit;
import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息
 *
 */
public class ProfileModifyInfoActivity extends BaseActivity {

    /**
     * Filled from the stored user in setViews, read when validating, and read again after success
     * to write the update back into the user object.
     */
    private LoginAutoCompleteEdit editRealName, editNickName, editEmail, editTel, editCompanyName, editJob;
    /**
     * Show the chosen province and city names; after a successful update their text, not only the
     * ids, is saved into the user object.
     */
    private TextView provinceTv, cityTv;
    private Button modifyButton;

    /**
     * Ids of the current selection, sent in the update; provinceId must be non-empty before the
     * city picker opens, and choosing another province clears cityId.
     */
    private String provinceId = "", cityId = "";
    /**
     * Replaced in setViews by the object read from app storage; its uid addresses the update, and
     * it is saved back after success.
     */
    private UserObject userObject = new UserObject();
    /**
     * Filled either from the cache under KEYNAME or by getCityNetData, which appends to it and
     * then saves it under that key.
     */
    private AreaList   cityList = new AreaList();
    /**
     * Cache key for the city list of one province; at construction provinceId is still "", so
     * setViews rebuilds it once the stored id is known, e.g. id "12" gives "省份12".
     */
    private String KEYNAME = "省份" + provinceId;
    /**
     * The full province list, cached under the fixed KEYNAMEPROVINCE and filled the same way as
     * cityList.
     */
    private AreaList provinceList = new AreaList();
    private String KEYNAMEPROVINCE = "ALLPROVINCE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks views up by id.
        setContentView(R.layout.activity_modify_info);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Order matters: views are found first, then setViews fills them and may start network
        // loads, then the listeners attach.
        initFindViews();
        setViews();
        setListener();
    }

    private void setListener() {
        provinceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The province picker's answer comes back through onActivityResult under
                // Constant.SELECT_PROVINCE.
                Intent i = new Intent(activity, ProvinceActivity.class);
                startActivityForResult(i, Constant.SELECT_PROVINCE);
                activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
            }
        });
        cityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker gets the province id as an extra so it can list that province's
                // cities, so with no province chosen only a toast is shown.
                if (!StringUtils.isEmpty(provinceId)){
                    Intent i = new Intent(activity, CityActivity.class);
                    i.putExtra("provinceId", provinceId);
                    startActivityForResult(i, Constant.SELECT_CITY);
                    activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
                }else {
                    showButtomToast(getString(R.string.please_select_province));
                }
            }
        });

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast: the six text
     * fields must be non-empty, then the province and city ids, then the email format, then the
     * phone format. For example, with everything filled but a phone of "123" failing
     * StringUtils.isPhoneNumber, only the phone-format toast appears; startModify runs only when
     * every check passes.
     */
    private void checkInput() {
        if (!StringUtils.isEmpty(editRealName.getText().toString())){
            if (!StringUtils.isEmpty(editNickName.getText().toString())){
                if (!StringUtils.isEmpty(editEmail.getText().toString())){
                    if (!StringUtils.isEmpty(editTel.getText().toString())){
                        if (!StringUtils.isEmpty(editCompanyName.getText().toString())){
                            if (!StringUtils.isEmpty(editJob.getText().toString())){
                                if (!StringUtils.isEmpty(provinceId)){
                                    if (!StringUtils.isEmpty(cityId)){
                                        if (StringUtils.isEmail(editEmail.getText().toString())){
                                            if (StringUtils.isPhoneNumber(editTel.getText().toString())){
                                                startModify();
                                            }else {
                                                showButtomToast("手机号码格式不正确");
                                            }
                                        }else {
                                            showButtomToast("邮箱格式不正确");
                                        }
                                    }else {
                                        showButtomToast(getString(R.string.user_city_cant_null));
                                    }
                                }else {
                                    showButtomToast(getString(R.string.user_province_cant_null));
                                }
                            }else {
                                showButtomToast(getString(R.string.user_job_cant_null));
                            }
                        }else {
                            showButtomToast(getString(R.string.user_company_cant_null));
                        }
                    }else {
                        showButtomToast(getString(R.string.user_tel_cant_null));
                    }
                }else {
                    showButtomToast(getString(R.string.user_email_cant_null));
                }
            }else {
                showButtomToast(getString(R.string.user_nick_name_cant_null));
            }
        }else {
            showButtomToast(getString(R.string.user_real_name_cant_null));
        }
    }

    /**
     * 开始修改个人信息
     */
    private void startModify() {
        // 用户输入经过转义后再拼入JSON
        String JSONString = "{\"where\":\"id="+userObject.getUid()+"\",\"tel\":"+JSONObject.quote(editTel.getText().toString())+",\"email\":"+JSONObject.quote(editEmail.getText().toString())
                +",\"realname\":"+JSONObject.quote(editRealName.getText().toString())+",\"nickname\":"+JSONObject.quote(editNickName.getText().toString())
                +",\"company\":"+JSONObject.quote(editCompanyName.getText().toString())+",\"job\":"+JSONObject.quote(editJob.getText().toString())+",\"province\":\""+provinceId+"\",\"city\":\""+cityId+"\"}";
        // The body built above quotes each text field with JSONObject.quote, while uid, provinceId
        // and cityId are placed as they stand; the "where" entry picks the record by the user's
        // id.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // The endpoint gets the object and action to apply, and the field values as the js JSON
        // string.
        params.put("object","no1_memuser");
        params.put("action","u");
        params.put("js", JSONString);
        client.post("http://api.profile-service.example:8082/api/cms/", params, new AsyncHttpResponseHandler() {
            // Starts at 100 and is set by onSuccess or onFailure before onFinish reads it. A value
            // of 1 means accepted and -1 means a network failure or an empty or unparsable reply;
            // any other value is the server's own code, whose "error" text is kept in msg.
            int resultCode = 100;
            String msg = "";
            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, getString(R.string.modify_ing));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e(content);
                if (!StringUtils.isEmpty(content)){
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // A missing or non-numeric "success" field throws JSONException, which
                        // maps to -1 like a network failure.
                        resultCode = jsonObject.getInt("success");
                        if (resultCode!=1){
                            msg = jsonObject.getString("error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultCode = -1;
                    }
                }else {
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
                // The stored user is updated from the current screen values, including the shown
                // province and city names, and saved under Constant.USEROBJECT so later reads see
                // the change before finish closes the screen. Any other result keeps the screen
                // and its inputs for another try.
                if (resultCode == 1){
                    showButtomToast(getString(R.string.modify_success));
                    //修改用户信息
                    userObject.setTel(editTel.getText().toString());
                    userObject.setEmail(editEmail.getText().toString());
                    userObject.setRealname(editRealName.getText().toString());
                    userObject.setNickname(editNickName.getText().toString());
                    userObject.setCompany(editCompanyName.getText().toString());
                    userObject.setJob(editJob.getText().toString());
                    userObject.setProvince(provinceTv.getText().toString());
                    userObject.setProvinceId(provinceId);
                    userObject.setCity(cityTv.getText().toString());
                    userObject.setCityId(cityId);
                    myApp.saveObject(userObject, Constant.USEROBJECT);
                    finish();
                }else if (resultCode == -1){
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                }else {
                    showButtomToast(msg);
                }
            }
        });
    }

    private void setViews() {
        // The stored user must exist here; its fields seed the inputs and the two selection ids.
        userObject =(UserObject) myApp.readObject(Constant.USEROBJECT);
        editRealName.setText(userObject.getRealname());
        editNickName.setText(userObject.getNickname());
        editEmail.setText(userObject.getEmail());
        editTel.setText(userObject.getTel());
        editCompanyName.setText(userObject.getCompany());
        editJob.setText(userObject.getJob());
        provinceId = userObject.getProvinceId();
        cityId = userObject.getCityId();
        // Rebuilt because the field initializer ran while provinceId was still empty.
        KEYNAME = "省份" + provinceId;
        // When the stored object has no name for the province or city, the name is found by its id
        // in an area list instead, which may need a network load.
        if (!StringUtils.isEmpty(userObject.getProvince())){
            provinceTv.setText(userObject.getProvince());
        }else {
            getProvinceData();
        }
        if (!StringUtils.isEmpty(userObject.getCity())){
            cityTv.setText(userObject.getCity());
        }else {
            getCityData();
        }
    }

    /**
     * 获取城市的数据
     */
    private void getCityData() {
        // Cache first: a cached non-empty list is searched for the stored city id; an absent or
        // empty cache falls back to the network.
        if (myApp.isReadDataCache(KEYNAME)){
            cityList =(AreaList)  myApp.readObject(KEYNAME);
            if (cityList.getAreaArrayList().size()>0){
                // Every entry is compared, so if two share a code the last one sets the text; no
                // match leaves cityTv unchanged.
                for (int i = 0;i<cityList.getAreaArrayList().size();i++){
                    if (cityList.getAreaArrayList().get(i).getCode().equals(userObject.getCityId())){
                        cityTv.setText(cityList.getAreaArrayList().get(i).getName());
                    }
                }
            }else {
                getCityNetData();
            }
        }else{
            getCityNetData();
        }
    }

    /**
     * 从网络加载城市数据
     */
    private void getCityNetData() {
        String url = "http://www.region-data.example/api/member/usercity.php";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("event", "provinceSelect");
        // The list is requested for the stored province id, the same id that KEYNAME, its cache
        // key, was built from.
        params.put("province", userObject.getProvinceId());
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            // Stays 0 unless parsing completes (1) or throws (-1); onFailure leaves it at 0, so
            // onFinish shows the load-failure toast both for a failed request and for a bad reply.
            int resultCode = 0;

            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true,"正在加载数据");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Each element of "data" must be an object with "name" and "id"; the id
                    // becomes the Area code matched against the user's city id. Parsing stops at
                    // the first bad entry, with earlier entries already appended.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0;i<jsonArray.length();i++){
                        Area areaObject = new Area();
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        areaObject.setName(item.getString("name"));
                        areaObject.setCode(item.getString("id"));
                        cityList.getAreaArrayList().add(areaObject);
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
                showProgressBar(false);
                if (resultCode == 1){
                    // Only a fully parsed list is cached; it is then searched for the user's city
                    // id in the same way as on the cached path.
                    myApp.saveObject(cityList, KEYNAME);
                    for (int i = 0;i<cityList.getAreaArrayList().size();i++){
                        if (cityList.getAreaArrayList().get(i).getCode().equals(userObject.getCityId())){
                            cityTv.setText(cityList.getAreaArrayList().get(i).getName());
                        }
                    }
                }else {
                    showButtomToast("数据加载失败");
                }
            }
        });

    }

    /**
     * 获取省份数据
     */
    private void getProvinceData() {
        // Same cache-then-network lookup as getCityData, but under the fixed key and matching the
        // stored province id.
        if (myApp.isReadDataCache(KEYNAMEPROVINCE)){
            provinceList =(AreaList)  myApp.readObject(KEYNAMEPROVINCE);
            if (provinceList.getAreaArrayList().size()>0){
                for (int i = 0;i<provinceList.getAreaArrayList().size();i++){
                    if (provinceList.getAreaArrayList().get(i).getCode().equals(userObject.getProvinceId())){
                        provinceTv.setText(provinceList.getAreaArrayList().get(i).getName());
                    }
                }
            }else {
                getProvinceNetData();
            }
        }else{
            getProvinceNetData();
        }
    }

    /**
     * 从网络加载省份数据
     */
    private void getProvinceNetData() {
        String url = "http://www.region-data.example/api/member/usercity.php";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // This request sends no province parameter, so one list serves every user and is cached
        // under one key.
        params.put("event", "selectAll");
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            int resultCode = 0;

            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true,"正在加载数据");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0;i<jsonArray.length();i++){
                        Area areaObject = new Area();
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        areaObject.setName(item.getString("name"));
                        areaObject.setCode(item.getString("id"));
                        provinceList.getAreaArrayList().add(areaObject);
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
                showProgressBar(false);
                // As with cities, the list is cached only after a complete parse; on failure
                // provinceTv keeps whatever it showed before.
                if (resultCode == 1){
                    myApp.saveObject(provinceList, KEYNAMEPROVINCE);
                    for (int i = 0;i<provinceList.getAreaArrayList().size();i++){
                        if (provinceList.getAreaArrayList().get(i).getCode().equals(userObject.getProvinceId())){
                            provinceTv.setText(provinceList.getAreaArrayList().get(i).getName());
                        }
                    }
                }else {
                    showButtomToast("数据加载失败");
                }
            }
        });

    }

    private void initFindViews() {
        editRealName = (LoginAutoCompleteEdit) findViewById(R.id.editRealName);
        editNickName = (LoginAutoCompleteEdit) findViewById(R.id.editNickName);
        editEmail = (LoginAutoCompleteEdit) findViewById(R.id.editEmail);
        editTel = (LoginAutoCompleteEdit) findViewById(R.id.editTel);
        editCompanyName = (LoginAutoCompleteEdit) findViewById(R.id.editCompanyName);
        editJob = (LoginAutoCompleteEdit) findViewById(R.id.editJob);
        provinceTv = (TextView) findViewById(R.id.provinceTv);
        cityTv = (TextView) findViewById(R.id.cityTv);
        modifyButton = (Button) findViewById(R.id.modifyButton);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The action bar's up arrow closes the screen and reports the item as handled; other items
        // go to the base class.
        if (item.getItemId() == android.R.id.home){
            finish();
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requestCode tells which picker answered; the resultCode argument is not checked, so
        // only the returned extras decide.
        switch (requestCode){
            //回调省份ID和省份名称
            case Constant.SELECT_PROVINCE:
                String tmpId = "",tmpName = "";
                // A picker closed without a choice may return null data; the call then throws, the
                // catch resets the id to "", and the selection stays as it was.
                try {
                    tmpId = data.getStringExtra(Constant.PROVINCE_ID);
                    tmpName = data.getStringExtra(Constant.PROVINCE_NAME);
                } catch (Exception e) {
                    tmpId = "";
                }
                if (!StringUtils.isEmpty(tmpId)){
                    provinceTv.setText(tmpName);
                    // A different province clears the city, since the city belonged to the old
                    // one: going from "11" to "12" empties cityId and cityTv, while picking "11"
                    // again keeps the city.
                    if (!tmpId.equals(provinceId)){
                        cityTv.setText("");
                        cityId = "";
                    }
                    provinceId = tmpId;
                }
                break;
            //城市Id和城市名称
            case Constant.SELECT_CITY:
                String tmpCityId = "",tmpCityName = "";
                try {
                    tmpCityId = data.getStringExtra(Constant.CITY_ID);
                    tmpCityName = data.getStringExtra(Constant.CITY_NAME);
                } catch (Exception e) {
                    tmpCityId = "";
                }
                // An empty city id, as after a cancelled pick, leaves the current city in place.
                if (!StringUtils.isEmpty(tmpCityId)){
                    cityTv.setText(tmpCityName);
                    cityId = tmpCityId;
                }
                break;
        }
    }
}
