/*
 * Drives the user screens through their form checks, with each tap naming the toast the step must
 * show. Results are checked in three places: the UserObject saved under USEROBJECT, the activity
 * each screen starts or its finishing, and the backend's state. After a password is set or
 * changed, the test logs in with it again, which proves the server stored it. hashNotInTheLog then
 * searches the backend's request lines for that password's md5. The pick helper runs province and
 * city choices as a full start-for-result round trip.
 */
package aap.n1mobile.cn;

import static host.Device.follow;
import static host.Device.open;
import static host.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aap.n1mobile.cn.model.Area;
import aap.n1mobile.cn.model.AreaList;
import aap.n1mobile.cn.model.UserObject;
import aap.n1mobile.cn.ui.main.NewsDetailActivity;
import aap.n1mobile.cn.ui.user.GetPasswordActivity;
import aap.n1mobile.cn.ui.user.LoginActivity;
import aap.n1mobile.cn.ui.user.ProfileCenterActivity;
import aap.n1mobile.cn.ui.user.ProfileCollectionActivity;
import aap.n1mobile.cn.ui.user.ProfileCommentActivity;
import aap.n1mobile.cn.ui.user.ProfileInfoActivity;
import aap.n1mobile.cn.ui.user.ProfileModifyInfoActivity;
import aap.n1mobile.cn.ui.user.ProfileModifyPasswdActivity;
import aap.n1mobile.cn.ui.user.RegisterActivity;
import aap.n1mobile.cn.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 22: the user screens. */
public class UserTest extends AppTest {

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees the next
     * start; null means the screen started nothing.
     */
    private static String started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Null while nobody is logged in, as after a refused login.
     */
    private UserObject user() {
        return (UserObject) app.readObject("USEROBJECT");
    }

    private LoginActivity logIn(String name, String password) {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        type(login, R.id.editName, name);
        type(login, R.id.editPassword, password);
        tap(login.findViewById(R.id.loginButton), "登录成功");
        return login;
    }

    /** No request line, as the server's access log keeps it, holds the hash of password. */
    private static void hashNotInTheLog(String password) {
        for (String line : Backend.requests) {
            assertFalse(line, line.contains(StringUtils.md5(password)));
        }
    }

