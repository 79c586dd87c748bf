/*
 * Starts the launcher activity in Robolectric, renders the window and any showing menu dialog into
 * one bitmap, and writes it to target/start.png. The surface callbacks are called by hand because
 * nothing else creates the game view's surface here.
 */
package de.pelrozo.xcannon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README): launches the launcher activity in Robolectric as a device would,
 * including the game view's surface, and saves what the screen shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        OnlineGameAct activity = Robolectric.buildActivity(OnlineGameAct.class).setup().get();
        // Starts the render loop as a device's surface would; surfaceDestroyed at the end stops it
        // again.
        activity.surfaceCreated(activity.gameView.getHolder());
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog menu = ShadowDialog.getLatestDialog();
        if (menu != null && menu.isShowing()) {
            View dialogView = menu.getWindow().getDecorView();
            // The dialog is centred on the screen: an 800-pixel screen with a 400-pixel dialog
            // shifts x by 200.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The folder is made first so that opening the output stream does not fail.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app started; its screen is in target/start.png");
        activity.surfaceDestroyed(activity.gameView.getHolder());
    }
}
