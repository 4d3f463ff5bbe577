/*
 * Lists the cards on sale for the card name passed in the launching intent and lets the user buy
 * one through a confirmation dialog. onCreate reads the "Info" preferences and sends a GET with
 * that name and the stored token, unless the file is empty, in which case it opens login instead.
 * The reply goes to cards, which checks the status of the first element and binds an Adapter of
 * Gson-parsed rows. Confirming a row posts the card name, token and key, and buy then clears the
 * preferences and opens login, shows an error dialog, or stores the new token, key and balance and
 * opens MyCards.
 */
package com.dravilio.hostapr.Cards;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dravilio.hostapr.Auth.LoginActivity;
import com.dravilio.hostapr.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsActivity extends AppCompatActivity {
    /**
     * Base for the data and buy endpoints and for every row image, which is loaded from url +
     * "/api/upload/" + img.
     */
    static String url = "https://cardshop.example";
    // The list and every purchase share one queue, stopped when the screen is destroyed.
    RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cards);

        // Extras are required; without them onCreate throws before any view is wired.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new AssertionError();
        }
        String card_name = extras.getString("card_name");
        SwipeRefreshLayout swiperefreshlayout = findViewById(R.id.CardsRefresh);
        // Refresh does not reload in place: after 1000 ms it finishes this screen and restarts it
        // with the same intent, so onCreate runs again and re-sends the request with the same
        // card_name extra.
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swiperefreshlayout.setColorSchemeColors(Color.RED);
                Toast.makeText(CardsActivity.this, "Refresh...", Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This method will be executed once the timer is over
                        Toast.makeText(CardsActivity.this, "Done", Toast.LENGTH_SHORT).show();
                        swiperefreshlayout.setRefreshing(false);
                        // finish comes first and getIntent still returns the intent that carries
                        // card_name, so the new instance gets the same extras.
                        finish();
                        startActivity(getIntent());
                    }
                }, 1000);
            }
        });

        // All per-user values live in the "Info" preferences file, and an empty file is taken to
        // mean nothing is logged in; only then is login opened, and no request is sent.
        SharedPreferences sharedPreferences = getSharedPreferences("Info", MODE_PRIVATE);
        if (sharedPreferences.getAll().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Missing keys read as "", so a partly filled file still sends the request, with an
            // empty token or title.
            String token = sharedPreferences.getString("token", "");
            String Balance = sharedPreferences.getString("Balance", "");
            String Cards_title = sharedPreferences.getString("Cards_title", "");

            TextView Cards_title_ = findViewById(R.id.cards_title);
            Cards_title_.setText(Cards_title);

            TextView balance_ = findViewById(R.id.results1);
            balance_.setText(Balance);

            // The queue is only created in this branch, which is why onDestroy checks it for null.
            queue = Volley.newRequestQueue(this);

            // Uri.encode escapes the card name so characters such as spaces or '&' cannot split
            // the query; a successful reply goes to cards and a network error only shows a toast.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "/api/data.php?Cards=" + Uri.encode(card_name) + "&token=" + token,
                    this::cards, error -> Toast.makeText(CardsActivity.this, "فشل الاتصال بالخادم للوصول إلى الصفحة الرئيسية", Toast.LENGTH_SHORT).show()) {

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
        // Stopping the queue when the screen is destroyed keeps pending replies from reaching
        // cards or buy afterwards.
        if (queue != null) queue.stop();
    }

    /**
     * The first array element must carry "status"; any value other than "1" opens login and shows
     * the status, but the list is still bound below. An empty array lists no cards; a reply that is
     * not such an array, or a first element without "status", is shown as a failed connection.
     */
    public void cards(String cards) {
        try {
            JSONArray jsonArray = new JSONArray(cards);
            // An empty array skips the status check entirely and falls through to bind zero rows.
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String status = jsonObject.getString("status");

                // Example: [{"status":"1","name":"A","price":"5","img":"a.png","count":"3"}]
                // passes this check and becomes one row priced "5".
                if (!status.equals("1")) {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(this, "فشل الاتصال بالخادم للوصول إلى الصفحة الرئيسية", Toast.LENGTH_SHORT).show();
            // Returning here keeps a body that org.json rejects from ever reaching Gson below.
            return;
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Every array element, including the first, becomes a Card; fields absent from an element
        // stay null.
        Adapter.Card[] rows = gson.fromJson(cards, Adapter.Card[].class);

        RecyclerView cardList = findViewById(R.id.food_recipes_list);
        // A span count of 1 puts one card per row.
        cardList.setLayoutManager(new GridLayoutManager(this, 1));
        cardList.setAdapter(new Adapter(rows));
    }

    /**
     * The dialog and button fields belong to the adapter, not to a row, so each click replaces
     * them and buy always works on the dialog of the most recent click.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.CardViewHolder> {
        private final Card[] data;
        Dialog dialog;
        Button btnDialogCancel, btnDialogConfirm;

        public Adapter(Card[] data) {
            this.data = data;
        }

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cards_view, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            // Fields missing from the reply are null here; the image URL then ends in "null"
            // through string concatenation.
            final Card card = data[position];
            holder.price.setText(card.price());
            Glide.with(holder.img.getContext()).load(url + "/api/upload/" + card.img()).into(holder.img);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onClick(View view) {
                    // A fresh dialog per click, stored in the adapter field so that buy can later
                    // swap its layout.
                    dialog = new Dialog(CardsActivity.this);
                    dialog.setContentView(R.layout.custom_dialog_box);
                    dialog.show();
                    Objects.requireNonNull(dialog.getWindow()).setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.custom_dialog_bg));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(true);

                    // The confirm button is looked up early but only wired after the dialog text
                    // is filled.
                    btnDialogConfirm = dialog.findViewById(R.id.btnDialogConfirm);

                    // A count of "0" closes the dialog and shows the card name
                    if (Objects.equals(card.count, "0")) {
                        // Dismissal does not end the method; the lines below still fill in and
                        // wire the dismissed dialog.
                        dialog.dismiss();
                        Toast.makeText(CardsActivity.this, card.name, Toast.LENGTH_SHORT).show();
                    }

                    TextView text_center = dialog.findViewById(R.id.text_center);

                    SharedPreferences sharedPreferences = getSharedPreferences("Info", MODE_PRIVATE);
                    // The balance shown is the stored one, which only changes when buy gets status
                    // "2".
                    String Balance = sharedPreferences.getString("Balance", "");

                    // Dialog lines are name, price, stored balance and a confirmation question;
                    // fields are read directly, so a missing one prints as "null".
                    text_center.setText(card.name + "\n " + card.price + "\n " + Balance + "\nهل أنت متأكد ؟\n\n");

                    btnDialogCancel = dialog.findViewById(R.id.btnDialogCancel);
                    btnDialogCancel.setOnClickListener(v -> {
                        dialog.dismiss();
                    });

                    btnDialogConfirm.setOnClickListener(v -> {

                        // The button is disabled and the dialog closed before the request is sent;
                        // buy reopens the same dialog object only for an error reply.
                        btnDialogConfirm.setEnabled(false);
                        dialog.dismiss();
                        SharedPreferences sharedPreferences1 = getSharedPreferences("Info", MODE_PRIVATE);
                        // Token and key are read at click time, so values stored by an earlier
                        // successful purchase on this screen are used.
                        String token = sharedPreferences1.getString("token", "");
                        String key = sharedPreferences1.getString("key", "");

                        // Inside this lambda, this::buy refers to the enclosing click listener's
                        // buy method, not to the activity.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/api/buy.php",
                                this::buy, error -> Toast.makeText(CardsActivity.this, "فشل الاتصال بخادم الشراء", Toast.LENGTH_SHORT).show()) {

                            // These three values form the POST body that identifies the card and
                            // the user.
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> Param = new HashMap<>();
                                Param.put("card_name", card.name);
                                Param.put("token", token);
                                Param.put("key", key);
                                return Param;
                            }
                        };

                        // Add the volley post request to the request queue
                        queue.add(stringRequest);
                    });
                }

                private void buy(String buy) {
                    try {
                        JSONArray jsonArray = new JSONArray(buy);
                        // An empty reply array throws here and ends in the purchase-failure toast.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("status");

                        // Status "1" ends the session: the message is shown, login is opened and
                        // the preference file is cleared.
                        if (status.equals("1")) {
                            String message = jsonObject.getString("message");
                            startActivity(new Intent(CardsActivity.this, LoginActivity.class));
                            Toast.makeText(CardsActivity.this, message, Toast.LENGTH_SHORT).show();
                            SharedPreferences settings = getSharedPreferences("Info", MODE_PRIVATE);
                            // Clearing removes the token, key, balance and the stored titles, so
                            // the next onCreate of either card screen finds the file empty and
                            // opens login.
                            settings.edit().clear().apply();
                        } else if (!status.equals("2")) {
                            // The error text is at index 1, not 0; a one-element error reply
                            // is shown as a failed connection.
                            JSONObject jsonObject2 = jsonArray.getJSONObject(1);
                            String message = jsonObject2.getString("message");
                            Toast.makeText(CardsActivity.this, status, Toast.LENGTH_SHORT).show();
                            Toast.makeText(CardsActivity.this, message, Toast.LENGTH_SHORT).show();
                            // The dialog was dismissed on confirm; its content is replaced with
                            // the error layout and it is shown again.
                            dialog.setContentView(R.layout.custom_dialog_box_error);


                            TextView text_up = dialog.findViewById(R.id.text_up);
                            text_up.setText(status);


                            TextView text_center = dialog.findViewById(R.id.text_center);
                            text_center.setText(message);
                            dialog.show();
                            btnDialogCancel = dialog.findViewById(R.id.btnDialogCancel);
                            // The error layout has its own cancel button, so the listener must be
                            // rebound after the layout is swapped.
                            btnDialogCancel.setOnClickListener(v -> {
                                dialog.dismiss();
                            });
                        } else {
                            // All three values are read before the editor is touched, so a reply
                            // missing any of them stores nothing and shows the failure toast.
                            String token = jsonObject.getString("token");
                            String key = jsonObject.getString("key");
                            String Balance = jsonObject.getString("balance");


                            SharedPreferences sharedPreferences = getSharedPreferences("Info", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("key", key);
                            editor.putString("token", token);
                            editor.putString("Balance", Balance);
                            editor.apply();

                            // The message is read only after apply, so a reply without it still
                            // leaves the new token, key and balance saved.
                            String message = jsonObject.getString("message");
                            Toast.makeText(CardsActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Finishing first leaves MyCards, not this list, on top of the back
                            // stack.
                            finish();
                            startActivity(new Intent(CardsActivity.this, MyCards.class));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(CardsActivity.this, "فشل الاتصال بخادم الشراء", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the array Gson built, so "[]" shows no rows.
            return data.length;
        }

        /**
         * Caches the two row views so binding does not repeat findViewById.
         */
        public class CardViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView price;

            public CardViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                price = itemView.findViewById(R.id.price);
            }
        }

        /**
         * Gson maps each reply object onto these fields by the SerializedName keys; count is read
         * directly by the click handler to detect sold-out cards.
         */
        public class Card {
            @SerializedName("name")
            String name;
            @SerializedName("price")
            String price;

            @SerializedName("img")
            String img;

            @SerializedName("count")
            String count;

            public String name() {
                return name;
            }

            public String price() {
                return price;
            }

            public String img() {
                return img;
            }

            public String count() {
                return count;
            }
        }
    }
}
