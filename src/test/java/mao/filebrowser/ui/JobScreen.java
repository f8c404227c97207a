package mao.filebrowser.ui;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static mao.filebrowser.operations.Screen.all;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import mao.common.view.BottomToolbar;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.search.FileEntry;

/**
 * What a user does on the main screen in the archive and server tests: picking rows, menus and
 * dialog buttons.
 */
final class JobScreen {
    private JobScreen() {
    }

    /** The row of the page the pager shows that shows name, once the page lists it. */
    static View row(MainActivity activity, String name) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    List<View> rows = rowsIn(pager.getChildAt(i), name);
                    row[0] = rows.isEmpty() ? null : rows.get(0);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Selects the named rows by tapping their icons. */
    static void select(MainActivity activity, String... names) throws InterruptedException {
        for (String name : names) {
            row(activity, name).findViewById(R.id.file_item_icon).performClick();
            Host.idle();
        }
    }

    /** Taps an action of the bottom toolbar. */
    static void bottomAction(MainActivity activity, int id) {
        BottomToolbar bar = all(activity.getWindow().getDecorView(), BottomToolbar.class).get(0);
        bar.getMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    /** Whether the current page lists name. */
    static boolean listed(MainActivity activity, String name) {
        for (FileEntry entry : activity.tabController.getCurrentPage().entries) {
            if (entry.path.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The rows of the lists in view that show name. */
    static List<View> rowsIn(View view, String name) {
        List<View> rows = new ArrayList<>();
        for (RecyclerView list : all(view, RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(name)) {
                    rows.add(list.getChildAt(i));
                }
            }
        }
        return rows;
    }

    /** The first row of a list in view that shows name. */
    static View rowIn(View view, String name) {
        List<View> rows = rowsIn(view, name);
        if (rows.isEmpty()) {
            throw new AssertionError(name + " not listed");
        }
        return rows.get(0);
    }

    /** Chooses an item of the menu of the drawer row that shows name. */
    static void drawerMenu(MainActivity activity, String name, int item) {
        for (View row : rowsIn(activity.findViewById(R.id.expand_menu), name)) {
            ArrayList<View> buttons = new ArrayList<>();
            row.findViewsWithText(buttons, activity.getString(R.string.main_more_options), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            buttons.get(0).performClick();
            Host.idle();
            if (popupChoice(item)) {
                return;
            }
        }
        throw new AssertionError(name + " has no such menu item");
    }

    /** The next ACTION_VIEW intent the program starts an activity with. */
    static Intent viewIntent() throws InterruptedException {
        Intent[] viewed = new Intent[1];
        waitFor(() -> {
            for (Intent i; viewed[0] == null
                    && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                viewed[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
            }
            return viewed[0] != null;
        });
        return viewed[0];
    }

    /** Hands an intent to the running MainActivity, as the system does for its singleTask launch mode. */
    static void deliver(MainActivity activity, Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.resolveActivity(activity.getPackageManager()).getClassName());
        activity.onNewIntent(intent);
        Host.idle();
    }

    /**
     * Taps the item of the popup list shown last that is the given text or menu item id; without
     * one it dismisses the popup and returns false.
     */
    static boolean popupChoice(Object choice) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = all(popup.getContentView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem ? choice.equals(((MenuItem) item).getItemId()) : choice.equals(item)) {
                list.performItemClick(null, i, i);
                Host.idle();
                return true;
            }
        }
        popup.dismiss();
        return false;
    }
}
