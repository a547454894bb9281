/*
 * Registers a new member, in steps chained through request callbacks. Province and city are picked
 * through ProvinceActivity and CityActivity, and onActivityResult stores their ids in provinceId
 * and cityId. checkInput validates the fields locally before anything is sent. startCheckUserName
 * reads no1_memuser for the typed name, and a free name leads to startRegister, which inserts the
 * record. getUserInfo then reads the new record back and saves it as Constant.USEROBJECT. The app
 * then opens ProfileCenterActivity and closes this activity and LoginActivity.instance. Each step
 * starts only from the previous step's onFinish, so a failure stops the chain with a toast.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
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

public class RegisterActivity extends BaseActivity {
    private LoginAutoCompleteEdit editName, editPwd, editPassword, editRealName, editNickName, editEmail, editTel, editCompanyName, editJob;
    private TextView provinceTv, cityTv;
    private Button registerButton;
    /**
     * An empty string means not chosen yet. The city picker refuses to open until provinceId is
     * set, and choosing a different province clears cityId.
     */
    private String provinceId = "", cityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Views must be looked up before setListener runs, because the listeners are attached to
        // those fields.
        initView();
        setListener();
    }

    private void setListener() {
        provinceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProvinceActivity.class);
                // The request code decides which case in onActivityResult handles the returned
                // Intent.
                startActivityForResult(intent, Constant.SELECT_PROVINCE);
                activity.overridePendingTransition(R.anim.app_activity_in_from_right,
                        R.anim.app_activity_out_to_left);
            }
        });
        cityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A city can only be picked within a chosen province, whose id goes to
                // CityActivity as the "provinceId" extra.
                if (!StringUtils.isEmpty(provinceId)) {
                    Intent intent = new Intent(activity, CityActivity.class);
                    intent.putExtra("provinceId", provinceId);
                    startActivityForResult(intent, Constant.SELECT_CITY);
                    activity.overridePendingTransition(R.anim.app_activity_in_from_right,
                            R.anim.app_activity_out_to_left);
                }else{
                    showButtomToast(getString(R.string.please_select_province));
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
    }

    /**
     * Checks run in a fixed order: name, password, repeated password, real name, nickname, email,
     * phone, company, job, province, then city. Next come password match, email format and phone
     * format. Only the first failing check shows its toast, and the name check starts only when
     * every check passes.
     */
    private void checkInput() {
        if (!StringUtils.isEmpty(editName.getText().toString())) {
            if (!StringUtils.isEmpty(editPwd.getText().toString())) {
                if (!StringUtils.isEmpty(editPassword.getText().toString())) {
                    if (!StringUtils.isEmpty(editRealName.getText().toString())) {
                        if (!StringUtils.isEmpty(editNickName.getText().toString())) {
                            if (!StringUtils.isEmpty(editEmail.getText().toString())) {
                                if (!StringUtils.isEmpty(editTel.getText().toString())) {
                                    if (!StringUtils.isEmpty(editCompanyName.getText().toString())) {
                                        if (!StringUtils.isEmpty(editJob.getText().toString())) {
                                            if (!StringUtils.isEmpty(provinceId)) {
                                                if (!StringUtils.isEmpty(cityId)) {
                                                    // Exact, case-sensitive comparison of the two
                                                    // password fields.
                                                    if (editPwd.getText().toString().equals(editPassword.getText().toString())) {
                                                        //检查Email格式
                                                        if (StringUtils.isEmail(editEmail.getText().toString())) {
                                                            //检查手机号码
                                                            if (StringUtils.isPhoneNumber(editTel.getText().toString())) {
                                                                //检查用户名是否被占用
                                                                startCheckUserName();
                                                            } else {
                                                                showButtomToast("手机号码格式不正确");
                                                            }
                                                        } else {
                                                            showButtomToast("邮箱格式不正确");
                                                        }
                                                    } else {
                                                        showButtomToast(getString(R.string.password_not_equals));
                                                    }

                                                } else {
                                                    showButtomToast(getString(R.string.user_city_cant_null));
                                                }
                                            } else {
                                                showButtomToast(getString(R.string.user_province_cant_null));
                                            }
                                        } else {
                                            showButtomToast(getString(R.string.user_job_cant_null));
                                        }
                                    } else {
                                        showButtomToast(getString(R.string.user_company_cant_null));
                                    }

                                } else {
                                    showButtomToast(getString(R.string.user_tel_cant_null));
                                }
                            } else {
                                showButtomToast(getString(R.string.user_email_cant_null));
                            }
                        } else {
                            showButtomToast(getString(R.string.user_nick_name_cant_null));
                        }

                    } else {
                        showButtomToast(getString(R.string.user_real_name_cant_null));
                    }
                } else {
                    showButtomToast(getString(R.string.user_pwd_again_cant_null));
                }
            } else {
                showButtomToast(getString(R.string.user_pwd_cant_null));
            }

        } else {
            showButtomToast(getString(R.string.user_name_cant_null));
        }
    }

    private void startCheckUserName() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_memuser");
        params.put("action", "r");
        // 用户名中的单引号需转义, 整个条件按JSON字符串转义
        params.put("js", "{\"where\":" + JSONObject.quote("name='" + editName.getText().toString().replace("'", "''") + "'") + "}");
        LogUtils.e("检测用户名是否被占用用户名:" + editName.getText().toString());
        asyncHttpClient.get("http://back.example:8082/api/cms/", params, new AsyncHttpResponseHandler() {
            // 100 marks no answer yet. onFinish maps the server's "success" value: 0 starts
            // registration, -1 (failure, empty body or bad JSON) shows the network error, and any
            // other value, 1 included, is reported as the name being taken.
            int resultCode = 100;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, getString(R.string.register_ing));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e("检测用户名是否被占用:" + content);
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
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // onFinish still runs after a failure, so setting -1 here is what routes it to the
                // network-error toast.
                resultCode = -1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                if (resultCode == 0) {
                    startRegister();
                } else if (resultCode == -1) {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else {
                    showButtomToast("用户名已被占用");
                }

            }
        });
    }

    private void startRegister() {
        // Built by hand, with each value passed through JSONObject.quote so that quotes and
        // backslashes in user input stay inside their strings. The password is sent as
        // StringUtils.md5 of the typed text, and province and city are sent as ids, not names.
        String jsRequest = "{" +
                "\"name\":" + JSONObject.quote(editName.getText().toString()) + "," +
                "\"pwd\":" + JSONObject.quote(StringUtils.md5(editPwd.getText().toString())) + "," +
                "\"tel\":" + JSONObject.quote(editTel.getText().toString()) + "," +
                "\"email\":" + JSONObject.quote(editEmail.getText().toString()) + "," +
                "\"realname\":" + JSONObject.quote(editRealName.getText().toString()) + "," +
                "\"nickname\":" + JSONObject.quote(editNickName.getText().toString()) + "," +
                "\"company\":" + JSONObject.quote(editCompanyName.getText().toString()) + "," +
                "\"job\":" + JSONObject.quote(editJob.getText().toString()) + "," +
                "\"province\":" + JSONObject.quote(provinceId) + "," +
                "\"city\":" + JSONObject.quote(cityId) +
                "}";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_memuser");
        params.put("action", "i");
        params.put("js", jsRequest);
        asyncHttpClient.post("http://back.example:8082/api/cms/", params, new AsyncHttpResponseHandler() {
            int resultCode = 100;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, getString(R.string.register_ing));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e(content);
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");
                        // Any result other than 1 carries an "error" text for the toast. If that
                        // key is missing, getString throws, and the catch turns the result into
                        // -1.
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
                // Only an insert that returned 1 moves on to reading the new record back.
                // Otherwise -1 shows the network error and any other code shows the server's
                // message.
                if (resultCode == 1) {
                    showButtomToast(getString(R.string.register_success));
                    //获取用户信息
                    getUserInfo();
                } else if (resultCode == -1) {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else {
                    showButtomToast(msg);
                }
            }
        });

    }

    private void getUserInfo() {
        // The same name filter as the availability check, so the read finds the record just
        // inserted.
        String jsRequest = "{\"where\":" + JSONObject.quote("name='" + editName.getText().toString().replace("'", "''") + "'") + "}";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_memuser");
        params.put("action", "r");
        params.put("js", jsRequest);
        asyncHttpClient.get("http://back.example:8082/api/cms/", params, new AsyncHttpResponseHandler() {
            int resultCode = 100;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, getString(R.string.get_user_info));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e(content);
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");
                        // The first matching row supplies the user fields. An empty result array
                        // sets resultCode back to 100, so onFinish shows msg, which is still empty
                        // in that case.
                        if (resultCode == 1) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() > 0) {
                                UserObject userObject = new UserObject();
                                userObject.setUid(result.getJSONObject(0).getString("id"));
                                userObject.setName(result.getJSONObject(0).getString("name"));
                                userObject.setTel(result.getJSONObject(0).getString("tel"));
                                userObject.setEmail(result.getJSONObject(0).getString("email"));
                                userObject.setRealname(result.getJSONObject(0).getString("realname"));
                                userObject.setNickname(result.getJSONObject(0).getString("nickname"));
                                userObject.setCompany(result.getJSONObject(0).getString("company"));
                                userObject.setJob(result.getJSONObject(0).getString("job"));
                                // Province and city names come from the TextViews and their ids
                                // from this activity's fields, not from the server row.
                                userObject.setProvince(provinceTv.getText().toString());
                                userObject.setProvinceId(provinceId);
                                userObject.setCity(cityTv.getText().toString());
                                userObject.setCityId(cityId);
                                myApp.saveObject(userObject, Constant.USEROBJECT);
                            } else {
                                resultCode = 100;
                            }
                        } else {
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
                // Only a saved user opens the profile screen. Both this activity and the one held
                // in LoginActivity.instance are then finished, so back does not return to the
                // login or registration forms.
                if (resultCode == 1) {
                    startActivity(new Intent(activity, ProfileCenterActivity.class));
                    activity.overridePendingTransition(R.anim.app_activity_in_from_right,
                            R.anim.app_activity_out_to_left);
                    finish();
                    LoginActivity.instance.finish();
                } else if (resultCode == -1) {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else {
                    showButtomToast(msg);
                }
            }
        });

    }

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        initFindViews();
    }

    private void initFindViews() {
        editName = (LoginAutoCompleteEdit) findViewById(R.id.editName);
        editPwd = (LoginAutoCompleteEdit) findViewById(R.id.editPwd);
        editPassword = (LoginAutoCompleteEdit) findViewById(R.id.editPassword);
        editRealName = (LoginAutoCompleteEdit) findViewById(R.id.editRealName);
        editNickName = (LoginAutoCompleteEdit) findViewById(R.id.editNickName);
        editEmail = (LoginAutoCompleteEdit) findViewById(R.id.editEmail);
        editTel = (LoginAutoCompleteEdit) findViewById(R.id.editTel);
        editCompanyName = (LoginAutoCompleteEdit) findViewById(R.id.editCompanyName);
        editJob = (LoginAutoCompleteEdit) findViewById(R.id.editJob);
        provinceTv = (TextView) findViewById(R.id.provinceTv);
        cityTv = (TextView) findViewById(R.id.cityTv);
        registerButton = (Button) findViewById(R.id.registerButton);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        if (item.getItemId() == android.R.id.home) {
            // Home only closes the form; unlike ProvinceActivity, it sets no result.
            finish();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    // 省份/城市选择结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by request code, not by result code. A null Intent makes
        // getStringExtra throw, and the catch turns that into an empty id, which is then ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constant.SELECT_PROVINCE:
                String tmpId = "", tmpName = "";
                try {
                    tmpId = data.getStringExtra(Constant.PROVINCE_ID);
                    tmpName = data.getStringExtra(Constant.PROVINCE_NAME);
                } catch (Exception e) {
                    tmpId = "";
                }
                // An empty id, which ProvinceActivity sends on back or home, keeps the current
                // selection unchanged.
                if (!StringUtils.isEmpty(tmpId)) {
                    provinceTv.setText(tmpName);
                    // A city belongs to the old province, so a different province clears the
                    // chosen city, while re-picking the same province keeps it.
                    if (!tmpId.equals(provinceId)) {
                        cityTv.setText("");
                        cityId = "";
                    }
                    provinceId = tmpId;
                }
                break;
            case Constant.SELECT_CITY:
                String tmpCityId = "", tmpCityName = "";
                try {
                    tmpCityId = data.getStringExtra(Constant.CITY_ID);
                    tmpCityName = data.getStringExtra(Constant.CITY_NAME);
                } catch (Exception e) {
                    tmpCityId = "";
                }
                // As with provinces, an empty city id leaves the previous city in place.
                if (!StringUtils.isEmpty(tmpCityId)) {
                    cityTv.setText(tmpCityName);
                    cityId = tmpCityId;
                }
                break;
        }
    }
}
