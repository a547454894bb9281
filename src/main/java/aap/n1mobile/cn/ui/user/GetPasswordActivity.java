/*
 * Lets a user reset a forgotten password with two calls to the same CMS endpoint. Tapping the
 * send-code button with a non-empty user name asks the server to issue a reset code, and only a
 * reported success sets isSendCode and sendCodeUserName. The reset button refuses to act until
 * then. After checking that every field is filled and the two passwords match, it posts the code
 * and the md5 of the new password for the captured name. Each request's handler records a result
 * code in onSuccess or onFailure and acts on it in onFinish, where a successful reset closes the
 * screen.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.ui.myselfview.LoginAutoCompleteEdit;
import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.StringUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPasswordActivity extends BaseActivity {

    // 用户帐号
    private LoginAutoCompleteEdit editUserName;
    private LoginAutoCompleteEdit editCode;
    private LoginAutoCompleteEdit editNewPs;
    private LoginAutoCompleteEdit editPsAgain;
    private Button sendCode;
    private Button getPasswordButton;
    /**
     * Set to true only in startSendCode's onFinish after a reported success, and never set back to
     * false; each later successful send overwrites sendCodeUserName.
     */
    private Boolean isSendCode = false;
    /**
     * startGetPassword sends this captured name, not the current text of editUserName, so editing
     * the name field after a code was issued doesn't change which account the reset targets.
     */
    private String sendCodeUserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_password);
        initView();
    }

    private void initView() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        editUserName = (LoginAutoCompleteEdit) findViewById(R.id.editUserName);
        editCode = (LoginAutoCompleteEdit) findViewById(R.id.editCode);
        editNewPs = (LoginAutoCompleteEdit) findViewById(R.id.editNewPs);
        editPsAgain = (LoginAutoCompleteEdit) findViewById(R.id.editPsAgain);
        sendCode = (Button) findViewById(R.id.sendCode);
        getPasswordButton = (Button) findViewById(R.id.getPasswordButton);
        sendCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the name is checked before sending, so an empty name never reaches the
                // server.
                if (StringUtils.isEmpty(editUserName.getText().toString())) {
                    showButtomToast("用户名不能为空");
                } else {
                    startSendCode();
                }
            }
        });
        getPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and the first failure wins: no code sent yet, then
                // an empty new password, code or repeat field, then a mismatch. For example, with
                // a code sent, all fields filled and passwords "abc" and "abd", only the mismatch
                // toast appears and no request is made.
                if (isSendCode) {
                    if (StringUtils.isEmpty(editNewPs.getText().toString())) {
                        showButtomToast("所有项不能为空");
                    } else if (StringUtils.isEmpty(editCode.getText()
                            .toString())) {
                        showButtomToast("所有项不能为空");
                    } else if (StringUtils.isEmpty(editPsAgain.getText()
                            .toString())) {
                        showButtomToast("所有项不能为空");
                    } else {
                        if (editNewPs.getText().toString()
                                .equals(editPsAgain.getText().toString())) {
                            startGetPassword();
                        } else {
                            showButtomToast("两次密码不相同");
                        }
                    }
                } else {
                    showButtomToast("请先发送验证码到您的邮箱");
                }
            }
        });
    }

    /**
     * The js value is a hand-built JSON string. JSONObject.quote adds the surrounding quotes to
     * the name and code and escapes quotes and backslashes, so a name containing a double quote
     * still gives valid JSON. The md5 result is placed between literal quotes without quoting.
     */
    private void startGetPassword() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "checklosepasswordcode");
        params.put("action", "r");
        params.put("js",
                "{\"name\":" + JSONObject.quote(sendCodeUserName) + ",\"code\":"
                        + JSONObject.quote(editCode.getText().toString()) + ",\"newpwd\":\""
                        + StringUtils.md5(editNewPs.getText().toString())
                        + "\"}");

        httpClient.post("http://backend.example:8082/api/cms/", params, new AsyncHttpResponseHandler() {

            // onSuccess or onFailure overwrite this before onFinish reads it. 1 means done, -1
            // means the request or response failed, and any other value is a server-reported error
            // whose text is in msg.
            int resultCode = 100;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();

                showProgressBar(true, getString(R.string.load_ing));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e(content);

                // An empty body, a body that isn't JSON, or one with no integer success field all
                // end as -1 and are shown as a network error. For example,
                // {"success":0,"error":"bad code"} gives resultCode 0 and msg "bad code".
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");

                        if (resultCode != 1) {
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
                // Only a success closes the screen. On any failure the fields keep their contents
                // so the user can retry.
                if (resultCode == 1) {
                    showButtomToast(getString(R.string.get_success));
                    finish();
                } else if (resultCode == -1) {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else {
                    showButtomToast(msg);
                }
            }
        });
    }

    /**
     * Sends only the quoted name, using GET. Nothing is recorded until onFinish sees success, so
     * the reset button stays blocked while this request is in flight and after it fails.
     */
    private void startSendCode() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("object", "makelosepasswordcode");
        params.put("action", "r");
        params.put("js", "{\"name\":" + JSONObject.quote(editUserName.getText().toString())
                + "}");

        httpClient.get("http://backend.example:8082/api/cms/", params, new AsyncHttpResponseHandler() {

            int resultCode = 100;
            String msg = "";

            @Override
            public void onStart() {
                super.onStart();

                showProgressBar(true, getString(R.string.send_ing));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e(content);

                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        resultCode = jsonObject.getInt("success");

                        if (resultCode != 1) {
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
                    showButtomToast(getString(R.string.send_success));
                    isSendCode = true;
                    // The name is read at finish time, so a change made to the field while the
                    // request was in flight is what gets captured.
                    sendCodeUserName = editUserName.getText().toString();
                } else if (resultCode == -1) {
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                } else {
                    showButtomToast(msg);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in initView just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
