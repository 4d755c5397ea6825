/*
 * Checks route search through Main's screen: the rows of a direct route, routes that pass the
 * destination, the ten-route limit, interchanges and sorting by changes. It also checks the route
 * filter, a leg's station list, the enhanced station search and a search with no destination
 * chosen. Rows are read as "line|from|to|stop from|stop to", and stop counts are the differences
 * between stop numbers.
 */
package com.norlarix.mexicocitymetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

public class RouteSearchTest extends Harness {

    @Test
    public void oneLineGivesADirectRoute() {
        start();
        List<HashMap<String, String>> rows = search("Sevilla", "Merced");
        // Rows 0 to 3 are the column header, the route's title, its one leg and its summary.
        assertEquals(5, rows.size());
        assertEquals("Line|From|To||", row(rows.get(0)));
        assertEquals("|Route 1|||", row(rows.get(1)));
        assertEquals("Line 1|Sevilla|Merced|5|12", row(rows.get(2)));
        // Stops 5 to 12 give 12 − 5 = 7 stops.
        assertEquals("|Changes: 0|Stops: 7||", row(rows.get(3)));
        assertEquals("Routes found: 1", ((TextView) main.findViewById(R.id.counter)).getText().toString());

        TextView leg = main.routeList.getAdapter().getView(2, null, main.routeList).findViewById(R.id.line);
        // A leg's line cell takes the line's colour as its background, with white text.
        assertEquals(main.getColor(R.color.a1), ((ColorDrawable) leg.getBackground()).getColor());
        assertEquals(main.getColor(R.color.white), leg.getCurrentTextColor());
    }

    @Test
    public void routesThatPassTheDestinationAreLeftOut() {
        start();
        for (HashMap<String, String> row : search("Sevilla", "Pino Suárez")) {
            assertNotEquals("Line 1|Sevilla|Pantitlán|5|20", row(row));
        }
        assertEquals("6", Global.counter);
    }

    @Test
    public void aSearchShowsTenRoutesAtMost() {
        start();
        search("Pantitlán", "Chabacano");
        // Global.limit starts at 10, so a search with more routes counts ten.
        assertEquals("10", Global.counter);
    }

    @Test
    public void routesWithOneAndTwoChangesNameTheirInterchanges() {
        start();
        List<HashMap<String, String>> rows = search("Sevilla", "Polanco");
        assertEquals("Line 1|Sevilla|Tacubaya|5|2", row(rows.get(2)));
        assertEquals("Line 7|Tacubaya|Polanco|10|7", row(rows.get(3)));
        // Stops 5 to 2 give 3 and stops 10 to 7 give 3, so the route has 6 stops.
        assertEquals("|Changes: 1|Stops: 6||", row(rows.get(4)));

        rows = search("Talismán", "Polanco");
        assertEquals("Line 4|Talismán|Jamaica|2|9", row(rows.get(2)));
        assertEquals("Line 9|Jamaica|Tacubaya|7|1", row(rows.get(3)));
        assertEquals("Line 7|Tacubaya|Polanco|10|7", row(rows.get(4)));
        // 9 − 2 = 7, 7 − 1 = 6 and 10 − 7 = 3, so the route has 16 stops.
        assertEquals("|Changes: 2|Stops: 16||", row(rows.get(5)));
        // From Talismán, no route with fewer than two changes is listed.
        for (HashMap<String, String> row : rows) {
            assertFalse(row.get("2").startsWith("Changes: 0") || row.get("2").startsWith("Changes: 1"));
        }
    }

