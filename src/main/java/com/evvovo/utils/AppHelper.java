/*
 * Gives one Activity its UI helpers and offers a static HTTP call used by the tasks, LoginActivity
 * and DataHelper. request builds every server URL from Constants.serverUrl and returns the whole
 * response body as one string. The instance methods act on the wrapped activity: they style the
 * status bar, read connectivity, hide the keyboard, toggle the session before opening
 * LoginActivity, and show the update and error dialogs.
 */
package com.evvovo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.evvovo.music_kpop_full.LoginActivity;
import com.evvovo.music_kpop_full.R;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

public class AppHelper {
    private final Activity activity;

    public AppHelper(Activity activity) {
        this.activity = activity;
    }

    public static String request(String path, String form) throws IOException {
        URLConnection connection = new URL(Constants.serverUrl + path).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token. An empty body makes next() throw
            // NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    public void setupWindow(Window window) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, value.data holds the resolved colour, which setStatusBarColor
        // takes as ARGB.
        activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);
        window.setStatusBarColor(value.data);
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline;
        // the tests force this for offline starts.
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void onNavigate() {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token, so the keyboard is left alone.
        if (view != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onLoginClick() {
        // A logged-in user is logged out first and LoginActivity still opens, which the login test
        // checks after logout.
        if (Constants.isLogged)
            new SessionHelper(activity, null).logout();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void showUpdateDialog(String msg) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // The dialog cannot be cancelled, so Update is the only way out; it fires the drawer's
        // rate entry, which the test shows opens the market details page.
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false).setPositiveButton(R.string.update,
                (dialog, which) -> navigationView.getMenu().performIdentifierAction(R.id.nav_rate, 0)).show();
    }

    public void showErrorMessage(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    public void showErrorDialog(String title, String msg) {
        // OK finishes the activity, so this is for fatal errors; the test sees it when the package
        // is not registered.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish()).show();
    }
}
