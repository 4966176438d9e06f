/*
 * Loads a square thumbnail in two decode passes: the first reads only the bounds, the second
 * decodes sampled pixels.
 */
package com.ralvoza.babyhey.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {

    /** Decodes path with sampling and crops it to a centred square of side px; null if it can't be decoded. */
    public static Bitmap getBitmapSqureByPath(String path, int side) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int min = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while the shorter side still reaches side after halving. For min
        // 1000 and side 200, size 2 gives 500 and size 4 gives 250; size 8 would give 125, so it
        // stops at 4.
        while (min / (options.inSampleSize * 2) >= side) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        // A square larger than side is scaled to exactly side, for example 250 to 200; a smaller
        // one is returned as it is.
        return size > side ? Bitmap.createScaledBitmap(square, side, side, true) : square;
    }
}
