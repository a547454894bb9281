/*
 * Contract for a refresh header or footer: it reports its content size, takes and reports one of
 * the State values, and reacts to pull progress through onPull.
 */
package aap.n1mobile.cn.ui.myselfview.refreash;

public interface ILoadingLayout {

    public static enum State {
        NONE,
        /**Reset*/
        RESET,
        /**下拉刷新*/
        PULL_TO_REFRESH,
        /**松开刷新*/
        RELEASE_TO_REFRESH,
        /**正在加载*/
        REFRESHING,
        @Deprecated
        LOADING,
        /**没有更多数据*/
        NO_MORE_DATA
    }

    public int getContentSize();

    public void setState(State state);

    public State getState();

    public void onPull(float scaleOfLayout);

}
