/*
 * Login screen. Its button checks that both fields are filled, then posts them URL-encoded to the
 * login endpoint on a worker thread and returns to the UI thread with the outcome. On result code
 * 1 it records the email, not the password, as the session user through SessionHelper and
 * finishes. Otherwise it shows a toast with the server's msg or the exception text.
 */
package com.evvovo.music_kpop_full;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evvovo.utils.AppHelper;
import com.evvovo.utils.SessionHelper;

import org.json.JSONObject;

import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EditText emailField = findViewById(R.id.email), passwordField = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(view -> {
            String email = emailField.getText().toString(), password = passwordField.getText().toString();
            // An empty field stops here with the fill_all toast, before any request is made.
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, R.string.fill_all, Toast.LENGTH_SHORT).show();
                return;
            }
            // The request must run off the main thread, since Android throws
            // NetworkOnMainThreadException for network calls there.
            new Thread(() -> {
                String msg;
                try {
                    JSONObject json = new JSONObject(AppHelper.request("login", "email=" + URLEncoder.encode(email, "UTF-8")
                            + "&password=" + URLEncoder.encode(password, "UTF-8")));
                    // A null msg marks success. Any other code takes msg through optString, so a
                    // missing msg does not throw.
                    msg = json.getString("result_code").equals("1") ? null : json.optString("msg");
                } catch (Exception e) {
                    msg = e.toString();
                }
                // msg is assigned in two branches and so is not effectively final; this copy lets
                // the UI lambda capture it.
                String error = msg;
                runOnUiThread(() -> {
                    if (error == null) {
                        // A null listener is fine here because login never calls it; only load
                        // does.
                        new SessionHelper(this, null).login(email);
                        finish();
                    } else {
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }).start();
        });
    }
}
