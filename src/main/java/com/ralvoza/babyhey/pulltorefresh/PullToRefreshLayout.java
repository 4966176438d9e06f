/*
 * Lays out a header, the content and a footer, and shifts all three by pullDownY + pullUpY so that
 * a drag reveals the header above or the footer below. dispatchTouchEvent takes over the gesture
 * once the Pullable content allows a pull and drives the state from INIT through the release
 * states to REFRESHING or LOADING; release() then calls the listener. The caller must end a
 * refresh or load with refreshFinish or loadmoreFinish, which shows the result and collapses the
 * view 500 ms later.
 */
package com.ralvoza.babyhey.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.pulltorefresh.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载。子View: 0 = 头部(refresh_head), 1 = 实现Pullable的内容, 2 = 底部(load_more)
 */
public class PullToRefreshLayout extends RelativeLayout {
    // refreshFinish / loadmoreFinish 的结果
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    public static final int NO_MORE = 2;

    /**
     * DONE marks a finished refresh or load whose result text stays until hide runs.
     */
    private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4, DONE = 5;
    private int state = INIT;
    private OnRefreshListener listener;
    /**
     * pullDownY is the header exposure (0 or more), pullUpY the footer exposure (0 or less), and
     * lastY the previous touch y.
     */
    private float pullDownY, pullUpY, lastY;
    /**
     * Set once a gesture has become a pull and the children have been sent a cancel.
     */
    private boolean cancelled;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 显示头部并开始刷新 */
    public void autoRefresh() {
        View head = getChildAt(0);
        // Before the first layout the header has no measured height, so it is measured unbounded
        // to find one.
        if (head.getMeasuredHeight() == 0) {
            head.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        pullUpY = 0;
        pullDownY = head.getMeasuredHeight();
        setState(REFRESHING);
        requestLayout();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void refreshFinish(int result) {
        finish(REFRESHING, result == SUCCEED ? R.string.ptr_refresh_succeed : R.string.ptr_refresh_fail);
    }

    public void loadmoreFinish(int result) {
        if (getChildAt(1) instanceof Pullable) {
            ((Pullable) getChildAt(1)).loadMoreComplate();
        }
        finish(LOADING, result == SUCCEED ? R.string.ptr_load_succeed : result == NO_MORE ? R.string.ptr_no_more : R.string.ptr_load_fail);
    }

    private void finish(int busy, int text) {
        // The result text shows only if that operation is still running; the hide is scheduled
        // either way.
        if (state == busy) {
            setText(getChildAt(busy == REFRESHING ? 0 : 2), text);
            state = DONE;
        }
        // Removing the pending hide first means repeated finish calls leave a single hide, 500 ms
        // after the last call.
        removeCallbacks(hide);
        postDelayed(hide, 500);
    }

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            // A refresh or load begun within those 500 ms, or a pull already past its threshold,
            // keeps the view open.
            if (state == DONE || state == INIT) {
                pullDownY = 0;
                pullUpY = 0;
                setState(INIT);
                requestLayout();
            }
        }
    };

    private void setState(int s) {
        state = s;
        View head = getChildAt(0), foot = getChildAt(2);
        switch (s) {
            case INIT:
                setText(head, R.string.ptr_pull_to_refresh);
                setText(foot, R.string.ptr_pullup_to_load);
                setArrow(head, 0, false);
                setArrow(foot, 180, false);
                break;
            case RELEASE_TO_REFRESH:
                setText(head, R.string.ptr_release_to_refresh);
                setArrow(head, 180, false);
                break;
            case REFRESHING:
                setText(head, R.string.ptr_refreshing);
                setArrow(head, 0, true);
                break;
            case RELEASE_TO_LOAD:
                setText(foot, R.string.ptr_release_to_load);
                setArrow(foot, 0, false);
                break;
            case LOADING:
                setText(foot, R.string.ptr_loading);
                setArrow(foot, 180, true);
                break;
        }
    }

    private void setText(View part, int text) {
        TextView tv = find(part, TextView.class);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /** 箭头旋转；加载中时隐藏箭头、显示进度条 */
    private void setArrow(View part, float rotation, boolean busy) {
        ImageView arrow = find(part, ImageView.class);
        ProgressBar progress = find(part, ProgressBar.class);
        if (arrow != null) {
            arrow.setRotation(rotation);
            // The arrow is hidden only when a progress bar exists to take its place.
            arrow.setVisibility(busy && progress != null ? INVISIBLE : VISIBLE);
        }
        if (progress != null) {
            progress.setVisibility(busy ? VISIBLE : INVISIBLE);
        }
    }

    private static <V extends View> V find(View v, Class<V> type) {
        // Depth-first: v itself first, then its children in order, so the first matching view
        // found is the one changed; null if there is none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                cancelled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger travel moves the content at half speed: a 100 px drag shows
                // 50 px of header.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                boolean pullable = content instanceof Pullable;
                // Once the header is out, any move continues the pull, so moving up pushes it
                // back. A new pull needs a downward move, no footer out, no load running and the
                // content at its top.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && pullable && ((Pullable) content).canPullDown())) {
                    // Clamped at 0 so that pushing back never turns into a pull up.
                    pullDownY = Math.max(0, pullDownY + dy);
                    if (state == INIT || state == RELEASE_TO_REFRESH) {
                        // The threshold is the header height: with a 60 px header, 59 px stays
                        // INIT and 60 px asks for release; REFRESHING and DONE are left alone.
                        setState(pullDownY >= getChildAt(0).getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                    }
                } else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && pullable && ((Pullable) content).canPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    if (state == INIT || state == RELEASE_TO_LOAD) {
                        setState(-pullUpY >= getChildAt(2).getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                    }
                } else {
                    break;
                }
                requestLayout();
                // Sent once per gesture so the children drop their press or scroll; moves that
                // keep pulling are consumed here.
                if (!cancelled) {
                    cancelled = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                // The children already got a cancel, so the up is swallowed and cannot become a
                // click.
                if (cancelled) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        int headH = getChildAt(0).getMeasuredHeight(), footH = getChildAt(2).getMeasuredHeight();
        if (state == RELEASE_TO_REFRESH) {
            pullDownY = headH;
            setState(REFRESHING);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            pullUpY = -footH;
            setState(LOADING);
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else if (state == REFRESHING) {
            // While refreshing, an over-pulled header is cut back to its height, and a header
            // pushed partly back stays where it is.
            pullDownY = Math.min(pullDownY, headH);
        } else if (state == LOADING) {
            pullUpY = Math.max(pullUpY, -footH);
        } else if (state == INIT) {
            // A pull that did not reach the threshold collapses; in DONE the offsets stay until
            // hide runs.
            pullDownY = 0;
            pullUpY = 0;
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View head = getChildAt(0), content = getChildAt(1), foot = getChildAt(2);
        // Example: a 60 px header with pullDownY 30 spans -30 to 30 and the content starts at 30;
        // at offset 0 the header sits fully above the top edge and the footer below the content.
        int offset = (int) (pullDownY + pullUpY), contentH = content.getMeasuredHeight();
        head.layout(0, offset - head.getMeasuredHeight(), head.getMeasuredWidth(), offset);
        content.layout(0, offset, content.getMeasuredWidth(), offset + contentH);
        foot.layout(0, offset + contentH, foot.getMeasuredWidth(), offset + contentH + foot.getMeasuredHeight());
    }
}
