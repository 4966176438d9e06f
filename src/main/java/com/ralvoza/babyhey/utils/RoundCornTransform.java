/*
 * Draws the source through a bitmap shader into a new ARGB bitmap of the same size, limited to a
 * rounded rectangle, so pixels outside the corner arcs become transparent.
 */
package com.ralvoza.babyhey.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/** Picasso transformation: rounds the corners with the given radius in px. */
public class RoundCornTransform implements Transformation {

    private final int radius;

    public RoundCornTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // The new bitmap replaces the input, so the source is recycled as Picasso's transformation
        // contract requires.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The radius is part of the key, so copies of one image rounded by different amounts are
        // cached apart.
        return "roundCorn" + radius;
    }
}