    @Test
    public void sortingByChangesPutsTheDirectRouteFirst() {
        start();
        List<HashMap<String, String>> rows = search("Observatorio", "Pantitlán");
        assertEquals("Line 1|Observatorio|Tacubaya|1|2", row(rows.get(2)));
        assertEquals("Line 9|Tacubaya|Pantitlán|1|12", row(rows.get(3)));
        // Sorted by stops, the one-change route with 1 + 11 = 12 stops comes before the direct
        // route's 19.
        assertEquals("|Changes: 1|Stops: 12||", row(rows.get(4)));

        // The sort menu switches to sorting by changes and searches again.
        shadowOf(main).clickMenuItem(R.id.menuSort);
        rows = shown();
        assertEquals("Line 1|Observatorio|Pantitlán|1|20", row(rows.get(2)));
        assertEquals("|Changes: 0|Stops: 19||", row(rows.get(3)));
        assertEquals("Y", Global.sortByChanges);
    }

    @Test
    public void routesOnALineLeftOutOfTheFilterAreHidden() {
        start();
        List<HashMap<String, String>> all = search("Observatorio", "Pantitlán");
        shadowOf(main).clickMenuItem(R.id.menuFilter);
        ListAdapter lines = dialog().getListView().getAdapter();
        int line9 = -1;
        for (int i = 0; i < lines.getCount(); i++) {
            if (items(lines).get(i).get("line").equals("i1")) { line9 = i; }
        }
        View row = lines.getView(line9, null, dialog().getListView());
        CheckBox include = row.findViewById(R.id.checkBox);
        // Two clicks put i1 back in use, and the third leaves it out.
        include.performClick();
        include.performClick();
        assertTrue(Global.routesLinesExcl.isEmpty());
        include.performClick();
        // Dismissing runs restoreRoutes, which hides the routes that use i1.
        dialog().dismiss();
        idle();

        List<HashMap<String, String>> rows = shown();
        assertTrue(rows.size() < all.size());
        assertEquals(Arrays.asList("i1"), Global.routesLinesExcl);
        for (HashMap<String, String> r : rows) { assertFalse(r.get("rL").contains("i1")); }
        assertEquals("Line 1|Observatorio|Pantitlán|1|20", row(rows.get(2)));
    }

    @Test
    public void aLegListsItsStationsInTravelOrder() {
        start();
        search("Merced", "Sevilla");
        // Position 2 is the first route's only leg, Merced stop 12 to Sevilla stop 5, so the
        // stations run in descending order.
        main.routeList.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList("Line 1 (Pantitlán -> Observatorio)", "Merced", "Pino Suárez",
                "Isabel la Católica", "Salto del Agua", "Balderas", "Cuauhtémoc", "Insurgentes",
                "Sevilla", ""), names(dialog().getListView().getAdapter()));
    }

    @Test
    public void enhancedSearchNarrowsAsTextIsTypedAndPicksTheStation() throws Exception {
        start();
        Global.toggleEnhStationSearch = "E";
        // With "E", the touch opens the station search instead of the spinner's list.
        main.spinnerD.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListAdapter list = dialog().getListView().getAdapter();
        assertEquals(Global.stations.size(), list.getCount());
        ((EditText) shadowOf(dialog()).getCustomTitleView()).setText("tacu");
        // Filtering runs off the main thread, so the list is polled up to 100 times, 20 ms apart,
        // until two rows remain.
        for (int i = 0; i < 100 && list.getCount() != 2; i++) { Thread.sleep(20); idle(); }
        assertEquals(Arrays.asList("Tacuba", "Tacubaya"), names(list));
        // Item 1 of the narrowed list is Tacubaya, which is found again by name.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertEquals("Tacubaya", main.spinnerD.getSelectedItem());
        assertEquals("Tacubaya", Global.dname);
        assertEquals(Arrays.asList("a1", "g1", "i1"), Global.dline);
    }

    @Test
    public void searchingWithAStationStillOnSelectShowsTheHeaderOnly() {
        start();
        // With "select" as the destination, only the column header is listed and no route is
        // counted.
        List<HashMap<String, String>> rows = search("Sevilla", "select");
        assertEquals(1, rows.size());
        assertEquals("0", Global.counter);
    }
}
