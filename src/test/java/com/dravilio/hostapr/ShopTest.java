/*
 * Tests the screens after login: home, a category's cards, buying, My cards, the profile and the
 * bottom bar, all against the CardShopServer. Most tests start from AppTestBase's chain of login
 * and purchase. Some build an activity directly and feed its parse methods a reply string, to
 * cover empty lists and replies that are not lists. Others stop or restart the server to cover a
 * dead session and a balance below the price. The session is checked through the same "Info"
 * preferences file that the activities write.
 */
package com.dravilio.hostapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravilio.hostapr.Auth.LoginActivity;
import com.dravilio.hostapr.Cards.CardsActivity;
import com.dravilio.hostapr.Cards.MyCards;
import com.dravilio.hostapr.Main.MainActivity;
import com.dravilio.hostapr.Main.ProfileActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestBase {
    private final SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("Info", Context.MODE_PRIVATE);

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The three bar labels are checked on both home and the profile, so the menu is the same on
     * each screen.
     */
    private static void assertBar(Menu bar) {
        assertEquals("Home", bar.findItem(R.id.home).getTitle().toString());
        assertEquals("My cards", bar.findItem(R.id.mycards).getTitle().toString());
        assertEquals("Settings", bar.findItem(R.id.settings).getTitle().toString());
    }

    @Test
    public void homeShowsTheCategoriesTheBalanceAndTheBarLabels() {
        MainActivity home = loaded(loggedIn());
        // The server offers four categories, and home binds them all.
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.images_home)).getAdapter().getItemCount());
        assertEquals("25000", text(home, R.id.balance));
        assertEquals("Card shop", text(home, R.id.home_title));
        assertBar(((BottomNavigationView) home.findViewById(R.id.nav)).getMenu());
        // Home stores this title in the session file, for My cards to read.
        assertEquals("My cards", info.getString("MyCards_title", null));
    }

    @Test
    public void theBottomBarMovesBetweenTheThreeScreens() {
        MainActivity home = loaded(loggedIn());
        ((BottomNavigationView) home.findViewById(R.id.nav)).setSelectedItemId(R.id.mycards);
        MyCards myCards = next(home, MyCards.class);
        ((BottomNavigationView) myCards.findViewById(R.id.nav)).setSelectedItemId(R.id.settings);
        ProfileActivity profile = next(myCards, ProfileActivity.class);
        ((BottomNavigationView) profile.findViewById(R.id.nav)).setSelectedItemId(R.id.home);
        next(profile, MainActivity.class);
    }

    @Test
    public void pullToRefreshReloadsHomeACategoryAndMyCards() throws Exception {
        MyCards myCards = bought(loggedIn());
        Intent category = new Intent().putExtra("card_name", "Zain");
        // Home is built fresh, using the token left by the login. The category screen needs the
        // card_name extra to know which list to load.
        Activity[] screens = {Robolectric.buildActivity(MainActivity.class).setup().get(),
                Robolectric.buildActivity(CardsActivity.class, category).setup().get(), myCards};
        int[] refresh = {R.id.MainRefresh, R.id.CardsRefresh, R.id.MyCardsRefresh};
        // The private mListener field of SwipeRefreshLayout is read by reflection, so the refresh
        // can be triggered without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (int i = 0; i < screens.length; i++) {
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(screens[i].findViewById(refresh[i]))).onRefresh();
            // Idling for one second of looper time runs the delayed work that the refresh posts.
            // That work finishes the screen and starts the same class again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(screens[i].isFinishing());
            next(screens[i], screens[i].getClass());
        }
    }

    @Test
    public void aCategoryListsItsCardsWithPrices() {
        MainActivity home = loaded(loggedIn());
        row(home, R.id.images_home, 0).performClick();
        CardsActivity cards = next(home, CardsActivity.class);
        assertEquals("Zain", cards.getIntent().getStringExtra("card_name"));
        assertEquals("Cards", text(cards, R.id.cards_title));
        assertEquals("25000", text(cards, R.id.results1));
        // The second row of the first category costs 10000, and that category holds two cards.
        assertEquals("10000", ((TextView) row(cards, R.id.food_recipes_list, 1).findViewById(R.id.price)).getText().toString());
        assertEquals(2, ((RecyclerView) cards.findViewById(R.id.food_recipes_list)).getAdapter().getItemCount());
    }

    @Test
    public void buyingTakesThePriceAndStoresTheNewSession() {
        MainActivity home = loggedIn();
        String token = info.getString("token", "");
        bought(home);
        // 25000 minus the first card's price of 5000 gives 20000, and a purchase also replaces the
        // stored token.
        assertEquals("20000", info.getString("Balance", null));
        assertNotEquals(token, info.getString("token", ""));
    }

    @Test
    public void myCardsListsTheCardsBought() {
        MyCards myCards = bought(loggedIn());
        assertEquals("My cards", text(myCards, R.id.MyCards_title2));
        assertEquals("20000", text(myCards, R.id.results2));
        TextView card = row(myCards, R.id.food_recipes_list, 0).findViewById(R.id.card);
        assertEquals("Zain 5000", card.getText().toString());
        // The agent name sits in the same row view as the card text, so it is looked up through
        // the card's parent.
        assertEquals("Agent " + PHONE, ((TextView) ((android.view.View) card.getParent()).findViewById(R.id.agent)).getText().toString());
    }

    @Test
    public void copyPutsTheCardNumberOnTheClipboard() {
        row(bought(loggedIn()), R.id.food_recipes_list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the 14-digit card number on the clipboard, the same form that the print screen
        // receives.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().matches("\\d{14}"));
    }

    @Test
    public void profileShowsTheStoredNameAndBarLabels() {
        loaded(loggedIn());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Agent " + PHONE, text(profile, R.id.textView));
        assertBar(((BottomNavigationView) profile.findViewById(R.id.nav)).getMenu());
    }

    @Test
    public void emptyListsShowNoCardsAndRepliesThatAreNoListBindNone() {
        // With the server stopped, no network reply can overwrite the replies fed to the parse
        // methods below.
        shop.stop();
        // A stored token keeps home from leaving for the login screen.
        info.edit().putString("token", "t").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = home.findViewById(R.id.images_home);
        // An empty array binds an adapter with zero rows. A one-element array then replaces it
        // with one row.
        home.home("[]");
        assertEquals(0, categories.getAdapter().getItemCount());
        home.home("[{\"id\":\"1\",\"img\":\"zain.png\",\"name\":\"Zain\"}]");
        assertEquals(1, categories.getAdapter().getItemCount());

        CardsActivity cards = Robolectric.buildActivity(CardsActivity.class, new Intent().putExtra("card_name", "Zain")).setup().get();
        cards.cards("[]");
        assertEquals(0, ((RecyclerView) cards.findViewById(R.id.food_recipes_list)).getAdapter().getItemCount());

        MyCards myCards = Robolectric.buildActivity(MyCards.class).setup().get();
        // Neither an error object nor an empty body is a list, so no adapter is ever bound.
        myCards.cards("{\"status\":\"1\",\"message\":\"Please log in again\"}");
        myCards.cards("");
        assertNull(((RecyclerView) myCards.findViewById(R.id.food_recipes_list)).getAdapter());
    }

    @Test
    public void aDeadSessionClearsInfoAndOpensLogin() {
        CardsActivity cards = firstCardTapped(loggedIn());
        // A login on another device ends this session before the purchase is confirmed.
        shop.login(Map.of("phone", PHONE, "pwd", PWD));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        next(cards, LoginActivity.class);
        assertTrue(info.getAll().isEmpty());

        // The home screen's requests find the stored token dead too.
        info.edit().putString("token", "expired").putString("key", "expired").commit();
        next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
        assertTrue(info.getAll().isEmpty());
    }

    @Test
    public void aPurchaseBeyondTheBalanceShowsTheErrorDialog() throws Exception {
        // Restarting the server gives new accounts 1000, less than the 5000 that the first card
        // costs.
        startShop(1000);
        firstCardTapped(loggedIn());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_up) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The error dialog shows the server's status "3" and its message, and the stored balance
        // stays 1000.
        assertEquals("3", text(error, R.id.text_up));
        assertEquals("Your balance is too low for this card", text(error, R.id.text_center));
        assertEquals("1000", info.getString("Balance", null));
    }

    @Test
    public void aCardOutOfStockIsRefusedInTheDialog() {
        loaded(loggedIn());
        // The first card in this category is out of stock. Tapping it shows its name as a toast,
        // and the confirm dialog is not shown.
        CardsActivity cards = Robolectric.buildActivity(CardsActivity.class, new Intent().putExtra("card_name", "Steam")).setup().get();
        row(cards, R.id.food_recipes_list, 0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Steam 20 USD", ShadowToast.getTextOfLatestToast());
    }
}
