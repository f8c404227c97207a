package mao.filebrowser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mao.filebrowser.R;
import mao.filebrowser.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Room refuses queries on the main thread. */
    public static <T> T offMainThread(Callable<T> query) {
        try {
            return Executors.newSingleThreadExecutor().submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static MainActivity start() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theProgramStartsOnTheStorageFolder() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Documents").mkdirs();
        new File(storage, "readme.txt").createNewFile();

        MainActivity activity = start();
        View page = activity.findViewById(R.id.main_pager);
        waitFor(() -> texts(page).contains("readme.txt"));
        assertTrue(texts(page).contains("Documents"));
        assertEquals("Root", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        List<String> drawer = texts(activity.findViewById(R.id.expand_menu));
        assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("Storage", "Root")));

        AppDatabase database = AppDatabase.getInstance(activity, BaseApp.getExecutors());
        waitFor(() -> offMainThread(() -> database.associationDao().findByExtension("txt")) != null);
        assertEquals(2, (int) offMainThread(() -> database.filePageDao().getAll().size()));
        assertTrue(BaseApp.getInstance().getTempFileSystem().tempDirFor("probe").resolve("x").getParentFile().isDirectory());
    }
}
