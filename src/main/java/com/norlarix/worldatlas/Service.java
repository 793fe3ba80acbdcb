/*
 * Screen with two modes, chosen by the "call" intent extra: "terms" shows a bundled HTML page in a
 * WebView, and "settings" shows the theme section. All three content views start hidden, and only
 * those for the matching mode are revealed; any other value leaves them all hidden. The label
 * shows the theme saved under the "theme" key in the "localPreferences" store. changeTheme
 * rewrites that key, switches AppCompat's night mode and recreates the activity.
 */
package com.norlarix.worldatlas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

public class Service extends AppCompatActivity {
    /**
     * Opened under the same file name the list adapter uses, so both read the same stored
     * settings.
     */
    SharedPreferences defaultSettings;
    WebView webView;
    TextView themeLabel;
    ConstraintLayout settingsLayout;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service);
        setTitle(getResources().getString(R.string.settings));

        defaultSettings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);

        themeLabel = findViewById(R.id.themeLabel);
        webView = findViewById(R.id.webview);
        settingsLayout = findViewById(R.id.settingsLayout);
        scrollView = findViewById(R.id.scrollView);
        // Everything is hidden first, so a call value that matches neither branch shows no content
        // instead of the layout's default visibility.
        webView.setVisibility(View.GONE);
        settingsLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);

        String call = getIntent().getStringExtra("call");

        if (call.equals("terms")) {
            setTitle(getResources().getString(R.string.terms));
            webView.setVisibility(View.VISIBLE);
            settingsLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            webView.loadUrl("file:///android_asset/eula.html");
        }

        if (call.equals("settings")) {
            setTitle(getResources().getString(R.string.settings));
            webView.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        }

        // A missing key gives the empty default, which shows the system-default label.
        String theme = defaultSettings.getString("theme", "");
        if (theme == null || theme.equals("")) {
            themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
        } else switch (theme) {
            case "light":
                themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
                break;
            case "dark":
                themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
                break;
            // Any unrecognised stored string is also shown as the system default.
            default:
                themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
                break;
        }
    }

    public void changeTheme(View v) {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.changeTheme));

        // add a list
        String[] options = {getResources().getString(R.string.themeLight), getResources().getString(R.string.themeDark), getResources().getString(R.string.themeDef)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into options, so the order light, dark, default must stay in
                // step with these cases.
                switch (which) {
                    case 0: // Light Theme
                        // apply writes to disk in the background, but the in-memory value is
                        // updated at once, so onCreate after recreate already reads it.
                        defaultSettings.edit().putString("theme", "light").apply();
                        themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        // setDefaultNightMode changes the mode for the whole app process; recreate
                        // rebuilds this activity so the new theme takes effect and onCreate reads
                        // the preference again.
                        recreate();
                        break;
                    case 1: // Dark Theme
                        defaultSettings.edit().putString("theme", "dark").apply();
                        themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        recreate();
                        break;
                    case 2: // System Default
                        // Removing the key, instead of storing a value, makes onCreate take its
                        // empty-default branch and show the system-default label.
                        defaultSettings.edit().remove("theme").apply();
                        themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        recreate();
                        break;
                }
            }
        });

        // create and show the alert dialog
        builder.show();
    }
}
