/*
 * Runs as a JUnit test only to start the app: it starts the backend, launches SplashScreenActivity
 * visibly and saves a PNG of its window.
 */
package dev.ttx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Not a test: the README's start command. Robolectric starts the application and launches
 * SplashScreenActivity against the stand-in backend, then writes the screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = TestSupport.startBackend();
        try {
            // visible() attaches the window so the decor view has a size; createBitmap rejects a
            // zero width or height.
            Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().visible().get();
            TestSupport.waitFor(() -> true);
            writeScreen(activity.getWindow().getDecorView(), "SplashScreenActivity");
        } finally {
            // The backend is stopped even when launching or writing the screen throws.
            backend.stop();
        }
    }

    static void writeScreen(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
