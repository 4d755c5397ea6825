/*
 * Robolectric tests open the Service screen from Main's options menu, change a setting there and
 * check what it does once Main starts again. The open helper is the shared step: it clicks a menu
 * item on main, takes the intent Main started from it, and builds Service from that intent,
 * pausing Main before Service is set up and stopping it afterwards. Tests that expect a setting to
 * last call freshProcess and then start again, so the effect is checked on a new start of Main
 * rather than on the screen that made the change.
 */
package com.norlarix.mexicocitymetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;
import androidx.appcompat.app.AppCompatDelegate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends Harness {

    /**
     * The lifecycle order follows a real launch: the old activity pauses before the new one is set
     * up and stops only after it. The returned controller lets a test drive Service's lifecycle
     * further.
     */
    ActivityController<Service> open(int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        mainController.pause();
        ActivityController<Service> service = Robolectric.buildActivity(Service.class, intent).setup();
        mainController.stop();
        idle();
        return service;
    }

    @Test
    public void termsShowTheBundledEula() {
        start();
        Service terms = open(R.id.menuTerms).get();
        assertEquals("Terms of use", terms.getTitle().toString());
        assertEquals("file:///android_asset/eula.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aToggleChangedInSettingsActsAfterTheAppStartsAgain() throws Exception {
        start();
        ActivityController<Service> settings = open(R.id.menuSettings);
        ToggleButton vibration = settings.get().findViewById(R.id.toggleVibration);
        assertFalse(vibration.isChecked());
        assertTrue(((ToggleButton) settings.get().findViewById(R.id.toggleToast)).isChecked());
        vibration.performClick();
        settings.pause().stop();
        // Stopping the settings screen after a toggle starts no activity, so the change can only
        // take effect on the next start.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        freshProcess();
        start();
        assertEquals("ON", Global.toggleVibration);
        search("Sevilla", "Merced");
        // Vibration was switched on, so a search from Sevilla to Merced must record a 100 ms
        // vibration.
        assertEquals(100, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(((ToggleButton) open(R.id.menuSettings).get().findViewById(R.id.toggleVibration)).isChecked());
    }

    @Test
    public void theDarkThemeChosenIsInForceWhenMainStartsAgain() throws Exception {
        start();
        ActivityController<Service> settings = open(R.id.menuSettings);
        settings.get().findViewById(R.id.changeTheme).performClick();
        // The test expects the second item of the theme chooser, index 1, to be the dark theme.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        freshProcess();
        start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, so the check ignores
        // the other flags packed into uiMode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void choosingEspanolRestartsMainInSpanish() {
        start();
        ActivityController<Service> settings = open(R.id.menuSettings);
        ((Spinner) settings.get().findViewById(R.id.langSpinner)).setSelection(2);
        idle();
        settings.pause().stop();
        // Picking a language alone does not restart anything; leaving the screen once starts no
        // activity either.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        settings.restart().resume();
        settings.get().finish();
        settings.pause().stop();
        // Only after the screen comes back and is finished does stopping it yield an intent, and
        // that intent targets Main.
        Intent restart = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());

        mainController.destroy();
        // Main is rebuilt from the restart intent and stored back into the inherited fields, so
        // later helpers such as search and open act on the Spanish instance.
        mainController = Robolectric.buildActivity(Main.class, restart).setup();
        main = mainController.get();
        idle();
        assertEquals(12, Global.linesAll.size());
        assertEquals("Buscar", ((Button) main.findViewById(R.id.search)).getText().toString());
        // The first result row holds the column headers, which must now read in Spanish.
        assertEquals("Línea|Desde|Hasta||", row(search("Sevilla", "Merced").get(0)));
        assertEquals("Ajustes", open(R.id.menuSettings).get().getTitle().toString());
    }
}
