/*
 * Stand-in for the device's launcher (the app's host here is Robolectric): starts the stand-in
 * back end, launches the manifest's launcher activity, lets the splash end, then prints what the
 * main screen shows and saves it as target/main-screen.png. Run: see README.md.
 */
package host;

import static host.Device.follow;
import static host.Device.launch;
import static host.Device.until;
import static org.robolectric.Shadows.shadowOf;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.model.News;
import aap.n1mobile.cn.ui.myselfview.refreash.PullToRefreshListView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launchApp() throws Exception {
        Backend.start();
        Activity splash = launch();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        FragmentActivity main = follow(splash);
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        ListAdapter rows = ((PullToRefreshListView) home.findViewById(R.id.mListView)).getRefreshableView().getAdapter();
        TextView banner = (TextView) home.findViewById(R.id.bannerTitle);
        // Unlike a device launcher, which starts the activity and leaves it running, this one
        // blocks until the home list has more than three rows and the banner has text, then waits
        // another 1.5 seconds of wall-clock time before it reads the screen.
        until(() -> rows.getCount() > 3 && banner.getText().length() > 0);
        long shown = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > shown); // images arrive

        ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
        StringBuilder channels = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            channels.append(i == 0 ? "" : " | ").append(pager.getAdapter().getPageTitle(i));
        }
        System.out.println("Main screen: " + main.getClass().getSimpleName());
        System.out.println("Channels: " + channels);
        System.out.println("Banner: " + banner.getText());
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof News) {
                News news = (News) rows.getItem(i);
                System.out.println((Boolean.TRUE.equals(news.getIsRecommenedData()) ? "[推荐] " : "       ")
                        + news.getTitle() + "  " + news.getPostTime());
            }
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
