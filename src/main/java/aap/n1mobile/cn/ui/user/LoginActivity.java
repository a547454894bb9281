/*
 * Signs a user in against the CMS endpoint and stores the matching account as a UserObject.
 * initView reads the isBack extra and calls cleanCookie on the user key. setListener then wires
 * the login button, which checks both fields and network availability before calling startLogin,
 * plus links to registration and password recovery. startLogin asks the member table for a row
 * matching the name and the md5 of the password. A non-empty result is copied into a UserObject
 * and saved under Constant.USEROBJECT, the key ProfileCenterActivity reads. On success, onFinish
 * either just closes this screen when isBack is set, or opens the profile center first.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.model.UserObject;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.ui.myselfview.LoginEditText;
import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.NetworkUtils;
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

public class LoginActivity extends BaseActivity {

    /**
     * Set to this in initView, so it refers to the most recently created login screen.
     */
    public static LoginActivity instance = null;

    // 用户帐号

    private LoginEditText editName;
    // 用户密码
    private LoginEditText editPassword;
    // 登陆
    private Button loginButton;
    // 忘记密码
    private TextView getPassword;
    // 注册
    private TextView register;
    /**
     * Read from the isBack intent extra. When true, a successful login only closes this screen,
     * returning to the caller, instead of opening the profile center.
     */
    private Boolean isBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        setListener();
    }

    private void setListener() {

        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, RegisterActivity.class));
                activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Empty fields and a missing network are rejected locally, in that order, so
                // startLogin runs only with both fields filled and a network reported available.
                if (StringUtils.isEmpty(editName.getText().toString())) {
                    showButtomToast("用户名不能为空");
                } else if (StringUtils.isEmpty(editPassword.getText().toString())) {
                    showButtomToast("密码不能为空");
                } else {
                    if (NetworkUtils.isNetworkAvaliable(activity)) {
                        // 执行登陆
                        startLogin();
                    } else {
                        showButtomToast(getString(R.string.pull_to_refresh_network_error));
                    }
                }

            }
        });
        getPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, GetPasswordActivity.class));
                activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
            }
        });

    }

    /**
     * The where clause for name O'Neil and password p becomes name='O''Neil' and pwd='<md5 of p>'.
     * JSONObject.quote then turns it into a JSON string under the where key. Only the md5 result
     * of the password is placed in the request.
     */
    private void startLogin() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_memuser");
        params.put("action", "r");
        // single quotes are doubled so the name stays inside the SQL string literal, and the whole
        // condition is escaped as a JSON string
        params.put("js", "{\"where\":" + JSONObject.quote("name='" + editName.getText().toString().replace("'", "''")
                + "' and pwd='" + StringUtils.md5(editPassword.getText().toString())
                + "'") + "}");

        httpClient.post("http://backend.example:8082/api/cms/", params, new AsyncHttpResponseHandler() {

            // Overwritten in onSuccess or onFailure. onFinish treats 1 as logged in, -1 as a
            // network error, and every other value, including 100, as a wrong name or password.
            int resultCode = 100;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                // Logs the request in query-string form with the typed name but *** in place of
                // the password hash.
                LogUtils.e("登录地址:http://203.0.113.10:8082/api/cms/"
                        + "?object=no1_memuser&action=r&js={\"where\":\"name=%27"
                        + editName.getText().toString() + "%27\tand\tpwd=%27"
                        + "***"
                        + "%27%20\"}");
                showProgressBar(true, "正在登录中");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e("登陆===>" + content);

                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // success is read as a string and then parsed. org.json's getString
                        // coerces numbers, so the value is accepted whether the server sends 1 or
                        // "1".
                        resultCode = Integer.parseInt(jsonObject.getString("success"));

                        if (resultCode == 1) {

                            // Only the first row is used. An empty array means no account matched,
                            // so resultCode falls back to 100 and onFinish reports bad
                            // credentials. If any listed field is missing, getString throws and
                            // the catch turns the result into -1 before anything is saved.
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
                                // Province and city names are stored empty; only their ids from
                                // the row are kept.
                                userObject.setProvince("");
                                userObject.setProvinceId(result.getJSONObject(0).getString("province"));
                                userObject.setCity("");
                                userObject.setCityId(result.getJSONObject(0).getString("city"));
                                // Saved in onSuccess, before onFinish starts the profile center,
                                // so that screen finds the user when it resumes.
                                myApp.saveObject(userObject, Constant.USEROBJECT);
                            } else {
                                resultCode = 100;
                            }
                        }
                    } catch (JSONException e) {
                        resultCode = -1;
                        e.printStackTrace();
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
                // Both success branches finish this screen. With isBack false the profile center
                // is started first, so it takes this screen's place.
                if (resultCode == 1) {
                    showButtomToast("登录成功");
                    if (isBack) {
                        finish();
                    } else {
                        startActivity(new Intent(activity, ProfileCenterActivity.class));
                        activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
                        finish();
                    }

                } else if (resultCode == -1) {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else {
                    showButtomToast("用户名或密码错误");
                }
            }
        });

    }

    /**
     * Looks up the account by name alone, with no password, using the same quote doubling and JSON
     * quoting as startLogin. On success it saves the account in the same way. Unlike startLogin,
     * it reads success with getInt, keeps the server's error text in msg, and navigates without a
     * success toast.
     */
    private void getUserInfo() {

        String nameEdit = editName.getText().toString().replace("'", "''");
        String jsRequest = "{\"where\":" + JSONObject.quote("name='" + nameEdit + "'") + "}";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "no1_memuser");
        params.put("action", "r");
        params.put("js", jsRequest);

        httpClient.get("http://backend.example:8082/api/cms/", params, new AsyncHttpResponseHandler() {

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
                                userObject.setProvince("");
                                userObject.setProvinceId(result.getJSONObject(0).getString("province"));
                                userObject.setCity("");
                                userObject.setCityId(result.getJSONObject(0).getString("city"));
                                myApp.saveObject(userObject, Constant.USEROBJECT);
                            } else {
                                // No matching row leaves msg empty, so onFinish reaches its last
                                // branch and shows that empty msg.
                                resultCode = 100;
                            }

                        } else {
                            msg = jsonObject.getString("error");
                        }
                    } catch (JSONException e) {
                        resultCode = -1;
                        e.printStackTrace();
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
                if (resultCode == 1) {
                    if (isBack) {
                        finish();
                    } else {
                        startActivity(new Intent(activity, ProfileCenterActivity.class));
                        activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
                        finish();
                    }

                } else if (resultCode == -1) {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else {
                    showButtomToast(msg);
                }
            }
        });
    }

    private void initView() {
        instance = this;
        Intent intent = getIntent();
        // getBooleanExtra gives false when the extra is absent. The catch also falls back to false
        // if reading it throws.
        try {
            isBack = intent.getBooleanExtra("isBack", false);
        } catch (Exception e) {
            isBack = false;
        }
        // Runs each time this screen is created, before any login attempt, with the same key that
        // startLogin saves to and ProfileCenterActivity reads.
        myApp.cleanCookie(Constant.USEROBJECT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        register = (TextView) findViewById(R.id.register);
        getPassword = (TextView) findViewById(R.id.getPassword);
        loginButton = (Button) findViewById(R.id.loginButton);

        editName = (LoginEditText) findViewById(R.id.editName);
        editPassword = (LoginEditText) findViewById(R.id.editPassword);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen without attempting a login.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
