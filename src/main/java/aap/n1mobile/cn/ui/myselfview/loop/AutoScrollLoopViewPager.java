package aap.n1mobile.cn.ui.myselfview.loop;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A banner pager that, once started, moves to the next page every few seconds and from the last
 * page back to the first.
 */
public class AutoScrollLoopViewPager extends ViewPager {

	private static final long INTERVAL = 3000;
	private boolean autoScroll = false;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count, getCurrentItem() + 1 < count);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		autoScroll = true;
		removeCallbacks(next);
		postDelayed(next, INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
