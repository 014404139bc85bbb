/*
 * The app runs from its splash screen as one Robolectric test with native graphics, so drawing the
 * final window gives real pixels. Each started activity is built from the intent its predecessor
 * started. Once the main screen is reached, its visible texts go to standard output and its window
 * is written as a PNG under target/screenshots.
 */
package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetix.flashloanpre.main.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): launches the app at SplashActivity against the stand-in
 * server, follows the screens it opens until MainActivity, prints the texts on that screen and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!current.getClass().getSimpleName().equals("MainActivity")) {
            final Activity screen = current;
            idleFor(1500);
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent next = shadowOf(screen).getNextStartedActivity();
            System.out.println("[start] " + screen.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            // The next screen is built from the started intent itself, so its extras and component
            // reach it as they would in a real launch.
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        idleFor(3000);
        // The real sleep gives work outside the main looper time to finish, and the idle after it
        // runs whatever that work posted back before the screen is captured.
        Thread.sleep(1000);
        idleFor(1000);
        View root = current.getWindow().getDecorView();
        System.out.println("[start] texts on " + current.getClass().getSimpleName() + ":");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and a view with zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + file.getAbsolutePath());
    }

    /**
     * This is a depth-first walk: an invisible or gone view is skipped together with its whole
     * subtree, and any TextView, Buttons included, is printed only when its text is not empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
