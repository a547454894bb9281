/*
 * Header and content stack vertically in this LinearLayout. Negative top padding hides the header,
 * and the layout's own scrollY slides it into view. Touches go in two steps: onInterceptTouchEvent
 * watches moves until one passes the touch slop in a usable direction and then claims the gesture,
 * after which onTouchEvent tracks the pull and decides what to do on release. The header and
 * footer states record what is running. The owner must call the matching complete method when its
 * work ends, or no new refresh or load can start.
 */
package aap.n1mobile.cn.ui.myselfview.refreash;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A view of type T under a header that is pulled down to refresh. The header sits above the top
 * edge; a pull past its height and a release start a refresh, which lasts until
 * onPullDownRefreshComplete. The footer shows loading of the next page, started by the
 * subclass (scroll loading) or by a pull up at the end (pull loading).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * onPullDownToRefresh is called from startRefreshing and onPullUpToRefresh from startLoading,
     * each right after the matching layout turns REFRESHING.
     */
    public interface OnRefreshListener<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header moves by the finger's travel divided by this. */
    private static final float OFFSET_RADIO = 2f;
    /**
     * Milliseconds for a smooth header move; a non-smooth move uses 0 and jumps at once.
     */
    private static final int SCROLL_DURATION = 150;

    protected final LoadingLayout headerLayout;
    protected final LoadingLayout footerLayout;
    private final T refreshableView;
    /**
     * Moves shorter than the system slop never claim the gesture, so taps and small jitters still
     * reach the content.
     */
    private final int touchSlop;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    /**
     * Pulling up is ignored unless a caller turns this on; scroll loading likewise starts off.
     */
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    /**
     * Once false, startLoading returns early and the footer shows NO_MORE_DATA.
     */
    private boolean hasMoreData = true;
    /**
     * Stays 0 until the first layout has measured the header.
     */
    private int headerHeight;
    /**
     * Set on each down in the intercept step and then on every handled move.
     */
    private float lastY;
    /** 1 while the header is pulled down, -1 while pulling up at the end, else 0. */
    private int dragging;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the content fill whatever space the header leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * The subclass reports whether the content sits at its top, so a downward drag pulls the
     * header instead of scrolling.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * The subclass reports whether the content sits at its end, so an upward drag can trigger a
     * load.
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        headerLayout.setLastUpdatedLabel(label);
    }

    /**
     * The header's state is the only record of a running refresh.
     */
    public boolean isPullRefreshing() {
        return headerLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    private boolean isPullLoading() {
        return footerLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    /**
     * Starts a refresh from code after delayMillis, as if the header had been pulled, whether or
     * not pulling is enabled.
     */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        // headerHeight is read when the runnable runs, not when it is posted. If that is still
        // before the first layout, the height is 0 and the header is not scrolled into view.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollHeaderTo(-headerHeight, smoothScroll);
                startRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        // A header not in REFRESHING keeps its state, but it slides back to hidden in every case.
        if (isPullRefreshing()) {
            headerLayout.setState(ILoadingLayout.State.RESET);
        }
        scrollHeaderTo(0, true);
    }

    public void onPullUpRefreshComplete() {
        // Only a running load is closed, ending on RESET or NO_MORE_DATA according to hasMoreData.
        if (isPullLoading()) {
            footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    /**
     * With false the footer says there is no more data, and no next page is loaded.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // While a load runs the footer keeps its spinner; the new value shows once
        // onPullUpRefreshComplete is called.
        if (!isPullLoading()) {
            footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    protected void startRefreshing() {
        // A second start during a running refresh, for example from doPullRefreshing, does
        // nothing, so the listener gets one call for each refresh.
        if (isPullRefreshing()) {
            return;
        }
        headerLayout.setState(ILoadingLayout.State.REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        // Skips when a load is already running or there is no more data, so the listener is never
        // asked for a page past the end.
        if (isPullLoading() || !hasMoreData) {
            return;
        }
        footerLayout.setState(ILoadingLayout.State.REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private void scrollHeaderTo(int y, boolean smooth) {
        // Animates the scrollY property: 0 hides the header, and -headerHeight shows all of it
        // above the content.
        ObjectAnimator.ofInt(this, "scrollY", y).setDuration(smooth ? SCROLL_DURATION : 0).start();
    }

    /**
     * Keeps the header, whatever its height, just above the top edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The padding is updated only when the height changes, not on every layout.
        if (headerHeight != headerLayout.getContentSize()) {
            headerHeight = headerLayout.getContentSize();
            // The padding is applied on the next message rather than inside this layout pass. For
            // a 120 px header, a padding of -120 leaves the header just above the top edge.
            post(new Runnable() {
                @Override
                public void run() {
                    setPadding(0, -headerHeight, 0, 0);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture clears dragging and records where it began.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragging == 0) {
            // Measured from the down point rather than the last move, so a slow drag adds up until
            // it passes the slop.
            float deltaY = ev.getY() - lastY;
            if (Math.abs(deltaY) > touchSlop) {
                // A pull down needs refresh enabled, no refresh running and the content at its
                // top. A pull up needs pull loading on and the content at its end. A move past the
                // slop that meets neither condition leaves dragging at 0, so the content keeps the
                // events and later moves are tested again.
                if (deltaY > 0 && pullRefreshEnabled && !isPullRefreshing() && isReadyForPullDown()) {
                    dragging = 1;
                } else if (deltaY < 0 && pullLoadEnabled && isReadyForPullUp()) {
                    dragging = -1;
                }
            }
        }
        // Returning true sends the rest of the gesture to onTouchEvent, and the content receives a
        // cancel.
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Unlike the intercept step, lastY now advances with every event, so deltaY is the
                // travel of one step.
                float deltaY = ev.getY() - lastY;
                lastY = ev.getY();
                if (dragging == 1) {
                    // The header grows by half of each step. At offset 40 (scrollY -40), a 30 px
                    // move down gives 40 + 15 = 55. Moving up shrinks it, and max keeps it at 0 or
                    // more.
                    int offset = Math.max(0, (int) (-getScrollY() + deltaY / OFFSET_RADIO));
                    scrollTo(0, -offset);
                    // A header not yet measured has height 0, which would divide by zero, so a
                    // scale of 1 is passed and the hint shows fully.
                    headerLayout.onPull(headerHeight == 0 ? 1f : offset / (float) headerHeight);
                    // With a 120 px header, an offset of 121 or more means release will refresh;
                    // 120 or less shows only the pull hint.
                    headerLayout.setState(offset > headerHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
                            : ILoadingLayout.State.PULL_TO_REFRESH);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == 1) {
                    // A release beyond the header height snaps the header fully into view and
                    // refreshes. A shorter pull resets the header and slides it away.
                    if (headerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        scrollHeaderTo(-headerHeight, true);
                        startRefreshing();
                    } else {
                        headerLayout.setState(ILoadingLayout.State.RESET);
                        scrollHeaderTo(0, true);
                    }
                } else if (dragging == -1) {
                    // A claimed upward drag starts a load on release, whatever its length beyond
                    // the slop; moves during it scroll nothing.
                    startLoading();
                }
                // Cleared here so the next gesture starts unclaimed.
                dragging = 0;
                break;
            default:
                break;
        }
        // A claimed move and every ACTION_UP return true. A cancel returns false, because dragging
        // has just been cleared.
        return dragging != 0 || ev.getActionMasked() == MotionEvent.ACTION_UP;
    }
}
