/*
 * Launches ChartActivity under Robolectric with native graphics on a tall xhdpi screen, waits
 * until the chart list has filled, and then copies the window's pixels into a bitmap and saves it
 * as a PNG.
 */
package com.melreren.telechart;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way the device would, through ChartActivity, and writes its window to
 * target/screen.png. Run with: mvn -B test -Dtest=ScreenLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class ScreenLauncher {

    @Test
    public void start() throws Exception {
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Polls up to 500 times, idling the main looper and sleeping 20 ms each time, until the
        // adapter holds at least 5 items. That is about 10 seconds at most, after which the test
        // goes on anyway.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Idles a further 500 ms so that posted layout and drawing work can run before the
        // capture.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Window window = activity.getWindow();
        Bitmap bitmap = Bitmap.createBitmap(window.getDecorView().getWidth(), window.getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        // The result callback is empty. The copy is delivered on the main looper, so the looper is
        // idled next to run it before the bitmap is written.
        PixelCopy.request(window, bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            // The quality value of 100 is ignored for PNG, because PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
