/*
 * GridView that PullToRefreshLayout can use as its content: its two checks decide when a drag may
 * pull out the header or the footer.
 */
package com.ralvoza.babyhey.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The getChildCount guard covers a non-empty adapter whose rows are not laid out yet, so
     * getChildAt(0) is only read when a child exists.
     */
    @Override
    public boolean canPullDown() {
        // 列表为空或已滑到顶部
        return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean canPullUp() {
        // 列表为空或已滑到底部
        return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
                && getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight());
    }

    @Override
    public void loadMoreComplate() {
    }
}
