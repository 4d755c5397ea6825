/*
 * Checks a first start. The "mexicocity" database exists with 12 rows in lines, and
 * Global.stations begins with the "select" entry that the source spinner shows. The hint toast
 * appears only on the first start, and Global.tooltip reads 0 after a second start.
 */
package com.norlarix.mexicocitymetro;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends Harness {

    @Test
    public void freshAppCopiesTheNetworkAndListsItsStations() {
        start();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("mexicocity");
        // The database is opened read-only, so the check cannot change the copy Main uses.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT count(*) FROM lines", null);
        c.moveToFirst();
        assertEquals(12, c.getInt(0));
        c.close();
        db.close();
        assertEquals("select", Global.stations.get(0));
        assertTrue(Global.stations.contains("Pantitlán"));
        assertTrue(Global.stations.contains("Tláhuac"));
        assertEquals("select", main.spinnerS.getSelectedItem());
    }

    @Test
    public void theStartHintShowsOnlyOnTheFirstStart() throws Exception {
        start();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.hint)));
        // Clearing the recorded toasts makes the next assertion see only toasts shown during the
        // second start.
        ShadowToast.reset();
        freshProcess();
        start();
        assertFalse(ShadowToast.showedToast(main.getString(R.string.hint)));
        assertEquals(0, Global.tooltip);
    }
}
