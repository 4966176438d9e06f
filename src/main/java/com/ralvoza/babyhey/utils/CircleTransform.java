/*
 * Turns a Picasso bitmap into a circle cut from its centred square, with a white ring when type is
 * 1. key() includes type, so Picasso caches the two looks separately.
 */
package com.ralvoza.babyhey.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/** Picasso transformation: centre crop to a circle; type 1 adds a white ring. */
public class CircleTransform implements Transformation {

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Takes the centred square of the shorter side: a 300x200 source gives size 200 and an x
        // offset of 50.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        if (squared != source) {
            // squared is still drawn below, so source is recycled here only when it is a separate
            // bitmap; otherwise it is recycled at the end as squared.
            source.recycle();
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (type == 1) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(Color.WHITE);
            ring.setStrokeWidth(size / 20f);
            // The stroke is size/20 wide and centred on radius r - size/40, so its outer edge
            // meets the circle's edge: size 200 gives width 10 on radius 95.
            canvas.drawCircle(r, r, r - size / 40f, ring);
        }
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle" + type;
    }
}
