/*
 * Launches the manifest's launcher activity under Robolectric with native graphics, pointed at the
 * address in the "shop" system property. It then prints the texts of every TextView on the screen
 * to standard output, in tree order, and draws the decor view into target/start.png.
 */
package com.dravilio.hostapr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not one of the tests: it starts the app as a phone does, from the launcher activity
 * of the manifest, pointed at the card shop stand-in (-Dshop=address, http://127.0.0.1:8080 unless
 * given), prints the texts of its screen and draws the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The address is written before the activity is built, so its first requests already go
        // there.
        AppTestBase.point(System.getProperty("shop", "http://127.0.0.1:8080"));
        Context context = RuntimeEnvironment.getApplication();
        // Login and register send this device id, so it is set before the app starts.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The first activity is taken from the manifest rather than named here, so a change of
        // launcher activity is followed.
        Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(first, launcher).setup().get().getWindow().getDecorView();
        // Running the posted work lets the screen show the replies that have already arrived
        // before it is printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        print(screen);
        // The bitmap takes the decor view's size after setup, one ARGB_8888 pixel per view pixel.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A TextView with text prints that text. An empty one prints its hint in brackets, so
            // a hint H shows as "[H]". With neither, nothing is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) {
                System.out.println(text.getText().length() > 0 ? shown : "[" + shown + "]");
            }
        }
        // The walk goes depth-first in child order, so the output follows the screen from top to
        // bottom.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