    /** Taps the picker field of form, picks row position and hands the result back to form. */
    private Activity pick(Activity form, int field, int position, int rows) {
        form.findViewById(field).performClick();
        // Holds the intent and request code the form used; receiveResult below needs that same
        // intent to route the answer.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = open(request.intent);
        ListView list = list(picker);
        until(() -> list.getAdapter().getCount() == rows);
        // A negative position stands for cancelling the picker with back instead of choosing a
        // row.
        if (position < 0) {
            picker.onBackPressed();
        } else {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        // The picker must finish both when a row is chosen and when it is backed out of.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and intent to the form's onActivityResult, as the
        // system would after the picker closed.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void logInChecksItsFieldsAndSavesTheUser() {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        View button = login.findViewById(R.id.loginButton);
        tap(button, "用户名不能为空");
        type(login, R.id.editName, "zhangsan");
        tap(button, "密码不能为空");
        type(login, R.id.editPassword, "wrong");
        tap(button, "用户名或密码错误");
        // A refused login saves no user.
        assertNull(user());
        type(login, R.id.editPassword, "123456");
        tap(button, "登录成功");
        assertEquals("1", user().getUid());
        assertEquals("小张", user().getNickname());
        // A plain login opens the profile centre and closes itself; with isBack, as below, it only
        // closes, returning to whatever opened it.
        assertEquals(ProfileCenterActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());

        LoginActivity back = open(new Intent(app, LoginActivity.class).putExtra("isBack", true));
        type(back, R.id.editName, "zhangsan");
        type(back, R.id.editPassword, "123456");
        tap(back.findViewById(R.id.loginButton), "登录成功");
        assertTrue(back.isFinishing());
        assertNull(started(back));

        // A backslash in the user name must survive the trip to the server and still find that
        // account.
        logIn("corp\\wangwu", "123456");
        assertEquals("小王", user().getNickname());
        hashNotInTheLog("123456");
    }

    @Test
    public void registerChecksEveryFieldInOrderAndPicksProvinceAndCity() {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.register).performClick();
        RegisterActivity form = follow(login);
        View button = form.findViewById(R.id.registerButton);
        // Each row holds a field, the text to type into it, and the toast shown while that field
        // is the first empty one. The loop taps and then fills, so the empty-field checks must
        // come in this order. Some texts are wrong on purpose (a differing confirmation, a bad
        // email, a short phone number) for the format checks further down.
        Object[][] fields = {
                {R.id.editName, "lisi", "用户名不能为空"},
                {R.id.editPwd, "abc123", "密码不能为空"},
                {R.id.editPassword, "abc124", "确认密码不能为空"},
                {R.id.editRealName, "李四", "真实姓名不能为空"},
                {R.id.editNickName, "小李", "昵称不能为空"},
                {R.id.editEmail, "lisi@", "邮箱不能为空"},
                {R.id.editTel, "1380013", "手机号码不能为空"},
                {R.id.editCompanyName, "示例资本集团", "公司名称不能为空"},
                {R.id.editJob, "记者", "职位不能为空"},
        };
        for (Object[] field : fields) {
            tap(button, (String) field[2]);
            type(form, (Integer) field[0], (String) field[1]);
        }
        tap(button, "省份不能为空");
        // Choosing a city before a province is refused with a toast.
        tap(form.findViewById(R.id.cityTv), "请先选择省份");
        // Picks row 1 of the three provinces; the two cities fetched for it are cached under 省份2,
        // as checked below.
        pick(form, R.id.provinceTv, 1, 3);
        assertEquals("广东省", text(form, R.id.provinceTv));
        tap(button, "城市不能为空");
        pick(form, R.id.cityTv, 1, 2);
        assertEquals("深圳市", text(form, R.id.cityTv));
        assertEquals(2, ((AreaList) app.readObject("省份2")).getAreaArrayList().size());
        assertEquals(3, ((AreaList) app.readObject("ALLPROVINCE")).getAreaArrayList().size());
        // A cancelled pick keeps the province already chosen.
        pick(form, R.id.provinceTv, -1, 3);
        assertEquals("广东省", text(form, R.id.provinceTv));

        // With every field filled, the format checks run in order: matching passwords, then email,
        // then phone.
        tap(button, "两次密码不相同");
        type(form, R.id.editPassword, "abc123");
        tap(button, "邮箱格式不正确");
        type(form, R.id.editEmail, "lisi@example.com");
        tap(button, "手机号码格式不正确");
        type(form, R.id.editTel, "13900139000");
        // A name the seed data already holds is refused by the server.
        type(form, R.id.editName, "zhangsan");
        tap(button, "用户名已被占用");

        type(form, R.id.editName, "lisi");
        ShadowToast.reset();
        // Clicked without tap; the wait below is on the form finishing instead.
        button.performClick();
        until(() -> form.isFinishing());
        assertEquals("广东省", user().getProvince());
        // The saved user holds the picked city's id, 202, while the province is kept by name.
        assertEquals("202", user().getCityId());
        assertEquals(ProfileCenterActivity.class.getName(), started(form));
        // Registering also closes the login screen that opened the form.
        assertTrue(login.isFinishing());
        logIn("lisi", "abc123");
        assertEquals("小李", user().getNickname());
        hashNotInTheLog("abc123");
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.getPassword).performClick();
        GetPasswordActivity reset = follow(login);
        View resetButton = reset.findViewById(R.id.getPasswordButton);
        View send = reset.findViewById(R.id.sendCode);
        // Resetting before a code has been mailed is refused.
        tap(resetButton, "请先发送验证码到您的邮箱");
        tap(send, "用户名不能为空");
        type(reset, R.id.editUserName, "nobody");
        tap(send, "用户不存在");
        type(reset, R.id.editUserName, "zhangsan");
        tap(send, "验证码已发送到您的邮箱");
        // Each mail is {to, name, code}, and the code is six digits, zero-padded.
        String[] mail = Backend.outbox.get(0);
        assertEquals("zhangsan@example.com", mail[0]);

