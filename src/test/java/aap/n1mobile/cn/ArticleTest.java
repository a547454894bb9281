/*
 * Tests of the article screen NewsDetailActivity and the screens it opens: the loaded fields and
 * web content, related news and the detail advert, comments for guests and logged-in users,
 * sharing, favourites, the JavaScript image bridge, and the image viewer NetImageActivity. Most
 * tests open an article by newsId through openArticle, which keeps the screen in the detail field
 * that the text, comments and nextStarted helpers read. They then wait with until for the loaded
 * title or a toast before checking.
 */
package aap.n1mobile.cn;

import static host.Device.follow;
import static host.Device.open;
import static host.Device.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aap.n1mobile.cn.model.HotNews;
import aap.n1mobile.cn.model.Relink;
import aap.n1mobile.cn.model.UserObject;
import aap.n1mobile.cn.ui.common.NetImageActivity;
import aap.n1mobile.cn.ui.common.WebActivity;
import aap.n1mobile.cn.ui.main.NewsDetailActivity;
import aap.n1mobile.cn.ui.myselfview.MyListView;
import aap.n1mobile.cn.ui.user.LoginActivity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6 to 11 and 23: an article, its comments, sharing, favourites, its images, web pages. */
public class ArticleTest extends AppTest {

    /**
     * Set by openArticle, or directly in one test. Opening another article replaces it, so the
     * helpers always read the latest screen.
     */
    private NewsDetailActivity detail;

