/*
 * Shows either an in-app settings panel or the bundled terms page, chosen in onStart from
 * Global.webservice. onCreate shows the saved theme, loads user settings from the database and
 * positions the language spinner. The spinner and the toggle handlers write straight into Global
 * fields, and onPause writes those back to the database while the settings panel is in use.
 * Changes that affect the main screen set restartMain, and onStop relaunches Main once this
 * activity finishes. The theme dialog stores the choice, applies the night mode and recreates the
 * activity, which sends onCreate back through the label logic.
 */
package com.norlarix.mexicocitymetro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class Service extends AppCompatActivity {

    /**
     * Constructed with this activity as its context before onCreate runs; each use below opens and
     * closes it around a single read or save.
     */
    DBOps db = new DBOps(this);

    SharedPreferences defaultSettings;
    Spinner langSpinner;
    TextView themeLabel;
    /**
     * Set to "Y" when a change needs Main rebuilt. onStop relaunches Main once this screen is
     * finishing, and not when it is only hidden or recreated.
     */
    String restartMain = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service);

        // changeTheme writes to the same private file, so the key read here reflects the last
        // dialog choice; a missing key gives the empty default.
        defaultSettings = this.getSharedPreferences(
                "localPreferences", MODE_PRIVATE);

        themeLabel = findViewById(R.id.themeLabel);
        String theme = defaultSettings.getString("theme", "");
        // Only "light" and "dark" have their own label; any other stored value and the empty
        // default both show the system-default wording.
        if(theme != null && !theme.equals("")) {
            switch(theme) {
                case "light":
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel),
                            getResources().getString(R.string.themeLight)));
                    break;
                case "dark":
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel),
                            getResources().getString(R.string.themeDark)));
                    break;
                default:
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel),
                            getResources().getString(R.string.themeDef)));
            }
        } else {
            themeLabel.setText(String.format(getResources().getString(R.string.themeLabel),
                    getResources().getString(R.string.themeDef)));
        }

        // Failures to create or open the database are only printed, and the screen goes on
        // building either way.
        try { db.createDataBase(); } catch (IOException e1) { e1.printStackTrace(); }
        try { db.openDataBase(); }   catch (SQLException e) { e.printStackTrace(); }
        db.getUserSettings();
        db.close();

        langSpinner = findViewById(R.id.langSpinner);

        // Maps the language name to spinner positions 0 to 3; any other value leaves the spinner
        // at its layout default.
        if(Global.langset.equals("Default")) { langSpinner.setSelection(0); }
        if(Global.langset.equals("English")) { langSpinner.setSelection(1); }
        if(Global.langset.equals("Español")) { langSpinner.setSelection(2); }
        if(Global.langset.equals("Català")) { langSpinner.setSelection(3); }

        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Captured once when the listener is made, so every later pick is compared against the
            // language in force when the screen opened. The callback for the initial selection
            // flags nothing as long as the item at the position chosen above carries that same
            // name.
            String langtemp = Global.langset;

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Global.langset = langSpinner.getSelectedItem().toString();

                if(langtemp.equals(Global.langset) == false) {
                    // A different language resets the shared line-name list and flags Main for
                    // rebuilding when this screen closes.
                    Global.tooltip = 1;
                    Toast.makeText(getBaseContext(),
                            String.format(getResources().getString(R.string.langmess),
                            Global.langset),Toast.LENGTH_SHORT).show();
                    Global.linenames = new ArrayList<>();
                    restartMain = "Y";
                }
            }

            public void onNothingSelected(AdapterView<?> parent) { }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both screens share one layout; each branch below shows one panel and hides the others,
        // and mapview stays hidden in both.
        WebView webview = findViewById (R.id.webview);
        WebView mapview = findViewById (R.id.mapview);
        RelativeLayout RLsettings = findViewById (R.id.RLsettings);

        // A plain WebViewClient keeps links from the terms page inside this WebView rather than
        // handing them to another app.
        webview.setWebViewClient(new WebViewClient());
        mapview.getSettings().setJavaScriptEnabled(true);

        if(Global.webservice.equals("settings") == true) {

            setTitle(getResources().getString(R.string.ServTitleSettings));

            mapview.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            RLsettings.setVisibility(View.VISIBLE);

            ToggleButton toggleVibration = findViewById(R.id.toggleVibration);
            ToggleButton toggleToast = findViewById(R.id.toggleToast);
            ToggleButton toggleStnSearch = findViewById(R.id.toggleStnSearch);

            // Set from Global each time the activity becomes visible, so the toggles also reflect
            // changes held only in memory.
            if(Global.toggleVibration.equals("ON")) { toggleVibration.setChecked(true); } else { toggleVibration.setChecked(false); }
            if(Global.toggleToast.equals("ON")) { toggleToast.setChecked(true); } else { toggleToast.setChecked(false); }

            if(Global.toggleEnhStationSearch.equals("E")) { toggleStnSearch.setChecked(true); } else { toggleStnSearch.setChecked(false); }

        }

        if(Global.webservice.equals("terms") == true) {
            setTitle(getResources().getString(R.string.ServTitleTerms));
            webview.setVisibility(View.VISIBLE);
            mapview.setVisibility(View.GONE);
            RLsettings.setVisibility(View.GONE);
            webview.loadUrl("file:///android_asset/eula.html");
        }

    }

    /**
     * Returning true without adding items leaves the action bar with no menu entries.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Each choice is saved with apply(), which updates the in-memory preferences at once, so
     * onCreate after recreate() reads the new value.
     */
    public void changeTheme(View view) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.changeTheme));

        final CharSequence[] array = {getResources().getString(R.string.themeLight),
                getResources().getString(R.string.themeDark),
                getResources().getString(R.string.themeDef)};

        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        Service.this.defaultSettings.edit().putString("theme", "light")
                                .apply();
                        Service.this.themeLabel.setText(String.format(getResources()
                                .getString(R.string.themeLabel),
                                getResources().getString(R.string.themeLight)));
                        // switch to light theme here, and call recreate()
                        AppCompatDelegate.setDefaultNightMode(
                                AppCompatDelegate.MODE_NIGHT_NO);
                        recreate();
                        break;
                    case 1:
                        Service.this.defaultSettings.edit().putString("theme", "dark")
                                .apply();
                        Service.this.themeLabel.setText(String.format(getResources()
                                .getString(R.string.themeLabel),
                                getResources().getString(R.string.themeDark)));
                        // switch to dark theme here, and call recreate()
                        AppCompatDelegate.setDefaultNightMode(
                                AppCompatDelegate.MODE_NIGHT_YES);
                        recreate();
                        break;
                    case 2:
                        // Removing the key rather than storing a value makes onCreate fall into
                        // its empty-string branch and show the default label.
                        Service.this.defaultSettings.edit().remove("theme").apply();
                        Service.this.themeLabel.setText(String.format(getResources()
                                .getString(R.string.themeLabel),
                                getResources().getString(R.string.themeDef)));
                        // switch to system-default theme here, and call recreate()
                        AppCompatDelegate.setDefaultNightMode(
                                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        recreate();
                        break;
                }
            }
        });

        builder.show();
    }

    /**
     * Click handler that expects the clicked view to be a ToggleButton; it changes only Global,
     * which onPause saves.
     */
    public void toggleVibration(View view) {
        ToggleButton toggleButton = (ToggleButton) view;

        if (toggleButton.isChecked()) {
            Global.toggleVibration = "ON";
        } else {
            Global.toggleVibration = "OFF";
        }
    }

    public void toggleToast(View view) {
        ToggleButton toggleButton = (ToggleButton) view;

        if (toggleButton.isChecked()) {
            Global.toggleToast = "ON";
        } else {
            Global.toggleToast = "OFF";
        }
    }

    public void toggleStnSearch(View view) {
        ToggleButton toggleButton = (ToggleButton) view;

        if (toggleButton.isChecked()) {
            Global.toggleEnhStationSearch = "E";
        } else {
            Global.toggleEnhStationSearch = "S";
        }
        // Of the three switches, only this one marks Main for rebuilding when this screen
        // finishes.
        restartMain = "Y";
    }

    /**
     * Saving here covers leaving by back or home and the recreate() a theme change makes; the
     * terms page holds no settings and skips the save.
     */
    protected void onPause() {
        super.onPause();
        if (Global.webservice.equals("settings") == true) {
            try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
            db.saveUserSettings();
            db.close();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() makes isFinishing() true, so onStop relaunches Main if restartMain was
                // set.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (restartMain.equals("Y") && isFinishing()) {
            Intent i = new Intent(getApplicationContext(), Main.class);
            // When Main is already in the task, CLEAR_TOP removes the activities stacked above it,
            // this one included.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

}
