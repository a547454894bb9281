/*
 * One inflated view serves as either header or footer, chosen by the constructor flag. setState is
 * the single place that sets the spinner and hint for a state, and getState lets the pull
 * container read back what is running. The last-updated line appears only in the header, and the
 * hint's opacity follows the pull distance.
 */
package aap.n1mobile.cn.ui.myselfview.refreash;

import aap.n1mobile.cn.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The header (pull down to refresh, with the last-updated label) or the footer (load more) of a
 * pull-to-refresh view: a hint for each state and a spinner while loading.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final boolean header;
    private final View progress;
    private final TextView hint;
    private final TextView time;
    private State state = State.NONE;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        this.header = header;
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_loading, this);
        progress = findViewById(R.id.loadingProgress);
        hint = (TextView) findViewById(R.id.loadingHint);
        time = (TextView) findViewById(R.id.loadingTime);
        // Run in the constructor so the spinner and hint already match RESET before any pull.
        setState(State.RESET);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        time.setText(getContext().getString(R.string.pull_to_refresh_header_last_time) + label);
        // Shown only in a header and only when the label is non-empty; a footer hides it.
        time.setVisibility(header && label.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getContentSize() {
        // A measured height, so 0 until the first measure pass. PullToRefreshBase rechecks it on
        // each layout.
        return getMeasuredHeight();
    }

    @Override
    public void setState(State state) {
        this.state = state;
        // The spinner appears in REFRESHING only.
        progress.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
        int text;
        switch (state) {
            case RELEASE_TO_REFRESH:
                // The ready and loading texts come from the header strings for the footer too.
                text = R.string.pull_to_refresh_header_hint_ready;
                break;
            case REFRESHING:
                text = R.string.pull_to_refresh_header_hint_loading;
                break;
            case NO_MORE_DATA:
                text = R.string.pull_to_refresh_no_more_data;
                break;
            // Every state not named above, such as RESET or PULL_TO_REFRESH, shows the resting
            // hint, which differs between header and footer.
            default:
                text = header ? R.string.pull_to_refresh_header_hint_normal
                        : R.string.pull_to_refresh_footer_hint_normal;
        }
        hint.setText(text);
    }

    @Override
    public State getState() {
        return state;
    }

    /**
     * The hint fades in as the header is pulled out.
     */
    @Override
    public void onPull(float scaleOfLayout) {
        // Scale 0 gives alpha 0.3 and 0.5 gives 0.8. From 0.7 on, alpha stays capped at 1.
        hint.setAlpha(Math.min(1f, 0.3f + scaleOfLayout));
    }
}
