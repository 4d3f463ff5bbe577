/*
 * Shows the profile screen with the stored user name and a bottom navigation bar whose titles come
 * from values cached in the "Info" preferences by MainActivity.profile(). No server request is
 * made here, so a missing key just gives an empty text or title. The bar starts on the settings
 * item, and choosing home or my cards finishes this screen and opens the chosen one.
 */
package com.dravilio.hostapr.Main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.dravilio.hostapr.Cards.MyCards;
import com.dravilio.hostapr.R;

public class ProfileActivity extends AppCompatActivity {


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        BottomNavigationView bottomNavigationView = findViewById(R.id.nav);

        //Name
        SharedPreferences sharedPreferences = getSharedPreferences("Info", MODE_PRIVATE);
        String name = sharedPreferences.getString("name", "");
        TextView textView = findViewById(R.id.textView);
        textView.setText(name);


        // navigation
        String Home_nav = sharedPreferences.getString("Home_nav", "");
        String MyCards_nav = sharedPreferences.getString("MyCards_nav", "");
        String Settings_nav = sharedPreferences.getString("Settings_nav", "");
        bottomNavigationView.getMenu().findItem(R.id.home).setTitle(Home_nav);
        bottomNavigationView.getMenu().findItem(R.id.mycards).setTitle(MyCards_nav);
        bottomNavigationView.getMenu().findItem(R.id.settings).setTitle(Settings_nav);
        // Selected before the listener is attached, so this does not trigger any navigation.
        bottomNavigationView.setSelectedItemId(R.id.settings);

        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.home) {
                    Toast.makeText(ProfileActivity.this, "Home", Toast.LENGTH_LONG).show();
                    // Finishing first keeps this screen off the back stack; the new MainActivity
                    // reloads its data from the server.
                    finish();
                    startActivity(new Intent(ProfileActivity.this, MainActivity.class));
                    bottomNavigationView.setEnabled(false);

                }
                if (item.getItemId() == R.id.mycards) {
                    Toast.makeText(ProfileActivity.this, "MyCards",  Toast.LENGTH_LONG).show();
                    finish();
                    startActivity(new Intent(ProfileActivity.this,MyCards.class));
                    bottomNavigationView.setEnabled(false);
                }
                // Already on this screen, so only a toast is shown.
                if (item.getItemId() == R.id.settings) {
                    Toast.makeText(ProfileActivity.this, "Soon", Toast.LENGTH_LONG).show();


                }
                return true;
            }
        });
    }

}
