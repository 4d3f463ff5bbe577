/*
 * Shows the home screen: a three-column grid of card categories loaded from the server, plus a
 * title and balance from the user's profile. On create it checks the "Info" preferences; with none
 * it opens login, otherwise it sends the home request with the stored token. home() either logs
 * the user out on a rejection or fills the grid and then sends the profile request, so profile()
 * runs only after a successful home load. profile() retitles the bottom navigation and caches
 * titles and balance in "Info" for other screens.
 */
package com.dravilio.hostapr.Main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dravilio.hostapr.Auth.LoginActivity;
import com.dravilio.hostapr.Cards.CardsActivity;
import com.dravilio.hostapr.Cards.MyCards;
import com.dravilio.hostapr.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Base address for both API requests and for the card images under /api/upload/.
     */
    static String url = "https://cardshop.example";
    // Both of this screen's requests share one queue, stopped when the screen is destroyed.
    RequestQueue queue;

    /**
     * Navigation and pull-to-refresh are wired before the token check, so both are set up
     * whichever branch that check takes.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav);
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Home is this screen, so it only shows a toast; the other two items open their
                // screens and then disable the bar.
                if (item.getItemId() == R.id.home) {
                    Toast.makeText(MainActivity.this, "Home", Toast.LENGTH_LONG).show();
                }
                if (item.getItemId() == R.id.mycards) {
                    Toast.makeText(MainActivity.this, "MyCards",  Toast.LENGTH_LONG).show();
                    startActivity(new Intent(MainActivity.this,MyCards.class));
                    bottomNavigationView.setEnabled(false);
                }
                if (item.getItemId() == R.id.settings) {
                    Toast.makeText(MainActivity.this, "Soon", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(MainActivity.this,ProfileActivity.class));
                    bottomNavigationView.setEnabled(false);

                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.MainRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setColorSchemeColors(Color.RED);
                Toast.makeText(MainActivity.this, "Refresh...", Toast.LENGTH_SHORT).show();
                // A Handler built with no arguments posts to the current thread's looper, here the
                // main thread, so the runnable may touch views.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            Toast.makeText(MainActivity.this, "Done", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                        // The spinner is stopped first, then finishing and restarting with the
                        // same intent rebuilds the screen, which reruns onCreate and so both
                        // server requests.
                        finish();
                        startActivity(getIntent());
                    }
                }, 1000); // Delay in milliseconds

            }
        });

       //token check
        SharedPreferences sharedPreferences = getSharedPreferences("Info", MODE_PRIVATE);
        // Any stored entry counts as signed in; if the map holds entries but no "token" key, an
        // empty token is sent.
        Map<String, ?> allEntries = sharedPreferences.getAll();
        if(allEntries.isEmpty()){

            // Login is started without finishing this screen, and queue stays null on this path,
            // which is why onDestroy checks it.
            startActivity(new Intent(MainActivity.this, LoginActivity.class));

        }else {
            String token = sharedPreferences.getString("token", "");

        // via token
        queue = Volley.newRequestQueue(MainActivity.this);
        // Volley delivers the body to home() on the main thread; the token travels in the query
        // string.
        StringRequest homeRequest = new StringRequest(Request.Method.GET,url + "/api/data.php?Home=via&token=" + token, this::home, // Create get request to server
                new Response.ErrorListener() {// If error
            @Override
            public void onErrorResponse(VolleyError error) {// Show error message
                // A network or HTTP failure only shows a toast, and the loading bar stays visible
                // because only home() hides it.
                Toast.makeText(MainActivity.this, "فشل الاتصال بالخادم للوصول إلى الصفحة الرئيسية", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> Param = new HashMap<String, String>();
                Param.put("test", "TEST");
                return Param;

            }

        };
        queue.add(homeRequest);
    }


    }
    // via token
    public void home (String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // A rejected token is reported in element 0 and its text in element 1; clearing the
            // preferences makes the next launch go to login.
            // An empty list, or a first card without a status, is no rejection.
            if (jsonArray.length() > 0 && jsonArray.getJSONObject(0).optString("status").equals("incorrect login details")) {
                // If element 1 is missing or not an object, getJSONObject throws and the catch
                // shows the connection failure toast instead of logging out.
                String message = jsonArray.getJSONObject(1).getString("message");
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                SharedPreferences settings = getSharedPreferences("Info", MODE_PRIVATE);
                settings.edit().clear().apply();
                // Returning here leaves the loading bar shown and skips the profile request.
                return;

            }
        } catch (JSONException e) {
            // A response that is not a JSON array is shown as a failed connection.
            Toast.makeText(MainActivity.this, "فشل الاتصال بالخادم للوصول إلى الصفحة الرئيسية", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when the body is a JSON array that is not a rejection.
        ProgressBar progressBar = findViewById(R.id.loading_home);
        progressBar.setVisibility(View.GONE);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Gson fills each category's id, img and name by their serialized names and ignores other
        // keys; an empty array gives an empty grid.
        Adapter.Category[] categories = gson.fromJson(response, Adapter.Category[].class);
        RecyclerView rv = findViewById(R.id.images_home);
        // Three columns: for example, seven categories fill rows of 3, 3 and 1.
        rv.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));
        Adapter adapter = new Adapter(categories);
        rv.setAdapter(adapter);


        // Profile
        SharedPreferences sharedPreferences = getSharedPreferences("Info", MODE_PRIVATE);
        // The token is read again because the one from onCreate is local to that method.
        String token = sharedPreferences.getString("token", "");


        // Sent only after the grid is set, on the queue created in onCreate.
        StringRequest profileRequest = new StringRequest(Request.Method.GET,url + "/api/data.php?MyProfile=via&token=" + token, this::profile, // Create get request to server
                new Response.ErrorListener() {// If error
                    @Override
                    public void onErrorResponse(VolleyError error) {// Show error message
                        Toast.makeText(MainActivity.this, "فشل الاتصال بالخادم للوصول إلى المستخدم", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> Param = new HashMap<String, String>();
                Param.put("test", "TEST");
                return Param;

            }

        };
        queue.add(profileRequest);
    }

    /**
     * Handles the profile body, a JSON array whose element 0 carries a status: "1" logs out as in
     * home(), "2" applies and caches the labels and balance, and any other status is shown as a
     * toast. A body that is not an array, or a missing key, throws and ends in the failure toast.
     */
    public void profile (String response) {
        try {

            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String status = jsonObject.getString("status");
            if (status.equals("1")) {
                String message = jsonObject.getString("message");
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                SharedPreferences settings = getSharedPreferences("Info", MODE_PRIVATE);
                settings.edit().clear().apply();
            } else if (status.equals("2")) {
                String get_Home_nav = jsonObject.getString("Home_nav");
                String get_MyCards_nav = jsonObject.getString("MyCards_nav");
                String get_Settings_nav = jsonObject.getString("Settings_nav");

                BottomNavigationView bottomNavigationView = findViewById(R.id.nav);
                // The bar is retitled before the remaining keys are read, so if a later getString
                // throws, the new titles stay but nothing is saved.
                bottomNavigationView.getMenu().findItem(R.id.home).setTitle(get_Home_nav);
                bottomNavigationView.getMenu().findItem(R.id.mycards).setTitle(get_MyCards_nav);
                bottomNavigationView.getMenu().findItem(R.id.settings).setTitle(get_Settings_nav);

                // Cached in "Info" so other screens, such as ProfileActivity's navigation titles,
                // can use them without a request.
                SharedPreferences sharedPreferences = getSharedPreferences("Info", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String Home_title = jsonObject.getString("Home_title");
                editor.putString("Home_title", Home_title);
                String Cards_title = jsonObject.getString("Cards_title");
                editor.putString("Cards_title", Cards_title);
                String MyCards_title = jsonObject.getString("MyCards_title");
                editor.putString("MyCards_title", MyCards_title);
                String Home_nav = jsonObject.getString("Home_nav");
                editor.putString("Home_nav", Home_nav);
                String MyCards_nav = jsonObject.getString("MyCards_nav");
                editor.putString("MyCards_nav", MyCards_nav);
                String Settings_nav = jsonObject.getString("Settings_nav");
                editor.putString("Settings_nav", Settings_nav);
                String Balance = jsonObject.getString("Balance");
                editor.putString("Balance", Balance);
                // apply() writes to disk in the background; the new values are readable from the
                // preferences right away.
                editor.apply();



                TextView textView = findViewById(R.id.home_title);
                textView.setText(Home_title);
                TextView balance = findViewById(R.id.balance);
                balance.setText(Balance);

            } else {
                Toast.makeText(MainActivity.this, status, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(MainActivity.this, "فشل الاتصال بالخادم للوصول إلى المستخدم", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatchers so pending requests are not dispatched after the
        // screen is gone; queue is null when onCreate took the login path.
        if (queue != null) queue.stop();
    }





    /**
     * Shows one card category per grid cell from the array Gson built; the array is used as given,
     * so the item count is its length.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.CategoryViewHolder> {

        private final Category[] data;

        public Adapter(Category[] data) {
            this.data = data;
        }


        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.main_cards, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {

        Category category = data[position];

        Glide.with(holder.img.getContext())
                .load(url + "/api/upload/" + category.img())
                .into(holder.img);



        // Tapping a cell opens CardsActivity with the category's name as the "card_name" extra.
        holder.itemView.setOnClickListener(v -> {
            Intent i = new Intent(MainActivity.this, CardsActivity.class);
            i.putExtra("card_name",category.name);
            MainActivity.this.startActivity(i);
        });
    }
    public void onClick(View v) {
        Log.d("click2", "test");
    }

        @Override
        public int getItemCount() {
            return data.length;
        }

        /**
         * Filled by Gson from the home response; a field stays null when its key is absent.
         */
        public class Category {
            @SerializedName("id")
            String id;
            @SerializedName("img")
            String img;
            @SerializedName("name")
            String name;
            public String img() { return img; }
            public String id() { return id; }
            public String name() { return name; }
        }

        /**
         * Holds the cell's ImageView so binding does not look it up again.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            public CategoryViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
            }
        }
    }
}
