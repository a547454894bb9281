/*
 * Shows the signed-in user's nickname and opens the info, comment and favorites screens. Each time
 * the screen resumes, it reloads the UserObject that LoginActivity saves under
 * Constant.USEROBJECT. If none is stored, or its nickname is empty, it opens LoginActivity and
 * closes itself. LoginActivity in turn opens this screen after a successful login unless it was
 * started with isBack.
 */
package aap.n1mobile.cn.ui.user;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.config.Constant;
import aap.n1mobile.cn.model.UserObject;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.util.LogUtils;
import aap.n1mobile.cn.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProfileCenterActivity extends BaseActivity {

    /**
     * Set to this in initView, so it refers to the most recently created profile center.
     */
    public static ProfileCenterActivity instance;

    private TextView nickName;
    private LinearLayout profileInfoLayout;
    private LinearLayout profileCommentLayout;
    private LinearLayout profileFavoritesLayout;
    /**
     * Starts as an empty object and is replaced in onResume by whatever readObject returns, which
     * may be null.
     */
    private UserObject userObject = new UserObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_center);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done in onResume rather than onCreate, so the check and the nickname refresh each time
        // this screen comes back to the foreground, for example after a child screen it opened is
        // closed.
        userObject = (UserObject) myApp.readObject(Constant.USEROBJECT);
        if (userObject != null) {
            // A stored user with an empty nickname is handled like no stored user: the login
            // screen replaces this one.
            if (!StringUtils.isEmpty(userObject.getNickname())) {
                LogUtils.e("userObject.getNickname():" + userObject.getNickname());
                nickName.setText(userObject.getNickname());
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(activity, LoginActivity.class));
            finish();
        }

    }

    private void initView() {
        instance = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        nickName = (TextView) findViewById(R.id.nickName);
        profileInfoLayout = (LinearLayout) findViewById(R.id.profileInfoLayout);
        profileCommentLayout = (LinearLayout) findViewById(R.id.profileCommentLayout);
        profileFavoritesLayout = (LinearLayout) findViewById(R.id.profileFavoritesLayout);

        // Each row opens its screen on top of this one with the same slide-in animation. This
        // screen stays underneath and rechecks the stored user when it resumes.
        profileInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ProfileInfoActivity.class));
                activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
            }
        });
        profileCommentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ProfileCommentActivity.class));
                activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
            }
        });
        profileFavoritesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ProfileCollectionActivity.class));
                activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
