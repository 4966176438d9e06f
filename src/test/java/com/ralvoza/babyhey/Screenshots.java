/*
 * Saves screenshots of an activity for LaunchApp: it draws the decor view into an ARGB bitmap at
 * its laid-out size and writes it as a PNG under the screenshot directory.
 */
package com.ralvoza.babyhey;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws an activity's decor view into a Bitmap and writes it as PNG (needs @GraphicsMode(NATIVE)). */
final class Screenshots {
    private Screenshots() {}

    static File dir() {
        // The screenshot.dir property overrides the default location, which is target/screenshots
        // under basedir, or under the working directory when basedir is unset.
        File d = new File(System.getProperty("screenshot.dir",
                new File(System.getProperty("basedir", "."), "target/screenshots").getPath()));
        // The result of mkdirs is ignored, so an existing directory is fine.
        d.mkdirs();
        return d;
    }

    static File capture(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(dir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false instead of throwing when encoding fails, so the failure is
            // raised here. For PNG the quality argument has no effect, because the format is
            // lossless.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Bitmap.compress failed");
            }
        }
        return png;
    }
}
