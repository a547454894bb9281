/*
 * Main screen holding a ViewPager whose adapter builds one fragment for each entry of TITLES and
 * uses the same string resources as page titles. The options menu opens search or the profile
 * centre with a right-to-left slide. The back key goes to the application object instead of
 * finishing only this screen.
 */
package aap.n1mobile.cn.ui.main;

import aap.n1mobile.cn.R;
import aap.n1mobile.cn.ui.base.BaseActivity;
import aap.n1mobile.cn.ui.user.ProfileCenterActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The main screen: one page a channel, titled as HomeFragment's TITLES; the last channel lists
 * the enterprise public accounts.
 */
public class MainActivity extends BaseActivity {

    /**
     * The order fixes the pages: entries 0 to 11 become HomeFragment.newInstance(index), and the
     * last entry, index 12, becomes the public-account page. Inserting a title shifts the index of
     * every channel after it.
     */
    private final int[] TITLES = {R.string.home, R.string.original, R.string.list, R.string.research,
            R.string.zongcai_huikeshi, R.string.capital, R.string.industry, R.string.company, R.string.project,
            R.string.activity, R.string.shangqing, R.string.liepin, R.string.enterprise_public_no};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        // FragmentPagerAdapter calls getItem only when a page has no fragment in the manager yet,
        // so each page's fragment is built once and then reused.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only the last position gets the public-account page, passed its title text.
                // Every other position passes just its index.
                if (position == TITLES.length - 1) {
                    return EnterprisePublicNoFragment.newInstance(getString(TITLES[position]));
                }
                return HomeFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items share the slide animation below, while any other item returns early
        // through the superclass and skips it.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(activity, SearchActivity.class));
        } else if (item.getItemId() == R.id.action_profile) {
            startActivity(new Intent(activity, ProfileCenterActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Goes to exitApp rather than the default finish, so the screens BaseActivity recorded can
        // be closed together.
        myApp.exitApp(activity);
    }
}
