/*
 * Lets the logged-in user change their password. The button handler checks the three inputs, and
 * startModifyPassword posts the user's uid with the old and new passwords passed through
 * StringUtils.md5, then reports the server's answer. The stored UserObject is read once in
 * initView and supplies only the uid; nothing is written back on success.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.model.UserObject;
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

/**
 *  修改密码界面
 *
 */
public class ProfileModifyPasswdActivity extends BaseActivity {

    private LoginAutoCompleteEdit editOldPs, editNewPs, editPsAgain;
    private Button modifyButton;
    private UserObject userObject = new UserObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        editOldPs = (LoginAutoCompleteEdit) findViewById(R.id.editOldPs);
        editNewPs = (LoginAutoCompleteEdit) findViewById(R.id.editNewPs);
        editPsAgain = (LoginAutoCompleteEdit) findViewById(R.id.editPsAgain);
        modifyButton = (Button) findViewById(R.id.modifyButton);
        // The stored user must be present before the button is used, since startModifyPassword
        // reads its uid.
        userObject =(UserObject) myApp.readObject(Constant.USEROBJECT);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each empty field gets the same toast; only when all three are filled is the new
                // password compared with its confirmation, e.g. "abc" against "abd" shows the
                // mismatch toast and sends nothing.
                if (StringUtils.isEmpty(editOldPs.getText().toString())){
                    showButtomToast("所有项不能为空");
                }else if (StringUtils.isEmpty(editNewPs.getText().toString())){
                    showButtomToast("所有项不能为空");
                }else if (StringUtils.isEmpty(editPsAgain.getText().toString())){
                    showButtomToast("所有项不能为空");
                }else if (editNewPs.getText().toString().equals(editPsAgain.getText().toString())){
                    startModifyPassword();
                }else {
                    showButtomToast("新密码和确认密码不同");
                }
            }
        });
    }

    /**
     * 开始修改密码
     */
    private void startModifyPassword() {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("object","no1_memuser_updatepwd");
        params.put("action","u");
        // The typed passwords go through StringUtils.md5 before being placed in the body; the uid
        // is inserted unquoted, as a JSON number.
        params.put("js","{\"id\":"+userObject.getUid()+",\"oldpwd\":\""+StringUtils.md5(editOldPs.getText().toString())+"\",\"pwd\":\""
                +StringUtils.md5(editNewPs.getText().toString())+"\"}");
        client.post("http://api.profile-service.example:8082/api/cms/", params, new AsyncHttpResponseHandler() {
            // Set by onSuccess or onFailure before onFinish reads it. A value of 1 means success
            // and -1 means a network failure or an empty or unparsable reply; any other code shows
            // the server's "error" text kept in msg.
            int resultCode = 100;
            String msg = "";
            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true,getString(R.string.modify_ing));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtils.e(content);
                if (!StringUtils.isEmpty(content)){
                    try {
                        JSONObject jsonObject = new JSONObject(content);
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
                // Only success closes the screen; otherwise it stays open with the inputs kept so
                // the user can try again.
                if (resultCode == 1){
                    showButtomToast(getString(R.string.modify_success));
                    finish();
                }else if (resultCode == -1){
                    showButtomToast(getString(R.string.pull_to_refresh_network_error));
                }else {
                    showButtomToast(msg);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The up arrow closes the screen and the item counts as handled; other items go to the
        // base class.
        if (item.getItemId() == android.R.id.home){
            finish();
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
