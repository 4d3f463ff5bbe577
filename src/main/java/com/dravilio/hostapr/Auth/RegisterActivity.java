/*
 * Registers an account by posting the entered phone, password and the device's ANDROID_ID to the
 * register endpoint, then keeps the returned profile as the local session. onCreate wires the
 * button to fetchData, which sends a Volley POST on a queue made once per activity. The reply goes
 * to parseJson, or to the inline error listener if the request fails. parseJson saves six profile
 * fields in the "Info" preferences and opens MainActivity. onCreate checks that same file to skip
 * registration. onDestroy stops the queue.
 */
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

public class RegisterActivity extends AppCompatActivity {
    /**
     * Base address; fetchData appends "/api/register.php" to it.
     */
    static String url = "https://api-host.example";
    /**
     * Filled by fetchData and read later by getParams when Volley builds the request body.
     */
    String phone, pwd;
    EditText phoneInput, pwdInput;
    TextView results;
    Button button;
    RequestQueue queue;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // A stored session skips straight to the main screen
        SharedPreferences sharedPref = getSharedPreferences("Info", Context.MODE_PRIVATE);
        // Any entry at all in "Info" counts as a session; the values are not checked.
        if(!sharedPref.getAll().isEmpty()) {
            // Unlike a login, this activity is not finished here, so it stays below MainActivity
            // and the rest of onCreate still runs.
            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
        }
        phoneInput = findViewById ( R.id.phone );
        pwdInput = findViewById ( R.id.pwd );
        results = findViewById(R.id.results);
        button = findViewById(R.id.buttonFetch);
        button.setOnClickListener(view -> fetchData());

    }
    @SuppressLint("HardwareIds")
    public void fetchData(){
        // The button stays disabled until parseJson sees a failure status or an unreadable reply,
        // or the error listener runs, so one tap sends one request.
        button.setEnabled(false);
        // Sent as "android_id" so the server gets a per-device value alongside the credentials.
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        phone = phoneInput.getText().toString();
        pwd = pwdInput.getText().toString();
        // One queue serves every tap on this screen and is stopped with it.
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/api/register.php",
                this::parseJson,
                error -> {
                    results.setText("something went wrong !");
                    button.setEnabled(true);
                }) {
            @Override
            protected Map<String, String> getParams() {
                button.setEnabled(false);
                Map<String, String> Param = new HashMap<>();
                // Empty fields are sent as empty strings; nothing is validated before the request.
                Param.put("phone", phone);
                Param.put("pwd", pwd);
                Param.put("android_id", deviceID);
                return Param;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * Status "2" is success; any other value is echoed to the user. Non-JSON replies, or a success
     * without all six fields, are shown as "something went wrong !" and store nothing.
     */
    public void parseJson(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Status "2" means success; anything else is shown as a message
            String status = jsonObject.getString("status");
            if (!status.equals("2")) {
                results.setText("Message: " + status);
                // Volley delivers responses on the main thread, so this pause blocks the UI for
                // 200 ms before the button comes back.
                SystemClock.sleep(200);
                button.setEnabled(true);
                Toast.makeText(RegisterActivity.this, status, Toast.LENGTH_LONG).show();
            }
            if (status.equals("2")){
                try {
                    // Also runs on the main thread; an interrupt only restores the flag and the
                    // flow carries on.
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                // A missing field throws JSONException here, before the editor is opened, so no
                // partial session is ever stored.
                String name = jsonObject.getString("name");
                String phone = jsonObject.getString("phone");
                String balance = jsonObject.getString("balance");
                String img = jsonObject.getString("img");
                String key = jsonObject.getString("key");
                String token = jsonObject.getString("token");
                Toast.makeText(RegisterActivity.this, "Register Successfully", Toast.LENGTH_LONG).show();

                SharedPreferences sharedPref = getSharedPreferences("Info", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPref.edit();
                e.putString("name", name);
                e.putString("phone",phone);
                // The key is "Balance" with a capital B, unlike the lowercase JSON field; readers
                // of "Info" must use this spelling.
                e.putString("Balance",balance);
                e.putString("img",img);
                e.putString("key",key);
                e.putString("token",token);
                // apply writes in the background, but the in-memory preferences already hold the
                // values when MainActivity reads them.
                e.apply();
                // Finishing first means Back from MainActivity does not return to this form.
                finish();
                startActivity(new Intent(RegisterActivity.this, MainActivity.class));
            }
        } catch (JSONException e) {
            results.setText("something went wrong !");
            button.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's queue, which fetchData creates only when it is still null.
        if (queue != null) queue.stop();
    }
}
