/*
 * Base of the Robolectric tests: before each test, freshProcess resets Global and AppCompat as a
 * new process would have them. The helpers start Main, run queued main-thread work and read what
 * the screen shows. A test calls start first, then chooses stations, searches, and reads adapter
 * rows and the latest dialog through the static helpers.
 */
package com.norlarix.mexicocitymetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatDelegate;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts Main as a fresh app would and drives it as a rider does. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    ActivityController<Main> mainController;
    Main main;

    /**
     * As a new process: Global's fields as its class sets them (loaded afresh, its values copied),
     * and no activity nor night mode left in AppCompat by an earlier test.
     */
    @Before
    public void freshProcess() throws Exception {
        // The compiled Global is read from the build's output folder, relative to the working
        // directory.
        final byte[] bytes = Files.readAllBytes(
                Paths.get("target/classes/com/norlarix/mexicocitymetro/Global.class"));
        class Loader extends ClassLoader {
            /**
             * A null parent makes this loader define Global anew and run its field initializers
             * again; Global needs only java classes, which come from the boot loader.
             */
            Loader() { super(null); }
            Class<?> fresh() { return defineClass(null, bytes, 0, bytes.length); }
        }
        Class<?> fresh = new Loader().fresh();
        // Every public static field of the real Global takes the fresh object, so its lists and
        // maps are new, empty ones rather than cleared ones.
        for (Field field : Global.class.getFields()) {
            field.set(null, fresh.getField(field.getName()).get(null));
        }
        // Clears AppCompat's private set of activity delegates, so no delegates from earlier
        // tests' activities are kept.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    Main start() {
        // setup runs Main through create, start and resume.
        mainController = Robolectric.buildActivity(Main.class).setup();
        main = mainController.get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(Spinner spinner, String station) {
        // idle lets the spinner's selection callback, and so stationChoice, run before the next
        // step.
        spinner.setSelection(Global.stations.indexOf(station));
        idle();
    }

    List<HashMap<String, String>> search(String from, String to) {
        choose(main.spinnerS, from);
        choose(main.spinnerD, to);
        main.findViewById(R.id.search).performClick();
        return shown();
    }

    List<HashMap<String, String>> shown() {
        // These are the rows left after the route filter, not the search's full list.
        return items(main.routeList.getAdapter());
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @SuppressWarnings("unchecked")
    static List<HashMap<String, String>> items(Adapter adapter) {
        List<HashMap<String, String>> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((HashMap<String, String>) adapter.getItem(i));
        }
        return items;
    }

    /** A route row as "line|from|to|stop from|stop to". */
    static String row(HashMap<String, String> row) {
        return String.join("|", row.get("1"), row.get("2"), row.get("3"), row.get("4"), row.get("5"));
    }

    static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> item : items(adapter)) { names.add(item.get("name")); }
        return names;
    }
}
