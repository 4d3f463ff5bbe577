/*
 * Shows the purchases the user has made in a two-column grid, with a bottom navigation bar whose
 * item titles come from stored preferences. onCreate wires the navigation and pull-to-refresh,
 * then either opens login when the "Info" preferences are empty or sends a GET with the stored
 * token, whose reply goes to cards. cards parses the whole body into Purchase rows and binds the
 * Adapter. Tapping a row opens a dialog that can copy the card number to the clipboard or pass the
 * purchase's fields as extras to the thermal printer screen.
 */
package com.dravilio.hostapr.Cards;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.dravilio.hostapr.Auth.LoginActivity;
import com.dravilio.hostapr.Main.MainActivity;
import com.dravilio.hostapr.Main.ProfileActivity;
import com.dravilio.hostapr.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MyCards extends AppCompatActivity {
    /**
     * Base for the data endpoint and for each row's image path under "/api/upload/".
     */
    static String url = "https://cardshop.example";
    // The list's queue, stopped when the screen is destroyed.
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cards);

        BottomNavigationView bottomnavigationview = findViewById(R.id.nav);

        SharedPreferences sharedPreferences = getSharedPreferences("Info", MODE_PRIVATE);
        // The menu titles come from preferences and default to "", so missing keys leave the items
        // untitled; this runs before the login check, so the bar is set up even when the file is
        // empty.
        String Home_nav = sharedPreferences.getString("Home_nav", "");
        String MyCards_nav = sharedPreferences.getString("MyCards_nav", "");
        String Settings_nav = sharedPreferences.getString("Settings_nav", "");

        Menu menu = bottomnavigationview.getMenu();
        menu.findItem(R.id.home).setTitle(Home_nav);
        menu.findItem(R.id.mycards).setTitle(MyCards_nav);
        menu.findItem(R.id.settings).setTitle(Settings_nav);

        // The item is selected before the listener is attached, so this initial selection does not
        // trigger navigation.
        bottomnavigationview.setSelectedItemId(R.id.mycards);

        bottomnavigationview.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.home) {
                    Toast.makeText(MyCards.this, "Home", Toast.LENGTH_LONG).show();
                    finish();
                    startActivity(new Intent(MyCards.this, MainActivity.class));
                    bottomnavigationview.setEnabled(false);
                }
                if (item.getItemId() == R.id.settings) {
                    Toast.makeText(MyCards.this, "Soon", Toast.LENGTH_LONG).show();
                    finish();
                    startActivity(new Intent(MyCards.this, ProfileActivity.class));
                    bottomnavigationview.setEnabled(false);

                }
                // Returning true lets the bar show the tapped item as selected.
                return true;
            }
        });

        SwipeRefreshLayout swiperefreshlayout = findViewById(R.id.MyCardsRefresh);
        // As on the card list, refresh restarts the activity after 1000 ms instead of re-fetching
        // in place.
        swiperefreshlayout.setOnRefreshListener(() -> {
            // Refresh the color of the indicator
            swiperefreshlayout.setColorSchemeColors(Color.RED);
            Toast.makeText(this, "Refresh...", Toast.LENGTH_SHORT).show();

            // Add a short delay before stopping the refresh indicator
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    Toast.makeText(MyCards.this, "Done", Toast.LENGTH_SHORT).show();
                    swiperefreshlayout.setRefreshing(false);
                    // Restarting with getIntent makes onCreate rebuild the menu titles and send a
                    // new request.
                    finish();
                    startActivity(getIntent());
                }
            }, 1000);
        });


        // With an empty preference file, login is opened and no request is sent, so queue stays
        // null.
        if (sharedPreferences.getAll().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            String token = sharedPreferences.getString("token", "");
            String Balance = sharedPreferences.getString("Balance", "");
            String MyCards_title = sharedPreferences.getString("MyCards_title", "");

            TextView MyCards_title_ = findViewById(R.id.MyCards_title2);
            MyCards_title_.setText(MyCards_title);

            TextView balance_ = findViewById(R.id.results2);
            balance_.setText(Balance);

            queue = Volley.newRequestQueue(this);

            // The only varying part of the query is the stored token; a successful reply goes to
            // cards and a network error only shows a toast.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "/api/data.php?MyCards=via"  + "&token=" + token,
                    this::cards, error -> Toast.makeText(MyCards.this, "فشل الاتصال بالخادم للوصول إلى صفحة البطاقات", Toast.LENGTH_SHORT).show()) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> Param = new HashMap<>();
                    Param.put("test", "TEST");
                    return Param;
                }
            };
            // Add the request to the request queue
            queue.add(stringRequest);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue on destroy keeps a late reply from reaching cards after the screen is
        // gone.
        if (queue != null) queue.stop();
    }

    /**
     * Unlike CardsActivity there is no status check; the whole response is parsed as rows, so a
     * reply that is not a JSON array of objects, such as an error object or an empty body, is
     * shown as a failed connection and binds no list.
     */
    public void cards(String cards) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Starting from null lets a syntax error caught below and a body Gson reads as null take
        // the same failure branch.
        Adapter.Purchase[] purchases = null;
        try {
            purchases = gson.fromJson(cards, Adapter.Purchase[].class);
        } catch (JsonSyntaxException ignored) {
        }
        if (purchases == null) {
            Toast.makeText(MyCards.this, "فشل الاتصال بالخادم للوصول إلى صفحة البطاقات", Toast.LENGTH_SHORT).show();
            return;
        }

        RecyclerView purchaseList = findViewById(R.id.food_recipes_list);
        // Two columns, unlike the single-column card list.
        purchaseList.setLayoutManager(new GridLayoutManager(this, 2));
        purchaseList.setAdapter(new Adapter(purchases));
    }

        /**
         * Binds Purchase rows to my_cards_view; each row gets its own click listener object, which
         * owns that row's dialog and buttons.
         */
        public class Adapter extends RecyclerView.Adapter<Adapter.CardViewHolder> {
        private final Purchase[] data;
        public Adapter(Purchase[] data) {
            this.data = data;
        }
        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.my_cards_view, parent, false);
            return new CardViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            // Fields missing from the reply are null; the image URL then ends in "null" through
            // string concatenation.
            final Purchase purchase = data[position];
            holder.card.setText(purchase.card());
            holder.price.setText(purchase.price());
            holder.date.setText(purchase.date());
            holder.agent.setText(purchase.agent());
            Glide.with(holder.img.getContext())
                    .load(url + "/api/upload/" + purchase.img())
                    .into(holder.img);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // These fields belong to one row's listener and are replaced each time that row is
                // tapped.
                Dialog dialog;
                Button btnCopy , btnDialogCancel;

                @SuppressLint({"SetTextI18n", "Range"})
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onClick(View view) {
                    dialog = new Dialog(MyCards.this);
                    dialog.setContentView(R.layout.custom_dialog_box_mycards);
                    dialog.show();
                    Objects.requireNonNull(dialog.getWindow()).setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.custom_dialog_bg));
                    dialog.setCancelable(false);
                    // The dialog is set up after show so that getWindow already has a window to
                    // resize and restyle.
                    dialog.setCanceledOnTouchOutside(true);

                    TextView text_center = dialog.findViewById(R.id.text_center);
                    // Dialog text is framed by separator lines: card, purchase date, price and
                    // agent, each read directly from the fields.
                    text_center.setText("====================\n" + purchase.card + "\n تاريخ الشراء: " + purchase.date + "\n "
                            + purchase.price + "\n " + purchase.agent + "\n====================\n");

                    btnCopy = dialog.findViewById(R.id.btnCopy);
                    // Only needed inside its own listener, so it stays a local variable.
                    Button btnPrint = dialog.findViewById(R.id.btnPrint);

                    btnDialogCancel = dialog.findViewById(R.id.btnDialogCancel);
                    btnDialogCancel.setOnClickListener(v -> {
                        dialog.dismiss();
                    });

                    // Copies number_card, a value that is neither in the row nor in the dialog
                    // text, then disables the button and closes the dialog.
                    btnCopy.setOnClickListener(v -> {
                        Toast.makeText(MyCards.this, "تم نسخ رقم البطاقة", Toast.LENGTH_SHORT).show();
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // "copy" is the clip label; the clip text is the card number.
                        android.content.ClipData clip = android.content.ClipData.newPlainText("copy", purchase.number_card);
                        clipboard.setPrimaryClip(clip);
                        btnCopy.setEnabled(false);
                        dialog.dismiss();
                    });

                    btnPrint.setOnClickListener(v -> {

                                // The printer screen receives seven extras; the card number
                                // travels under the key "card", and agent and img are not passed.
                                Intent i = new Intent(MyCards.this,
                                        com.dravilio.hostapr.Print.thermalprinter.MainActivity.class);
                                i.putExtra("id", purchase.id);
                                i.putExtra("name_en", purchase.name_en);
                                i.putExtra("name_en2", purchase.name_en2);
                                i.putExtra("card", purchase.number_card);
                                i.putExtra("info", purchase.info);
                                i.putExtra("price_en", purchase.price_en);
                                i.putExtra("date", purchase.date);
                                startActivity(i);

                    });
                }
            });
        }
        @Override
        public int getItemCount() {
            // The count follows the array Gson built, so "[]" binds no rows.
            return data.length;
        }

        /**
         * Caches the five row views so binding does not repeat findViewById.
         */
        public class CardViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView card, price, date, agent;
            public CardViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                card = itemView.findViewById(R.id.card);
                price = itemView.findViewById(R.id.price);
                date = itemView.findViewById(R.id.date);
                agent = itemView.findViewById(R.id.agent);

            }
        }
        /**
         * Gson fills these fields by the SerializedName keys; number_card has no accessor and is
         * read directly by the copy and print handlers.
         */
        public class Purchase {
            @SerializedName("id")
            String id;
            @SerializedName("card")
            String card;
            @SerializedName("price")
            String price;
            @SerializedName("date")
            String date;
            @SerializedName("name_en")
            String name_en;
            @SerializedName("name_en2")
            String name_en2;
            @SerializedName("info")
            String info;
            @SerializedName("price_en")
            String price_en;
            @SerializedName("agent")
            String agent;
            @SerializedName("img")
            String img;
            @SerializedName("number_card")
            String number_card;
            public String id() {
                return id;
            }
            public String card() {
                return card;
            }
            public String info() {
                return info;
            }
            public String name_en() {
                return name_en;
            }
            public String name_en2() {
                return name_en2;
            }
            public String price() {
                return price;
            }
            public String price_en() {
                return price_en;
            }
            public String img() {
                return img;
            }
            public String date() {
                return date;
            }
            public String agent() {
                return agent;
            }

        }
    }
}
