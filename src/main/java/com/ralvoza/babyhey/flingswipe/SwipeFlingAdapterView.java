/*
 * Extends the library card view by filtering touch dispatch when limit is set. While the limit is
 * on, the base view sees a gesture's down event, and after that only a single cancel once the
 * finger passes the touch slop. No move events reach it, and events after the cancel are
 * swallowed.
 */
package com.ralvoza.babyhey.flingswipe;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 卡片滑动(com.lorentzos.swipecards)，加上次数限制：限制打开时拒绝滑动，并向 handler 发送 what=1
 */
public class SwipeFlingAdapterView extends com.lorentzos.flingswipe.SwipeFlingAdapterView {
    /**
     * Must be set before a limited drag passes the slop, since sendEmptyMessage is called on it
     * without a null check.
     */
    private Handler handler;
    private boolean limit;
    /**
     * True once the current gesture has been cancelled; cleared on each ACTION_DOWN.
     */
    private boolean refused;
    private float downX, downY;

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!limit) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                refused = false;
                downX = ev.getX();
                downY = ev.getY();
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // 卡片不跟随移动；超过滑动距离即拒绝这次滑动
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Example: with a 16px slop, a move 10px right and 13px down is about 16.4px from
                // the down point, so the gesture is refused.
                if (!refused && Math.hypot(ev.getX() - downX, ev.getY() - downY) > slop) {
                    refused = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // Sent once per refused gesture, since refused stays true until the next down.
                    handler.sendEmptyMessage(1);
                }
                return true;
            default:
                // After a refusal, up and other events are swallowed; before one, an up still
                // reaches the base view right after its down.
                return refused || super.dispatchTouchEvent(ev);
        }
    }
}
