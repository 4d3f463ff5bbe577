package com.dravilio.hostapr.Auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravilio.hostapr.Main.MainActivity;
import com.dravilio.hostapr.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. It posts phone, password and device ID, and on success saves the session in the
 * "Info" preferences and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    static String url = "https://api-host.example";
    String phone, pwd;
    EditText phoneInput, pwdInput;
    TextView results;
    Button button;
    RequestQueue queue;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A stored session skips straight to the main screen
        SharedPreferences sharedPref = getSharedPreferences("Info", Context.MODE_PRIVATE);
        // Any stored entry counts as a session, not just the token. Only an empty "Info" file
        // keeps the user on this screen.
        if(!sharedPref.getAll().isEmpty()) {
            // Finished like after a login, so Back from MainActivity does not return here.
            finish();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
        phoneInput = findViewById ( R.id.phone );
        pwdInput = findViewById ( R.id.pwd );
        results = findViewById(R.id.results);
        button = findViewById(R.id.buttonFetch2);
        button.setOnClickListener(view -> openRegister());
        // The field is reassigned here, so from now on it holds buttonFetch. fetchData and its
        // error handler enable and disable that button, not the register one.
        button = findViewById(R.id.buttonFetch);
        button.setOnClickListener(view -> fetchData());

    }
    public void openRegister() {
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    @SuppressLint("HardwareIds")
    public void fetchData(){
        // The button stays disabled until parseJson gets a failure status or an unreadable reply,
        // or the error listener runs, so one tap sends one request.
        button.setEnabled(false);
        // Sent as android_id alongside the credentials.
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        phone = phoneInput.getText().toString();
        pwd = pwdInput.getText().toString();
        // One queue serves every tap on this screen and is stopped with it.
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/api/login.php",
                this::parseJson,
                error -> {
                    results.setText("something went wrong !");
                    button.setEnabled(true);
                }) {
            @Override
            protected Map<String, String> getParams() {
                button.setEnabled(false);
                Map<String, String> Param = new HashMap<>();
                Param.put("phone", phone);
                Param.put("pwd", pwd);
                Param.put("android_id", deviceID);
                return Param;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * Only status "2" counts as success; any other status string is shown to the user as is. A
     * reply that is not JSON, or a success reply missing any of the six fields, is shown as
     * "something went wrong !" and stores nothing.
     */
    public void parseJson(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Status "2" means success; anything else is shown as a message
            String status = jsonObject.getString("status");
            if (!status.equals("2")) {
                results.setText("Message: " + status);
                SystemClock.sleep(200);
                button.setEnabled(true);
                Toast.makeText(LoginActivity.this, status, Toast.LENGTH_LONG).show();
            }
            if (status.equals("2")){
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                String name = jsonObject.getString("name");
                // This local shadows the field and stores the phone as the server returned it, not
                // as typed.
                String phone = jsonObject.getString("phone");
                String balance = jsonObject.getString("balance");
                String img = jsonObject.getString("img");
                String key = jsonObject.getString("key");
                String token = jsonObject.getString("token");
                Toast.makeText(LoginActivity.this, "Login Successfully", Toast.LENGTH_LONG).show();

                SharedPreferences sharedPref = getSharedPreferences("Info", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPref.edit();
                e.putString("name", name);
                e.putString("phone",phone);
                // Stored as "Balance" with a capital B, unlike the other keys. Readers must use
                // the same spelling.
                e.putString("Balance",balance);
                e.putString("img",img);
                e.putString("key",key);
                e.putString("token",token);
                e.apply();
                // Finishing first keeps this screen off the back stack, so Back from MainActivity
                // does not return to login.
                finish();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
        } catch (JSONException e) {
            results.setText("something went wrong !");
            button.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }
}
