package mao.filebrowser.ui;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.operations.Screen.find;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mao.common.view.BottomToolbar;
import mao.common.view.ScrollTabLayout;
import mao.filebrowser.R;
import mao.filebrowser.operations.ServiceBinding;

/** What a user sees and touches on the main screen, for the tests of its jobs. */
final class Screen {

    private Screen() {
    }

    /** Starts MainActivity from the launcher, keeping its controller for pause and re-creation. */
    static ActivityController<MainActivity> launch() {
        ServiceBinding.register(RuntimeEnvironment.getApplication());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Lets the main thread run for the given time, drawing the window every frame as a screen
     * does (views that scroll, like the drawer, move on when drawn).
     */
    static void frames(Activity activity, long millis) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.main_pager);
    }

    /** The list of the page the pager shows. */
    static RecyclerView list(MainActivity activity) {
        ViewPager pager = pager(activity);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        return page.getView().findViewById(R.id.rv_file_page);
    }

    /** The names in the shown page, top to bottom; none while the pages are still being read. */
    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        if (pager(activity).getAdapter().getCount() == 0) {
            return names;
        }
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(texts(list.getChildAt(i)).get(0));
        }
        return names;
    }

    static View row(MainActivity activity, String name) {
        return child(list(activity), name);
    }

    /** Long-presses the entry of the shown page. */
    static void press(MainActivity activity, String name) {
        row(activity, name).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer row showing the text. */
    static View drawerRow(MainActivity activity, String text) {
        return child(activity.findViewById(R.id.expand_menu), text);
    }

    static List<String> drawer(MainActivity activity) {
        return texts(activity.findViewById(R.id.expand_menu));
    }

    /** The breadcrumb tab showing the text. */
    static View crumb(MainActivity activity, String text) {
        return child(find(activity.findViewById(R.id.bar), ScrollTabLayout.class).container, text);
    }

    private static View child(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (texts(parent.getChildAt(i)).contains(text)) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(parent));
    }

    static Toolbar toolbar(MainActivity activity) {
        return find(activity.findViewById(R.id.bar), Toolbar.class);
    }

    static BottomToolbar bottomBar(MainActivity activity) {
        return find(activity.findViewById(R.id.app_bar_main), BottomToolbar.class);
    }

    /** Picks an item of the toolbar's menu, which must offer it. */
    static void menu(MainActivity activity, int id) {
        assertNotNull(toolbar(activity).getMenu().findItem(id));
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the bottom toolbar's menu, which must offer it. */
    static void bottom(MainActivity activity, int id) {
        assertNotNull(bottomBar(activity).getMenu().findItem(id));
        bottomBar(activity).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text into the showing text dialog and presses OK. */
    static void enter(String text) {
        ((EditText) dialog().findViewById(R.id.et_input)).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row of the list, drags it past the middle of the other row and lets go. */
    static void drag(Activity activity, ViewGroup list, View row, View onto) {
        long down = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f;
        float from = row.getTop() + row.getHeight() / 2f;
        float to = onto.getTop() + onto.getHeight() * (onto.getTop() > row.getTop() ? 0.75f : 0.25f);
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        frames(activity, 1000);
        for (int step = 1; step <= 5; step++) {
            float y = from + (to - from) * step / 5;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            frames(activity, 32);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        frames(activity, 500);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks the item at the position of the showing popup menu. */
    static void popupItem(int position) {
        ListView items = find(popup().getContentView(), ListView.class);
        items.performItemClick(items.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

