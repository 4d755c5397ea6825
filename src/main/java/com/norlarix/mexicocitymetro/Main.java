/*
 * Runs the start screen: it applies the saved theme and language, then loads the user settings,
 * the line lists and the station chooser through DBOps, and lets the rider pick two stations,
 * search routes and browse lines. Database work opens the shared DBOps connection, makes DBOps
 * calls that fill or read Global's static fields, and closes it again. The activity then reads
 * Global to fill its views, so the order of these calls matters. Only the route search uses a
 * DBOps of its own. Lines, filters and the station search open as AlertDialogs over Global lists,
 * and closing a filter redraws the route list from the kept rows without searching again.
 */
package com.norlarix.mexicocitymetro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The start screen: the source and destination spinners, the route search and its list, and the
 * options menu that reaches the lines, the line filters, the nearest station, settings and terms.
 */
public class Main extends AppCompatActivity {

    /**
     * Shared by every database step except the route search; each step opens it, makes its DBOps
     * calls and closes it again.
     */
    DBOps db = new DBOps(this);

    Spinner spinnerS;
    Spinner spinnerD;
    ArrayAdapter<String> stationAdapter;
    ListView routeList;
    TextView counterText;
    /** The rows of the last search, before the route filter leaves some out. */
    ArrayList<HashMap<String, String>> routes = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme kept by Service's dialog
        switch (getSharedPreferences("localPreferences", MODE_PRIVATE).getString("theme", "")) {
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            // Any other stored value, and no stored value at all, follows the system setting.
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        // The night mode is set before super.onCreate, so the delegate created there starts with
        // it.
        super.onCreate(savedInstanceState);

        // Failures in these two steps are only printed, and start-up carries on to the next step.
        try { db.createDataBase(); } catch (IOException e1) { e1.printStackTrace(); }
        try { db.openDataBase(); }   catch (SQLException e) { e.printStackTrace(); }
        // This must come before the locale code, which reads Global.langset, and before the hint
        // check, which reads Global.tooltip.
        db.getUserSettings();

        // appcompat 1.3.1 has no per-app language, so the chosen one is set on the resources
        // before any text is shown. "Default" is the device's.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        // Only these three names switch the locale; any other value leaves the system locale read
        // above.
        if(Global.langset.equals("English")) { locale = new Locale("en"); }
        if(Global.langset.equals("Español")) { locale = new Locale("es"); }
        if(Global.langset.equals("Català")) { locale = new Locale("ca"); }
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        // The change is made on this activity's resources before setContentView, so the layout and
        // the title come out in the chosen language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setTitle(R.string.app_name);

        setContentView(R.layout.main);

        // fetchLineInclusion appends to linesAll and lineDetails to stnlineslist, so both start
        // empty on each start.
        Global.linesAll.clear();
        db.fetchLineInclusion();
        Global.stnlineslist.clear();
        // lineDetails reads its mode from lineDetailsCallingActivity, and the empty mode is the
        // start-up build.
        Global.lineDetailsCallingActivity = "";
        db.lineDetails();

        // The hint shows once: the flag is set to 0 and saved, so later starts skip it.
        if (Global.tooltip == 1) {
            Toast.makeText(this, R.string.hint, Toast.LENGTH_LONG).show();
            Global.tooltip = 0;
            db.saveUserSettings();
        }
        // Closed only after the last DBOps call of start-up.
        db.close();

        spinnerS = findViewById(R.id.spinnerS);
        spinnerD = findViewById(R.id.spinnerD);
        routeList = findViewById(R.id.routes);
        counterText = findViewById(R.id.counter);

        // ArrayAdapter keeps the Global.stations list object itself, so the lists that lineDetails
        // rebuilds show once notifyDataSetChanged is called.
        stationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                Global.stations);
        stationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Both spinners share the adapter and the listeners, and stationChoice tells them apart by
        // the view it is given.
        for (Spinner spinner : new Spinner[]{spinnerS, spinnerD}) {
            spinner.setAdapter(stationAdapter);
            spinner.setOnItemSelectedListener(stationChoice);
            spinner.setOnTouchListener(stationTouch);
        }
        // Only leg rows react; see legChoice.
        routeList.setOnItemClickListener(legChoice);
    }

    /**
     * Records in Global which end changed and its name, then lets spinnerStationSelect fill that
     * end's Global fields from the database; any spinner other than spinnerS counts as the
     * destination.
     */
    AdapterView.OnItemSelectedListener stationChoice = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent == spinnerS) {
                Global.spinner = "S";
                Global.sname = parent.getItemAtPosition(position).toString();
            } else {
                Global.spinner = "D";
                Global.dname = parent.getItemAtPosition(position).toString();
            }
            try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
            db.spinnerStationSelect();
            db.close();
        }

        public void onNothingSelected(AdapterView<?> parent) { }

    };

    /**
     * Touching a spinner builds the chooser lists again, so that lines excluded since are honoured.
     * With the enhanced station search on, that search opens instead of the spinner's own list.
     */
    View.OnTouchListener stationTouch = new View.OnTouchListener() {

        public boolean onTouch(View view, MotionEvent event) {
            // The lists are rebuilt only on ACTION_UP, so one tap rebuilds them once rather than
            // on every touch event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                stationLists();
                if (Global.toggleEnhStationSearch.equals("E")) { stationSearch((Spinner) view); }
            }
            // Returning true consumes the touch, so with "E" the spinner's own list never opens;
            // returning false lets the spinner handle the touch as usual.
            return Global.toggleEnhStationSearch.equals("E");
        }

    };

    /**
     * Rebuilds the station lists in the "MainSpinnerTouch" mode and refreshes both ends; it runs
     * on each spinner tap and after the line use is saved.
     */
    private void stationLists() {
        Global.stnlineslist.clear();
        Global.lineDetailsCallingActivity = "MainSpinnerTouch";
        try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
        db.lineDetails();
        db.close();
        stationAdapter.notifyDataSetChanged();
        // Each end is chosen again by name, as "select" when its station has left the list, so
        // that its lines leave out those excluded since.
        for (Spinner spinner : new Spinner[]{spinnerS, spinnerD}) {
            String name = (spinner == spinnerS) ? Global.sname : Global.dname;
            spinner.setSelection(Math.max(0, Global.stations.indexOf(name)));
            // setSelection to the position already shown fires no selection event, so the listener
            // is called directly to refresh that end's Global fields.
            stationChoice.onItemSelected(spinner, null, spinner.getSelectedItemPosition(), 0);
        }
    }

    /**
     * Opens a dialog whose title is a text field and whose list is Global.stnlineslist, which
     * stationLists has just rebuilt; typing narrows the list, and picking a row moves the spinner.
     */
    private void stationSearch(final Spinner spinner) {
        final SpLineAdapter adapter = new SpLineAdapter(this, Global.stnlineslist,
                R.layout.listrowd, new String[]{"name"}, new int[]{R.id.nam});
        EditText text = new EditText(this);
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs asynchronously, so the list narrows shortly after each change
                // rather than at once.
                adapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) { }
        });
        new AlertDialog.Builder(this).setCustomTitle(text)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which counts rows in the narrowed list, so the station is found again by
                        // name; with "tacu" typed, for example, item 1 is the second match, not
                        // the second station.
                        HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(which);
                        // A new position fires stationChoice, which updates that end.
                        spinner.setSelection(Math.max(0, Global.stations.indexOf(row.get("name"))));
                    }
                }).show();
    }

    /**
     * A fresh DBOps and a fresh connection for each search: its temporary tables and dupCheck
     * last for one.
     */
    public void searchRoutes(View view) {
        // The view is not read, so the sort menu passes null.
        DBOps search = new DBOps(this);
        try { search.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
        // The empty route tables must exist before searchRoutes fills them.
        search.createEmptyRoutetables();
        // All rows are kept, so the filter can hide and restore routes without searching again.
        routes = search.searchRoutes();
        search.close();
        // Global.counter is set by the search just run.
        counterText.setText(String.format(getResources().getString(R.string.routesFound),
                Global.counter));
        showRoutes();
        if (Global.toggleVibration.equals("ON")) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
        }
    }

    /** Shows the last search's rows, leaving out routes that use a line excluded in the filter. */
    private void showRoutes() {
        ArrayList<HashMap<String, String>> shown = new ArrayList<HashMap<String, String>>();
        for (HashMap<String, String> row : routes) {
            boolean excluded = false;
            // The comma put in front below lets the first code match as a whole: excluding "c1"
            // hides a route whose "rL" is "c1,a1,", while a row without "rL" reads ",null" and is
            // kept.
            for (String line : Global.routesLinesExcl) {
                // "rL" lists a route's lines, each followed by a comma, e.g. "c1,a1,".
                if (("," + row.get("rL")).contains("," + line + ",")) { excluded = true; }
            }
            if (!excluded) { shown.add(row); }
        }
        // SpAdapter reads this mode, and each list built on SpAdapter sets its own mode first.
        Global.SpAdapterCallingActivity = "Main";
        routeList.setAdapter(new SpAdapter(this, shown, R.layout.listrow,
                new String[]{"1", "2", "3"}, new int[]{R.id.line, R.id.fnam, R.id.tnam}));
    }

    /**
     * Used by both filter dialogs: on closing, the kept rows are shown again under the current
     * exclusions, with no new search.
     */
    DialogInterface.OnDismissListener restoreRoutes = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            showRoutes();
        }
    };

    /** A leg row ("6" holds its line) lists that leg's stations in travel order. */
    AdapterView.OnItemClickListener legChoice = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> row = (HashMap<String, String>) parent.getItemAtPosition(position);
            // Rows whose "6" is empty are not legs and open nothing.
            if (row.get("6").equals("")) { return; }
            int from = Integer.parseInt(row.get("4"));
            int to = Integer.parseInt(row.get("5"));
            Global.line = row.get("6");
            // Stop numbers are passed as low and high, with the direction kept apart; for example,
            // stops 12 to 5 give stnrf "5", stnrt "12" and "DESC".
            Global.stnrf = Integer.toString(Math.min(from, to));
            Global.stnrt = Integer.toString(Math.max(from, to));
            Global.ascdesc = (from < to) ? "ASC" : "DESC";
            showLine("RouteList");
        }

    };

    /**
     * Builds the stations of Global.line in the given mode and shows them in a dialog with no
     * click action.
     */
    private void showLine(String mode) {
        Global.lineDetailsCallingActivity = mode;
        Global.stnlineslist.clear();
        try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
        db.lineDetails();
        db.close();
        new AlertDialog.Builder(this).setAdapter(new SpLineAdapter(this, Global.stnlineslist,
                R.layout.listrowd, new String[]{"name"}, new int[]{R.id.nam}), null).show();
    }

    private void showLines() {
        // Line names are read from the database once and then kept in Global for the rest of the
        // process.
        if (Global.linenames.size() == 0) {
            try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
            Global.linenames = db.fetchLines();
            db.close();
        }
        String[] names = new String[Global.linenames.size()];
        for (int i = 0; i < names.length; i++) { names[i] = Global.linenames.get(i).get("name"); }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The first code with the line's letter, e.g. "a1" for "A"
                String letter = Global.linenames.get(which).get("lincode").toLowerCase(Locale.UK);
                // The letter is lowercased with a fixed locale, so the match does not depend on
                // the device language; if no code starts with the letter, Global.line keeps its
                // last value.
                for (String line : Global.linesAll) {
                    if (line.startsWith(letter)) { Global.line = line; break; }
                }
                // The line menu always lists the line in ascending stop order.
                Global.ascdesc = "ASC";
                showLine("Main");
            }
        }).show();
    }

    /** Which lines to use: the toggles edit Global.lineinclusion, and the save button keeps it. */
    private void lineInclusion() {
        Global.SpAdapterCallingActivity = "FilterLines";
        new AlertDialog.Builder(this)
                .setAdapter(new SpAdapter(this, Global.lineinclusion, R.layout.listrow,
                        new String[]{"linename", "line", "branch", "include"},
                        new int[]{R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext}), null)
                .setPositiveButton(R.string.filterSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
                        // Save writes the edited rows, then stationLists rebuilds the choosers and
                        // reselects both ends, so their lines follow the new exclusions.
                        db.updateLineInclusion();
                        db.close();
                        stationLists();
                    }
                })
                .setOnDismissListener(restoreRoutes).show();
    }

    /** The lines of the last search's routes, each checked unless the filter leaves it out. */
    private void routeFilter() {
        // A new list is built each time, in Global.lineinclusion order, holding only the lines
        // used by the last search; before any search it is empty.
        Global.linefiltration = new ArrayList<HashMap<String, String>>();
        for (HashMap<String, String> inclusion : Global.lineinclusion) {
            String line = inclusion.get("line");
            if (Global.routesLines.contains(line)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("line", line);
                map.put("linename", inclusion.get("linename"));
                map.put("include", Global.routesLinesExcl.contains(line) ? "OFF" : "ON");
                // The dialog's toggles edit these rows and Global.routesLinesExcl.
                map.put("changed", "");
                Global.linefiltration.add(map);
            }
        }
        Global.SpAdapterCallingActivity = "InPlaceFilterLines";
        new AlertDialog.Builder(this)
                .setAdapter(new SpAdapter(this, Global.linefiltration, R.layout.listrow,
                        new String[]{"linename", "line", "include"},
                        new int[]{R.id.line, R.id.fnam, R.id.onofftext}), null)
                .setOnDismissListener(restoreRoutes).show();
    }

    /** The station nearest the device's last known position becomes the source. */
    private void nearbyStation() {
        // Without fine location granted, permission is asked for and the method ends;
        // onRequestPermissionsResult calls it again once permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The GPS position is preferred, and the network one is used only when GPS has none.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            Toast.makeText(this, R.string.noLocation, Toast.LENGTH_SHORT).show();
            return;
        }
        Global.lastKnownLat = location.getLatitude();
        Global.lastKnownLon = location.getLongitude();
        // searchStationNearby's temporary table lasts for one connection.
        try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
        // Sets Global.nearbystation from the position stored in Global just above.
        db.searchStationNearby();
        db.close();
        // A name that is not found gives -1, which is clamped to 0; a new position fires
        // stationChoice for the source.
        spinnerS.setSelection(Math.max(0, Global.stations.indexOf(Global.nearbystation)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, for fine location, is checked; the request code is not.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            nearbyStation();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuLines:
                showLines();
                return true;
            case R.id.menuInclusion:
                lineInclusion();
                return true;
            case R.id.menuFilter:
                routeFilter();
                return true;
            case R.id.menuSort:
                // Switches between sorting by stops and by changes, and searches again.
                if (Global.sortByStops.equals("Y")) {
                    Global.sortByStops = "";
                    Global.sortByChanges = "Y";
                } else {
                    Global.sortByStops = "Y";
                    Global.sortByChanges = "";
                }
                // Searches again at once, so the list shows in the new order.
                searchRoutes(null);
                return true;
            case R.id.menuNearby:
                nearbyStation();
                return true;
            case R.id.menuSettings:
                // The page is named in Global.webservice before Service starts.
                Global.webservice = "settings";
                startActivity(new Intent(this, Service.class));
                return true;
            case R.id.menuTerms:
                Global.webservice = "terms";
                startActivity(new Intent(this, Service.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
