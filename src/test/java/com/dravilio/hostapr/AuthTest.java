/*
 * Tests the login and register screens against the CardShopServer and the "Info" preferences file
 * in which the session is kept. The tests cover the launcher going to home only when a token is
 * stored, and what a successful login or register writes there. They also check how refusals, a
 * stopped server and incomplete replies are shown, that the login button is enabled again
 * afterwards, and that nothing is stored on failure.
 */
package com.dravilio.hostapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.dravilio.hostapr.Auth.LoginActivity;
import com.dravilio.hostapr.Auth.RegisterActivity;
import com.dravilio.hostapr.Main.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AuthTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test reads this file after the flow has run, to check what the activities stored or
     * left empty.
     */
    private SharedPreferences info() {
        return context.getSharedPreferences("Info", Context.MODE_PRIVATE);
    }

    @Test
    public void startStaysOnLoginWithoutSessionAndSkipsItWithOne() {
        // The launcher intent comes from the manifest, so this also checks that LoginActivity is
        // the app's entry point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // With no token stored, the login screen starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        // commit writes synchronously, so the second login screen built below already sees the
        // token and forwards to home.
        info().edit().putString("token", "t").commit();
        next(Robolectric.buildActivity(LoginActivity.class, launcher).setup().get(), MainActivity.class);
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() {
        loggedIn();
        assertEquals(PHONE, info().getString("phone", null));
        assertEquals("Agent " + PHONE, info().getString("name", null));
        assertEquals("25000", info().getString("Balance", null));
        // The token and key are issued by the server; each is expected to be 16 characters long.
        assertEquals(16, info().getString("token", "").length());
        assertEquals(16, info().getString("key", "").length());
    }

    @Test
    public void registerButtonOpensRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonFetch2).performClick();
        next(login, RegisterActivity.class);
    }

    @Test
    public void registerMakesAnAccountThatCanLogIn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, PHONE, PWD);
        register.findViewById(R.id.buttonFetch).performClick();
        next(register, MainActivity.class);
        assertEquals("25000", info().getString("Balance", null));
        // Logging in on the server with the registered phone and password gives a reply whose
        // status is "2", which is the success the register flow relied on.
        assertTrue(shop.login(Map.of("phone", PHONE, "pwd", PWD)).startsWith("{\"status\":\"2\""));
    }

    @Test
    public void refusalsAndALostServerAreShownAndTheButtonWorksAgain() {
        shop.register(Map.of("phone", PHONE, "pwd", PWD));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView results = login.findViewById(R.id.results);
        type(login, PHONE, "wrong");
        login.findViewById(R.id.buttonFetch).performClick();
        waitFor(() -> results.getText().length() > 0);
        assertEquals("Message: Wrong phone or password", results.getText().toString());
        assertTrue(login.findViewById(R.id.buttonFetch).isEnabled());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView registerResults = register.findViewById(R.id.results);
        // An empty password is refused by the server, and its message is shown with the "Message:
        // " prefix.
        type(register, "0770", "");
        register.findViewById(R.id.buttonFetch).performClick();
        waitFor(() -> registerResults.getText().length() > 0);
        assertEquals("Message: Phone and password are required", registerResults.getText().toString());

        // With the server stopped, the request fails. The generic message appears and no session
        // is written.
        shop.stop();
        // Clearing the text lets waitFor detect the new reply instead of the refusal still shown.
        results.setText("");
        login.findViewById(R.id.buttonFetch).performClick();
        waitFor(() -> results.getText().length() > 0);
        assertEquals("something went wrong !", results.getText().toString());
        assertTrue(info().getAll().isEmpty());
    }

    @Test
    public void aReplyThatIsNotAWholeSessionIsShownAsAFailureAndStoresNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.buttonFetch);
        // As a tap leaves it while its request is out.
        button.setEnabled(false);
        // The reply is fed straight to parseJson, bypassing the network. A body that is not JSON
        // must give the generic failure and enable the button again.
        login.parseJson("<html>Service Unavailable</html>");
        assertEquals("something went wrong !", ((TextView) login.findViewById(R.id.results)).getText().toString());
        assertTrue(button.isEnabled());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The status "2" is present, but the reply lacks the other session fields. It must be
        // shown as a failure, with no toast and nothing stored.
        register.parseJson("{\"status\":\"2\",\"name\":\"Agent\"}");
        assertEquals("something went wrong !", ((TextView) register.findViewById(R.id.results)).getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(info().getAll().isEmpty());
    }
}
