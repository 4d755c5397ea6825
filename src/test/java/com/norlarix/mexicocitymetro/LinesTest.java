/*
 * Checks the Lines menu and the "Lines to use" dialog through Main. It covers a line's heading and
 * station list, and a line switched off and saved leaving the chooser and the search and staying
 * off in a new process. It also covers a switch undone before saving and the one-time hint. The
 * toggle helper finds a row by its line code in the latest dialog and clicks its switch.
 */
package com.norlarix.mexicocitymetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LinesTest extends Harness {

    /** Clicks the "Lines to use" toggle of the line with this code once for each click asked. */
    static void toggle(String line, int clicks) {
        ListAdapter lines = dialog().getListView().getAdapter();
        for (int i = 0; i < lines.getCount(); i++) {
            if (items(lines).get(i).get("line").equals(line)) {
                // getView with no row to reuse builds one whose switch acts on that line's row.
                View row = lines.getView(i, null, dialog().getListView());
                for (int n = 0; n < clicks; n++) { row.findViewById(R.id.onoff).performClick(); }
            }
        }
    }

    @Test
    public void aLineListsItsStationsInStopOrderUnderItsHeading() {
        start();
        shadowOf(main).clickMenuItem(R.id.menuLines);
        assertEquals(Arrays.asList("Line 1", "Line 2", "Line 3", "Line 4", "Line 5", "Line 6",
                "Line 7", "Line 8", "Line 9", "Line A", "Line B", "Line 12"),
                Arrays.asList(shadowOf(dialog()).getItems()).stream().map(Object::toString)
                        .collect(java.util.stream.Collectors.toList()));
        // Item 10 is "Line B" in the list asserted above.
        shadowOf(dialog()).clickOnItem(10);
        List<String> names = names(dialog().getListView().getAdapter());
        assertEquals(23, names.size());
        assertEquals(Arrays.asList("Line B (Buenavista -> Ciudad Azteca)", "Buenavista", "Guerrero",
                "Garibaldi/Lagunilla"), names.subList(0, 4));
        // Ciudad Azteca, the far end named in the heading, sits at index 21.
        assertEquals("Ciudad Azteca", names.get(21));
        ListAdapter list = dialog().getListView().getAdapter();
        View guerrero = list.getView(2, null, dialog().getListView());
        assertEquals("  3  ", ((TextView) guerrero.findViewById(R.id.c1)).getText().toString());
        assertEquals("  B  ", ((TextView) guerrero.findViewById(R.id.k1)).getText().toString());
        assertEquals("", ((TextView) guerrero.findViewById(R.id.a1)).getText().toString());
        // Global.line is the first code that starts with the line's letter.
        assertEquals("k1", Global.line);
    }

    @Test
    public void aLineSwitchedOffAndSavedLeavesTheChooserAndTheSearch() throws Exception {
        start();
        // Both ends are set first, so saving also runs stationLists' reselection of them.
        choose(main.spinnerS, "Morelos");
        choose(main.spinnerD, "Jamaica");
        shadowOf(main).clickMenuItem(R.id.menuInclusion);
        toggle("d1", 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Talismán leaves the chooser while Consulado stays in it.
        assertFalse(Global.stations.contains("Talismán"));
        assertTrue(Global.stations.contains("Consulado"));

        main.findViewById(R.id.search).performClick();
        List<HashMap<String, String>> rows = shown();
        assertTrue(rows.size() > 1);
        for (HashMap<String, String> row : rows) { assertFalse(row.get("rL").contains("d1")); }

        // A new process reads the exclusion back from the database, not from memory.
        freshProcess();
        start();
        assertEquals(Arrays.asList("d1"), Global.linesExcluded);
        assertFalse(Global.stations.contains("Talismán"));
    }

    @Test
    public void aLineSwitchedOffAndOnAgainStaysInUse() {
        start();
        shadowOf(main).clickMenuItem(R.id.menuInclusion);
        // Two clicks switch d1 off and on again, so saving leaves no line excluded.
        toggle("d1", 2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Global.linesExcluded.isEmpty());
        assertTrue(Global.stations.contains("Talismán"));
    }

    @Test
    public void theHintShowsOnceAndNotWhenHintsAreOff() {
        start();
        // Clears the start-up hint toast, so only the dialog's toasts are counted.
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.menuInclusion);
        toggle("d1", 1);
        toggle("e1", 1);
        // Two changes show the hint only once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Line use changed. Press Save to keep it.", ShadowToast.getTextOfLatestToast());

        // Re-arming the hint does not show it while toasts are switched off.
        Global.toastFilterOnce = "";
        Global.toggleToast = "OFF";
        toggle("f1", 1);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
