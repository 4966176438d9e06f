/*
 * Draws a wheel of strings and treats the row nearest the vertical center as the selection. Drags
 * change totalScrollY directly, while flings and taps on other rows run a task every 10 ms on a
 * Timer; startTimer cancels any earlier timer so only the newest one runs. A finger down stops
 * that timer, and a release that no gesture used snaps to the nearest row, which posts message
 * 3000 to the handler. In loop mode indexes wrap modulo the list size; otherwise clamp stops the
 * first and last items at the center.
 */
package com.ralvoza.babyhey.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 滚轮选择器。totalScrollY 为滚动距离(像素)，positon 为初始选中项，lineSpacingMultiplier * textHeight 为每行高度。
 * 由 LoopTimerTask(惯性滑动)、MyTimerTask(滚动到某一项) 和 MessageHandler 驱动。
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;

    Handler handler = new MessageHandler(this);
    ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * Pixels scrolled away from positon; positive values move toward later items because onScroll
     * adds distanceY.
     */
    int totalScrollY;
    boolean isLoop = true;
    int positon;
    float lineSpacingMultiplier = 2.0F;
    int textHeight;

    private LoopListener listener;
    private Timer timer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        // The text size in pixels is also the row unit: 16sp at a scaled density of 3 gives 48, so
        // one row is 96 px.
        textHeight = (int) paint.getTextSize();
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report the scroll, fling or
                // tap that follows.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                totalScrollY = clamp(totalScrollY + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startTimer();
                timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0, 10);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 点击上下方的行时滚动到该行
                int rows = Math.round((e.getY() - getHeight() / 2f) / (lineSpacingMultiplier * textHeight));
                // Example: with 96 px rows in a 672 px view, a tap at y 528 gives (528 - 336) / 96
                // = 2, which is two rows below the selection.
                int target = getSelectItem(LoopView.this) + rows;
                // The center row, or a row past either end when not looping, starts nothing and
                // returns false, so onTouchEvent snaps instead.
                if (rows == 0 || (!isLoop && (target < 0 || target >= arrayList.size()))) {
                    return false;
                }
                startTimer();
                timer.schedule(new MyTimerTask(LoopView.this, target, timer), 0, 10);
                return true;
            }
        });
    }

    public void setArrayList(ArrayList<String> list) {
        arrayList = list;
        invalidate();
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void setNotLoop() {
        isLoop = false;
    }

    public void setPosition(int position) {
        positon = position;
        totalScrollY = 0;
        invalidate();
    }

    /** 当前选中项在 arrayList 中的下标 */
    public int getSelectedItem() {
        int n = arrayList.size();
        // Wraps the raw index into the list: positon 0 scrolled back three rows gives -3, which
        // becomes 7 for 10 items; an empty list gives 0.
        return n == 0 ? 0 : ((getSelectItem(this) % n) + n) % n;
    }

    /** 离中线最近的一项(循环时不取模) */
    static int getSelectItem(LoopView v) {
        return v.positon + Math.round(v.totalScrollY / (v.lineSpacingMultiplier * v.textHeight));
    }

    /** 停止滚动：对齐到最近的一项，然后回调 */
    static void snapToNearestItem(LoopView v) {
        // Turns the nearest index back into an exact offset: positon 2 at 150 px picks item 2 +
        // round(1.5625) = 4 and sets 192 px.
        v.totalScrollY = v.clamp(Math.round((getSelectItem(v) - v.positon) * v.lineSpacingMultiplier * v.textHeight));
        v.invalidate();
        v.handler.sendEmptyMessage(3000);
    }

    void notifyItemSelected() {
        if (listener != null) {
            listener.onItemSelect(getSelectedItem());
        }
    }

    private int clamp(int y) {
        if (isLoop) {
            return y;
        }
        float item = lineSpacingMultiplier * textHeight;
        // The limits run from the first item on center to the last item on center: 5 items,
        // positon 1 and 96 px rows allow -96 to 288.
        return (int) Math.max(-positon * item, Math.min((arrayList.size() - 1 - positon) * item, y));
    }

    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && timer != null) {
            timer.cancel();
        }
        // On an up it did not use, such as the end of a plain drag or a tap on the center row, the
        // detector returns false, and only then does the wheel snap here; flings and tap scrolls
        // are left to their timer tasks.
        if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            snapToNearestItem(this);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (VISIBLE_ITEMS * lineSpacingMultiplier * textHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = arrayList.size();
        if (n == 0) {
            return;
        }
        float item = lineSpacingMultiplier * textHeight, center = getHeight() / 2f;
        // Floor keeps frac within 0..item even for a negative scroll: -150 px with 96 px rows
        // gives first -2 and frac 42.
        int first = (int) Math.floor(totalScrollY / item);
        float frac = totalScrollY - first * item;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, center - item / 2, getWidth(), center - item / 2, paint);
        canvas.drawLine(0, center + item / 2, getWidth(), center + item / 2, paint);
        // Nine rows, one beyond each visible edge, so that partly scrolled rows at the top and
        // bottom are drawn too.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = positon + first + i;
            if (isLoop) {
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            float y = center + i * item - frac;
            paint.setColor(Math.abs(y - center) < item / 2 ? 0xFF333333 : 0xFFAAAAAA);
            // Shifting by half of descent plus ascent centers the glyphs on y instead of resting
            // them on it as a baseline.
            canvas.drawText(arrayList.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
