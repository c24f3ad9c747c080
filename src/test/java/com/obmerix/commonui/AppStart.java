/*
 * The single test starts TestServer, builds the activity named by the package's launch intent, and
 * runs the paused main looper. It then walks the view tree of that activity and of any dialog
 * still showing through the recursive collect, and draws both into one bitmap in the same order:
 * screen first, dialog centred on top.
 */
package com.obmerix.commonui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmerix.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (mvn -B -q test -Dtest=AppStart): the app as a phone would start it,
 * with Robolectric as its host. Starts the server stand-in (which points the app's server setting
 * at it), launches the launcher activity that the manifest names, lets the main looper run, prints
 * what the screen shows and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("server: " + TestServer.start());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its decor view
        // is attached and laid out before it is read or drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the paused looper's clock by three seconds and runs every message due by then,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts, so one that was shown and then dismissed within the
        // three seconds leaves top null.
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        StringBuilder texts = new StringBuilder();
        collect(screen, texts);
        if (top != null) collect(top, texts);
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("texts:" + texts);

        // The qualifiers fix the window at 360x640 dp at xhdpi, which is 720x1280 px; createBitmap
        // throws IllegalArgumentException if the decor view still had width or height 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (top != null) {
            // Dims the activity with a black layer at alpha 0x99 (153 of 255, about 60 %) and
            // centres the dialog: a 600 px wide dialog on the 720 px screen is drawn from x 60.
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
