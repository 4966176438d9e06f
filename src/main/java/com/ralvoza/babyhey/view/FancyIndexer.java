/*
 * Vertical A–Z strip that splits its height into 26 equal cells, draws one letter centred in each,
 * and reports the letter under the finger. onTouchEvent maps the touch's y position to a cell
 * index and keeps it in touched, which onDraw reads to paint that letter in the highlight colour.
 * The listener fires only when the index changes, and lifting or cancelling the touch resets the
 * index so no letter stays highlighted.
 */
package com.ralvoza.babyhey.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A-Z 侧边索引条，触摸的字母通过监听器回调
 */
public class FancyIndexer extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangedListener listener;
    /**
     * -1 means no letter is under a finger, so onDraw highlights none.
     */
    private int touched = -1;

    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(String letter);
    }

    public FancyIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? 0xFFFF4081 : 0xFF666666);
            // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // until the glyph sits centred in its cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
        } else {
            // Example: on a 520 px strip, y = 130 gives 130 / 520 * 26 = 6.5, truncated to 6,
            // which is G.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // Clamps drags above the top or below the bottom of the view to A or Z instead of
            // indexing outside the array.
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            if (index != touched) {
                touched = index;
                if (listener != null) {
                    listener.onTouchLetterChanged(LETTERS[index]);
                }
            }
        }
        invalidate();
        // Consuming every event, including the down, keeps the following move events coming to
        // this view.
        return true;
    }
}