        tap(resetButton, "所有项不能为空");
        type(reset, R.id.editNewPs, "new123");
        // Prefixing x gives a code that can never match.
        type(reset, R.id.editCode, "x" + mail[2]);
        type(reset, R.id.editPsAgain, "new124");
        // The password mismatch shows while the code is still wrong, so it is checked before the
        // code is.
        tap(resetButton, "两次密码不相同");
        type(reset, R.id.editPsAgain, "new123");
        // The server finds no stored code for this name that matches the one given.
        tap(resetButton, "验证码错误");
        type(reset, R.id.editCode, mail[2]);
        tap(resetButton, "密码重置成功");
        // The server has replaced the password and deleted the code, so the same code cannot be
        // used twice.
        assertTrue(reset.isFinishing());
        logIn("zhangsan", "new123");
        hashNotInTheLog("new123");
    }

    @Test
    public void profileCentreInfoAndLogOut() {
        loginSeedUser();
        ProfileCenterActivity centre = open(new Intent(app, ProfileCenterActivity.class));
        assertEquals("小张", text(centre, R.id.nickName));
        centre.findViewById(R.id.profileCommentLayout).performClick();
        assertEquals(ProfileCommentActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        centre.findViewById(R.id.profileFavoritesLayout).performClick();
        assertEquals(ProfileCollectionActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        centre.findViewById(R.id.profileInfoLayout).performClick();
        ProfileInfoActivity info = follow(centre);
        assertEquals("小张", text(info, R.id.nickNameTv));
        assertEquals("13800138000", text(info, R.id.telTv));
        assertEquals("zhangsan@example.com", text(info, R.id.emailTv));
        assertEquals("示例科技有限公司", text(info, R.id.companyTv));
        info.findViewById(R.id.loginOut).performClick();
        // Logging out deletes the saved user's file from the app's files folder.
        assertFalse(app.getFileStreamPath("USEROBJECT").exists());
        assertEquals(LoginActivity.class.getName(), started(info));
        assertTrue(info.isFinishing());
        // Logging out also closes the profile centre behind the info screen.
        assertTrue(centre.isFinishing());
    }

    @Test
    public void modifyInfoResolvesRegionNamesChecksAndStoresTheChange() {
        loginSeedUser();
        ProfileInfoActivity info = open(new Intent(app, ProfileInfoActivity.class));
        info.findViewById(R.id.modifyInfoLayout).performClick();
        ProfileModifyInfoActivity modify = follow(info);
        assertEquals("小张", text(modify, R.id.editNickName));
        // The province and city names appear only after loading, hence the wait.
        until(() -> "北京市".equals(text(modify, R.id.provinceTv)) && "西城区".equals(text(modify, R.id.cityTv)));
        // Loading the cities also caches the city list of province 1 under 省份1.
        assertEquals(2, ((AreaList) app.readObject("省份1")).getAreaArrayList().size());

        View button = modify.findViewById(R.id.modifyButton);
        // The real name is the first check to fail for the seed user's data.
        tap(button, "真实姓名不能为空");
        type(modify, R.id.editRealName, "张三");
        type(modify, R.id.editJob, "主编");
        type(modify, R.id.editEmail, "zhangsan.example.com");
        tap(button, "邮箱格式不正确");
        type(modify, R.id.editEmail, "zhangsan@example.com");
        type(modify, R.id.editNickName, "张主编");
        // Both the saved user and the server take the change; the login below reads it back from
        // the server.
        tap(button, "修改成功");
        assertEquals("张主编", user().getNickname());
        assertEquals("西城区", user().getCity());
        logIn("zhangsan", "123456");
        assertEquals("张主编", user().getNickname());
        assertEquals("主编", user().getJob());
    }

    /**
     * Saves a one-area list under key, in the shape in which the app caches region lists.
     */
    private void cacheArea(String key, String code, String name) {
        AreaList areas = new AreaList();
        Area area = new Area();
        area.setCode(code);
        area.setName(name);
        areas.getAreaArrayList().add(area);
        app.saveObject(areas, key);
    }

    @Test
    public void modifyInfoTakesRegionNamesFromTheCachesOfThatProvince() {
        loginSeedUser();
        // Names that differ from the server's show where the screen read them; no wait is needed,
        // because cached names show at once.
        cacheArea("省份1", "102", "缓存的西城区");
        cacheArea("ALLPROVINCE", "1", "缓存的北京市");
        ProfileModifyInfoActivity modify = open(new Intent(app, ProfileModifyInfoActivity.class));
        assertEquals("缓存的北京市", text(modify, R.id.provinceTv));
        assertEquals("缓存的西城区", text(modify, R.id.cityTv));
    }

    @Test
    public void modifyPasswordChecksTheOldOne() {
        loginSeedUser();
        ProfileInfoActivity info = open(new Intent(app, ProfileInfoActivity.class));
        info.findViewById(R.id.modifyPasswdLayout).performClick();
        ProfileModifyPasswdActivity modify = follow(info);
        View button = modify.findViewById(R.id.modifyButton);
        tap(button, "所有项不能为空");
        type(modify, R.id.editOldPs, "000000");
        type(modify, R.id.editNewPs, "654321");
        type(modify, R.id.editPsAgain, "654320");
        // The new-password mismatch is reported before the old password is checked.
        tap(button, "新密码和确认密码不同");
        type(modify, R.id.editPsAgain, "654321");
        // The server changes the password only where the stored one equals the old one given, so a
        // wrong old password changes nothing.
        tap(button, "原密码错误");
        type(modify, R.id.editOldPs, "123456");
        tap(button, "修改成功");
        assertTrue(modify.isFinishing());
        logIn("zhangsan", "654321");
        hashNotInTheLog("654321");
    }

    @Test
    public void myCommentsAndFavouritesOpenTheirArticles() {
        loginSeedUser();
        ProfileCommentActivity comments = open(new Intent(app, ProfileCommentActivity.class));
        ListView commentList = list(comments);
        until(() -> commentList.getAdapter().getCount() == 2);
        // A detached row from the adapter, whose mLayout click opens the commented article.
        View first = commentList.getAdapter().getView(0, null, commentList);
        assertEquals("值得一读", ((TextView) first.findViewById(R.id.mComment)).getText().toString());
        first.findViewById(R.id.mLayout).performClick();
        Intent article = shadowOf(comments).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The article is passed by its id in the newsId extra.
        assertEquals("3", article.getStringExtra("newsId"));

        ProfileCollectionActivity favourites = open(new Intent(app, ProfileCollectionActivity.class));
        ListView favouriteList = list(favourites);
        until(() -> favouriteList.getAdapter().getCount() == 1);
        View row = favouriteList.getAdapter().getView(0, null, favouriteList);
        assertEquals("原创：一家小工厂的转型", ((TextView) row.findViewById(R.id.collectionTitle)).getText().toString());
        // The time shows in the backend's yyyy-MM-dd HH:mm form.
        assertEquals("2026-12-14 12:30", ((TextView) row.findViewById(R.id.collectionTime)).getText().toString());
        // Here the whole row takes the click, unlike the comment row.
        row.performClick();
        assertEquals("3", shadowOf(favourites).getNextStartedActivity().getStringExtra("newsId"));

        // With the server down, loading the comments shows the network-error toast.
        Backend.down = true;
        open(new Intent(app, ProfileCommentActivity.class));
        untilToast("网络异常，请检查网络");
    }
}
