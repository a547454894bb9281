/*
 * Displays the signed-in user's nickname, phone, email and company, with links to the edit-info
 * and change-password screens. onCreate binds the views and listeners once, while onStart re-reads
 * the stored user each time the screen becomes visible, so changes saved under the same key appear
 * on return. Logging out clears the stored user, opens LoginActivity and finishes both this screen
 * and the profile center.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.model.UserObject;
import aap.n1mobile.cn.ui.base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ProfileInfoActivity extends BaseActivity{
    private RelativeLayout modifyInfoLayout,modifyPasswdLayout;
    private Button loginOut;
    private TextView nickNameTv,telTv,emailTv,companyTv;// 声明昵称，电话，邮箱，公司
    private UserObject userObject = new UserObject();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
        // Views must be found before setListener attaches handlers to them.
        initFindView();
        initView();
        setListener();
    }
    //实现各种监听
    private void setListener(){
        //移动到登录
        loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored user entry before the login screen opens.
                myApp.cleanCookie(Constant.USEROBJECT);
                startActivity(new Intent(activity,LoginActivity.class));
                // Finishes the profile center through its static instance reference, so going back
                // from login does not return to the profile screens.
                ProfileCenterActivity.instance.finish();
                finish();
            }
        });
        modifyInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ProfileModifyInfoActivity.class));
                // Slide transition: the new screen enters from the right and this one leaves to
                // the left; the call must follow startActivity to take effect.
                activity.overridePendingTransition(R.anim.app_activity_in_from_right,R.anim.app_activity_out_to_left);
            }
        });
        modifyPasswdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ProfileModifyPasswdActivity.class));
                activity.overridePendingTransition(R.anim.app_activity_in_from_right,R.anim.app_activity_out_to_left);
            }
        });
    }
    //实现控件的初始化
    private void initFindView(){
        nickNameTv = (TextView) findViewById(R.id.nickNameTv);
        telTv = (TextView) findViewById(R.id.telTv);
        emailTv = (TextView) findViewById(R.id.emailTv);
        companyTv = (TextView) findViewById(R.id.companyTv);
        modifyInfoLayout = (RelativeLayout) findViewById(R.id.modifyInfoLayout);
        modifyPasswdLayout = (RelativeLayout) findViewById(R.id.modifyPasswdLayout);
        loginOut = (Button) findViewById(R.id.loginOut);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen and assumes a UserObject is stored under USEROBJECT.
        userObject = (UserObject) myApp.readObject(Constant.USEROBJECT);
        nickNameTv.setText(userObject.getNickname());
        telTv.setText(userObject.getTel());
        emailTv.setText(userObject.getEmail());
        companyTv.setText(userObject.getCompany());
    }

    private void initView(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // The up arrow simply closes this screen; other menu items are passed to the base class.
        if(item.getItemId() == android.R.id.home){
            finish();
            flag =true;
        }else{
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
