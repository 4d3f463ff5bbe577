/*
 * Shared Robolectric base for the app's tests. Before each test it starts a fresh CardShopServer,
 * writes that server's address into the static url field of each activity, and sets the device id;
 * after the test it stops the server. The static helpers drive the UI across network threads:
 * waitFor pumps the main looper until a condition holds, next takes the activity that was started
 * and builds it, and row lays out a list to reach one row. The instance helpers chain into one
 * flow: loggedIn registers and logs in, loaded waits for home, firstCardTapped opens the confirm
 * dialog and bought completes the purchase. Tests start from whichever step they need.
 */
package com.dravilio.hostapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravilio.hostapr.Auth.LoginActivity;
import com.dravilio.hostapr.Auth.RegisterActivity;
import com.dravilio.hostapr.Cards.CardsActivity;
import com.dravilio.hostapr.Cards.MyCards;
import com.dravilio.hostapr.Main.MainActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.CardShopServer;

/** Runs the app under Robolectric against the card shop stand-in of stubs/, started for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Tests build their expected strings from these, such as the name "Agent " + PHONE.
     */
    protected static final String PHONE = "07701234567", PWD = "secret";
    protected CardShopServer shop;

    @Before
    public void startShop() throws Exception {
        // Tests take 25000 as the starting balance; after buying the first card it reads "20000".
        startShop(25000);
        // The device id that login and register send comes from the host's settings.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    protected void startShop(long newBalance) throws Exception {
        // A test may call this again, for example with a lower balance. The running server is
        // stopped first, and the field is replaced so that stopShop stops the latest one.
        if (shop != null) {
            shop.stop();
        }
        // The address is built from shop.port(), not from a fixed number, so the activities reach
        // this test's server.
        shop = new CardShopServer(0, newBalance);
        point("http://127.0.0.1:" + shop.port());
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    /** The setting: the server address that each activity builds its requests from. */
    public static void point(String address) throws ReflectiveOperationException {
        for (Class<?> activity : new Class<?>[]{LoginActivity.class, RegisterActivity.class, MainActivity.class, CardsActivity.class, MyCards.class}) {
            // Each listed class must declare a static field named url; set(null, …) fails on an
            // instance field, and a missing field fails the test with a reflection error.
            Field url = activity.getDeclaredField("url");
            url.setAccessible(true);
            url.set(null, address);
        }
    }

    /** Runs the main looper until the condition holds: replies arrive from the network threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 10 seconds. Each round runs the work posted to the main looper, such as
        // reply callbacks from network threads, then sleeps 10 ms to let background threads
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed, which would otherwise
                // keep polling.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another, checks which, and starts it as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Peeking waits without consuming. getNextStartedActivity then removes the intent, so a
        // later next on the same activity sees the one started after it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume with the intent it was
        // started with.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Lays out the list once its reply has come, and gives the row at that position. */
    public static View row(Activity activity, int list, int position) {
        RecyclerView rows = activity.findViewById(list);
        waitFor(() -> rows.getAdapter() != null);
        // A fixed 1080×4000 measure and layout creates view holders for the rows that fit. A
        // position below that height, or a list not laid out, has no holder, and the call below
        // returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Login and register share the phone and pwd field ids, so one helper fills both.
     */
    protected static void type(Activity activity, String phone, String pwd) {
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.pwd)).setText(pwd);
    }

    /** An account made at the stand-in, logged in through the login screen. */
    protected MainActivity loggedIn() {
        // The account is made directly on the server, so login is tested without going through the
        // register screen.
        shop.register(Map.of("phone", PHONE, "pwd", PWD));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, PHONE, PWD);
        login.findViewById(R.id.buttonFetch).performClick();
        return next(login, MainActivity.class);
    }

    /** Waits for home to show the profile, the last of its replies. */
    protected static MainActivity loaded(MainActivity home) {
        // A non-empty balance text is taken as the sign that home's last reply has been applied.
        waitFor(() -> ((TextView) home.findViewById(R.id.balance)).getText().length() > 0);
        return home;
    }

    /** Opens the first category from home and taps its first card, which opens the confirm dialog. */
    protected static CardsActivity firstCardTapped(MainActivity home) {
        loaded(home);
        row(home, R.id.images_home, 0).performClick();
        CardsActivity cards = next(home, CardsActivity.class);
        row(cards, R.id.food_recipes_list, 0).performClick();
        return cards;
    }

    /** Buys the first card of the first category. */
    protected static MyCards bought(MainActivity home) {
        CardsActivity cards = firstCardTapped(home);
        // The latest dialog is the confirm dialog that firstCardTapped opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        return next(cards, MyCards.class);
    }
}
