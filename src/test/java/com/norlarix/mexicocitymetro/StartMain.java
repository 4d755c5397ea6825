/*
 * Builds Main and idles the main looper so work posted during startup runs. If both from and to
 * are given, it selects them in the two spinners by their position in Global.stations and clicks
 * search. It then prints the window's view tree. print walks visible views depth first, indenting
 * two spaces per level. It renders ListView rows through the adapter, and texts flattens each row
 * into one line.
 */
package com.norlarix.mexicocitymetro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the app's start in its host, Main under Robolectric, with its screen printed view by
 * view. Given -Dfrom=STATION -Dto=STATION, it chooses them and presses Search first. The README's
 * start command runs it by name; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (System.getProperty("from") != null && System.getProperty("to") != null) {
            // indexOf compares with equals, so a station name must match an entry of
            // Global.stations exactly.
            main.spinnerS.setSelection(Global.stations.indexOf(System.getProperty("from")));
            main.spinnerD.setSelection(Global.stations.indexOf(System.getProperty("to")));
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.search).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(main.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) { return; }
        String line = indent + view.getClass().getSimpleName();
        // Views with no id have a non-positive id and get no "#name" suffix.
        if (view.getId() > 0) { line += " #" + view.getResources().getResourceEntryName(view.getId()); }
        if (view instanceof TextView) { line += " \"" + ((TextView) view).getText() + "\""; }
        if (view instanceof Spinner) { line += " [" + ((Spinner) view).getSelectedItem() + "]"; }
        System.out.println(line);
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Passing a null convertView makes the adapter build each row fresh. This covers
                // every item up to getCount, including rows that are not laid out on screen.
                System.out.println(indent + "  row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) { return ""; }
        if (view instanceof TextView) { return ((TextView) view).getText().toString(); }
        List<String> texts = new ArrayList<>();
        // The instanceof test is part of the loop condition, so a view that is neither a TextView
        // nor a ViewGroup yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts are dropped so that blank cells leave no gaps: children reading "A", ""
            // and "B" give "A | B".
            if (!text.isEmpty()) { texts.add(text); }
        }
        return String.join(" | ", texts);
    }
}