    private NewsDetailActivity openArticle(String id) {
        detail = open(new Intent(app, NewsDetailActivity.class).putExtra("newsId", id));
        return detail;
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private void untilLoaded() {
        // An empty title means the article request has not answered yet.
        until(() -> text(R.id.newsTitle).length() > 0);
    }

    private ListAdapter comments() {
        // The comment list's adapter is a HeaderViewListAdapter, so it is unwrapped to count only
        // comment rows.
        return ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
    }

    private String nextStarted() {
        Intent next = shadowOf(detail).peekNextStartedActivity();
        // Peeks instead of taking the intent, so a later getNextStartedActivity still sees it.
        // Returns null when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void articleShowsItsFieldsContentRelatedNewsAndTheDetailAd() {
        HotNews ad = new HotNews();
        ad.setUrl("http://www.newsapp.example/detail-ad");
        ad.setImgName("http://back.newsapp.example:8082/uploads/ad/8.png");
        // A cached detail ad should make the ad image visible and give it the URL that is checked
        // when the image is tapped.
        app.saveObject(ad, "DETAIL_AD");
        openArticle("1");
        untilLoaded();
        assertEquals("人工智能走进新闻编辑部", text(R.id.newsTitle));
        assertEquals("来源:科技日报", text(R.id.comeFrom));
        assertEquals("日期:  2026-12-16 09:30", text(R.id.postTime));
        assertEquals("编辑部开始用新工具整理稿件。", text(R.id.summary));
        WebView page = (WebView) detail.findViewById(R.id.mWebView);
        // The body is checked inside the data last loaded into the WebView, because the content is
        // loaded as data and not from a URL.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<p>编辑部开始用新工具整理稿件。</p>"));

        MyListView related = (MyListView) detail.findViewById(R.id.relinkListView);
        assertEquals(5, related.getAdapter().getCount());
        Relink first = (Relink) related.getAdapter().getItem(0);
        // Clicking the first related row must start an activity that carries that row's id as
        // newsId.
        related.getAdapter().getView(0, null, related).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(first.getId(), opened.getStringExtra("newsId"));

        View adImage = detail.findViewById(R.id.mAdImage);
        assertEquals(View.VISIBLE, adImage.getVisibility());
        adImage.performClick();
        WebActivity web = follow(detail);
        // WebActivity's content root holds its WebView as the first child.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.newsapp.example/detail-ad", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void emptySourceAndSummaryAndAnUnknownArticle() {
        openArticle("2");
        untilLoaded();
        assertEquals("来源:示例新闻", text(R.id.comeFrom));
        // Per the test name, article 2 has an empty source and summary. The source line then shows
        // a default text, and the summary view is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.summary).getVisibility());

        // An id the server does not know should end in an error toast and the screen finishing.
        openArticle("999");
        untilToast("文章不存在");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void commentsAreListedAndAGuestIsSentToLogIn() {
        openArticle("1");
        until(() -> comments().getCount() == 1);
        assertEquals("写得很好", comment(0, R.id.mComment));
        TextView send = (TextView) detail.findViewById(R.id.sendText);
        // Send is clickable only while the comment field holds text.
        assertFalse(send.isClickable());
        ((EditText) detail.findViewById(R.id.commentEt)).setText("好文章");
        assertTrue(send.isClickable());
        send.performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isBack", false));
    }

    private String comment(int position, int field) {
        View row = comments().getView(position, null, list(detail));
        return ((TextView) row.findViewById(field)).getText().toString();
    }

    @Test
    public void aLoggedInUserPostsACommentAndSeesItListed() {
        loginSeedUser();
        openArticle("1");
        until(() -> comments().getCount() == 1);
        EditText field = (EditText) detail.findViewById(R.id.commentEt);
        field.setText("好文章");
        detail.findViewById(R.id.sendText).performClick();
        untilToast("发布成功");
        // A successful post clears the field. The list then reloads to two comments, with the new
        // one first and under the seed user's name.
        assertEquals("", field.getText().toString());
        until(() -> comments().getCount() == 2);
        assertEquals("好文章", comment(0, R.id.mComment));
        assertEquals("zhangsan", comment(0, R.id.mUserName));
    }

    @Test
    public void aCommentFromAnUnknownUserIsRefused() {
        // The same saved user but with an id the server has no record of, so the post is refused
        // and the server's reason appears in the toast.
        UserObject stranger = loginSeedUser();
        stranger.setUid("999");
        app.saveObject(stranger, "USEROBJECT");
        openArticle("1");
        ((EditText) detail.findViewById(R.id.commentEt)).setText("好文章");
        detail.findViewById(R.id.sendText).performClick();
        untilToast("评论失败：用户或文章不存在");
    }

    @Test
    public void shareSendsTheTitleAndLink() {
        openArticle("1");
        untilLoaded();
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a colon and the article's public link.
        assertEquals("人工智能走进新闻编辑部:http://app.newsapp.example/1_showm.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesAreAddedOnceAndRememberedOnTheNextVisit() {
        openArticle("1");
        shadowOf(detail).clickMenuItem(R.id.action_collection);
        // Without a saved user, the favourite menu item sends the guest to log in instead.
        assertEquals(LoginActivity.class.getName(), nextStarted());

        loginSeedUser();
        openArticle("1");
        untilLoaded();
        shadowOf(detail).clickMenuItem(R.id.action_collection);
        untilToast("收藏成功");
        shadowOf(detail).clickMenuItem(R.id.action_collection);
        // The second tap is checked at once, with no wait, so its toast comes without a server
        // round trip.
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        openArticle("1");
        // Reopening loads the favourite state again, and the private isCollection field turns true
        // once that answer has arrived.
        until(() -> Boolean.TRUE.equals(ReflectionHelpers.getField(detail, "isCollection")));
        shadowOf(detail).clickMenuItem(R.id.action_collection);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggingInFromTheArticleThenAFavouriteAlreadyThereGetsTheServersAnswer() {
        // Built with a controller so the same screen can later be paused, stopped and resumed, the
        // way coming back from login moves it.
        ActivityController<NewsDetailActivity> screen = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("newsId", "3")).setup();
        detail = screen.get();
        untilLoaded();
        shadowOf(detail).clickMenuItem(R.id.action_collection);
        LoginActivity login = follow(detail);
        ((TextView) login.findViewById(R.id.editName)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.editPassword)).setText("123456");
        tap(login.findViewById(R.id.loginButton), "登录成功");
        assertTrue(login.isFinishing());
        // Brings the article screen back to the foreground after login finishes. The next
        // favourite tap then reaches the server, whose answer for article 3 is the toast awaited
        // below.
        screen.pause().stop().restart().start().resume();
        // Cleared so the wait below sees only the toast from this tap.
        ShadowToast.reset();
        shadowOf(detail).clickMenuItem(R.id.action_collection);
        untilToast("已经收藏过了");
    }

    @Test
    public void anImageTappedInTheArticleOpensThatImage() throws Exception {
        openArticle("1");
        WebView page = (WebView) detail.findViewById(R.id.mWebView);
        // The page exposes the bridge under the name imagelistner. openImage must carry the
        // JavascriptInterface annotation, which newer platforms require before page script may
        // call a method.
        NewsDetailActivity.JavascriptInterface bridge =
                (NewsDetailActivity.JavascriptInterface) shadowOf(page).getJavascriptInterface("imagelistner");
        assertNotNull(NewsDetailActivity.JavascriptInterface.class.getMethod("openImage", String.class)
                .getAnnotation(android.webkit.JavascriptInterface.class));
        // Calling the bridge directly, as the page script would, must start NetImageActivity with
        // the URL under imageUrl.
        bridge.openImage("http://back.newsapp.example:8082/uploads/article/1-content.png");
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(NetImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://back.newsapp.example:8082/uploads/article/1-content.png", image.getStringExtra("imageUrl"));
    }

    @Test
    public void anImageIsShownSquareAndSavedAsPng() throws Exception {
        String url = "http://cms.appserver.example:8082/uploads/publicno/1.png";
        NetImageActivity viewer = open(new Intent(app, NetImageActivity.class).putExtra("imageUrl", url));
        View image = viewer.findViewById(R.id.mImage);
        // The image view stays hidden until its download finishes.
        until(() -> image.getVisibility() == View.VISIBLE);
        int width = viewer.getResources().getDisplayMetrics().widthPixels;
        // The image is shown square: both sides equal the display width.
        assertEquals(width, image.getLayoutParams().width);
        assertEquals(width, image.getLayoutParams().height);

        image.performLongClick();
        // A long press opens a dialog whose first item saves the image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        untilToast("保存成功");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "appdata/app_image").listFiles();
        assertEquals(1, saved.length);
        byte[] png = Files.readAllBytes(saved[0].toPath());
        // A PNG file begins with one byte followed by the ASCII letters PNG, so bytes 1 to 3 are
        // compared.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

        NetImageActivity missing = open(new Intent(app, NetImageActivity.class)
                .putExtra("imageUrl", "http://cms.appserver.example:8082/missing.png"));
        // An image that failed to load still offers the save dialog, and saving it reports
        // failure.
        missing.findViewById(R.id.mImage).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        untilToast("保存失败");
    }
}
