/*
 * Reaches the settings screen the way a user does and finds preference rows in it. open taps the
 * drawer's overflow button and picks Settings by item id in the popup. It then builds
 * MainSettingsActivity from the intent the main activity started, because under Robolectric the
 * start is only recorded. row scrolls the preference fragment to a key and matches a row by that
 * preference's title, and click taps that row.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.operations.Screen.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mao.filebrowser.Host;
import mao.filebrowser.R;

/** The settings screen as a user reaches and uses it. */
public final class SettingsScreen {

    private SettingsScreen() {
    }

    /** The drawer's overflow button, then "Settings" in its menu. */
    public static MainSettingsActivity open(MainActivity main) {
        main.findViewById(R.id.action_overflow).performClick();
        Host.idle();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matches by item id, not by position. The loop does not stop at a match, so every
            // item with that id is clicked.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.settings) {
                menu.performItemClick(null, i, i);
            }
        }
        // The intent recorded for the start above. It is null if no item matched.
        Intent started = shadowOf(main).getNextStartedActivity();
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class, started).setup().get();
        Host.idle();
        return settings;
    }

    /** A tap on the row of the preference with this key. */
    public static void click(MainSettingsActivity settings, String key) {
        row(settings, key).performClick();
        Host.idle();
    }

    /** The row of the preference with this key, scrolled into view. */
    public static View row(MainSettingsActivity settings, String key) {
        AboutFragment fragment = (AboutFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.preference_fragment);
        // The list holds views only for rows on screen, so the preference is scrolled in before
        // the rows are searched.
        fragment.scrollToPreference(key);
        Host.idle();
        String title = fragment.findPreference(key).getTitle().toString();
        RecyclerView rows = fragment.getListView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The first row whose texts include the title is returned, so two preferences with the
            // same title resolve to the upper row.
            if (Host.texts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
