package aap.n1mobile.cn.ui.myselfview.refreash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. With scroll loading on, the footer is the list's last row, and
 * scrolling it into view loads the next page while there is more data.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    /** What the last onScroll saw: first visible row, visible rows, all rows. */
    private int lastFirstVisible = -1;
    private int lastVisibleCount;
    private int lastTotalCount;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        ListView listView = getRefreshableView();
        if (scrollLoadEnabled && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerLayout, null, false);
        } else if (!scrollLoadEnabled) {
            listView.removeFooterView(footerLayout);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        return listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        int last = listView.getChildCount() - 1;
        return last < 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(last).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A layout that moves nothing, as after a load that could not start, starts no other one
        boolean moved = firstVisibleItem != lastFirstVisible || visibleItemCount != lastVisibleCount
                || totalItemCount != lastTotalCount;
        lastFirstVisible = firstVisibleItem;
        lastVisibleCount = visibleItemCount;
        lastTotalCount = totalItemCount;
        if (moved && isScrollLoadEnabled() && !isPullRefreshing() && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoading();
        }
    }
}
