/*
 * Checks how images appear: the viewer opened by tapping an image row, swiping through the images
 * of its folder and from inside a zip archive, and the icons drawn for the rows of the main list.
 * Fixtures are made on the fly: solid-colour PNG and JPEG files from a Bitmap, a minimal APK built
 * by running aapt, and a zip written with ZipOutputStream. The tapRow and tap helpers turn a row
 * click into a started intent and then into a running ImageViewerActivity whose binding the tests
 * inspect. Colours are read back by drawing a drawable into a 48 by 48 bitmap and sampling its
 * centre, and page finds the pager child currently on screen.
 */
package mao.filebrowser.plugin.imageviewer;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.databinding.ImageViewerBinding;
import mao.filebrowser.ui.MainActivity;

/**
 * Images in the program: the viewer a tapped image opens in, and the icons of the list's rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    /**
     * The folder holds two real images, a PNG file whose bytes are plain text and a text file.
     */
    @Test
    public void aTappedImageOpensInTheViewerWhichSwipesThroughTheFolder() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        image(new File(storage, "a.png"), Color.RED, Bitmap.CompressFormat.PNG);
        image(new File(storage, "b.jpg"), Color.GREEN, Bitmap.CompressFormat.JPEG);
        // This file has an image extension but no image data, so it is counted as an image yet
        // fails to decode.
        Files.write(new File(storage, "c.png").toPath(), "not an image".getBytes());
        new File(storage, "notes.txt").createNewFile();

        ImageViewerBinding viewer = tap(Host.start(), "a.png");
        // The subtitle is position over count; the count is 3 because notes.txt is left out while
        // the broken c.png is included.
        assertEquals(Arrays.asList("a.png", "1/3"), toolbar(viewer));
        waitFor(() -> shown(viewer) != null);
        assertEquals(Color.RED, center(shown(viewer)));

        swipe(viewer.pager);
        assertEquals(Arrays.asList("b.jpg", "2/3"), toolbar(viewer));
        waitFor(() -> shown(viewer) != null);
        // JPEG compression shifts the green slightly, so the comparison uses near and prints the
        // actual colour on failure.
        assertTrue(Integer.toHexString(center(shown(viewer))), near(Color.GREEN, center(shown(viewer))));

        swipe(viewer.pager);
        assertEquals(Arrays.asList("c.png", "3/3"), toolbar(viewer));
        // The third page has no drawable to wait for, so the test waits for its error view to
        // become visible instead.
        TextView error = page(viewer).findViewById(R.id.page_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Formatting the error string with an empty argument yields its fixed prefix, which the
        // shown message must start with.
        assertTrue(error.getText().toString(), error.getText().toString()
                .startsWith(error.getContext().getString(R.string.image_viewer_error, "")));
    }

    // 7-Zip's native library serves one Robolectric sandbox only: the one of the archive tests.
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Test
    public void anImageInsideAnArchiveShowsInTheViewer() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File png = new File(storage, "in.png");
        // The PNG is packed into pics.zip and then deleted, so the viewer can only get it from
        // inside the archive.
        image(png, Color.RED, Bitmap.CompressFormat.PNG);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "pics.zip")))) {
            zip.putNextEntry(new ZipEntry("in.png"));
            zip.write(Files.readAllBytes(png.toPath()));
        }
        png.delete();

        MainActivity activity = Host.start();
        // MainActivity is singleTask: the archive it opens for itself comes back to onNewIntent.
        activity.onNewIntent(tapRow(activity, "pics.zip"));
        ImageViewerBinding viewer = tap(activity, "in.png");
        assertEquals(Arrays.asList("in.png", "1/1"), toolbar(viewer));
        // Only the toolbar and the presence of a drawable are checked here, not the pixel colour.
        waitFor(() -> shown(viewer) != null);
    }

    /**
     * Expected icon colours are red for the image's thumbnail, magenta for the APK's application
     * icon, and the folder icon colour resource for the folder.
     */
    @Test
    public void rowsShowAnImagesThumbnailAnApksIconAndTheTintedFolderIcon() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        image(new File(storage, "a.png"), Color.RED, Bitmap.CompressFormat.PNG);
        apk(new File(storage, "probe.apk"), "com.example.probe");
        new File(storage, "Folder").mkdir();

        // Robolectric's package manager reads no icons out of APK files; it answers with the icon
        // set here for the package the APK names.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon("com.example.probe", new ColorDrawable(Color.MAGENTA));
        MainActivity activity = Host.start();
        View list = activity.findViewById(R.id.main_pager);
        String[] names = {"a.png", "probe.apk", "Folder"};
        // The hex strings are ARGB as printed by Integer.toHexString: ffff0000 is opaque red and
        // ffff00ff is opaque magenta.
        List<String> expected = Arrays.asList("ffff0000", "ffff00ff",
                Integer.toHexString(activity.getColor(R.color.icon_folder)));
        // Icons load asynchronously, so the test polls up to 100 times at 50 ms, about 5 seconds,
        // idling the main looper each round.
        for (int i = 0; i < 100 && !expected.equals(icons(list, names)); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertEquals(expected, icons(list, names));
        // The folder's placeholder has the same colour: the icon must be the tinted ic_folder_alpha.
        assertNotSame(((BitmapDrawable) activity.getDrawable(R.drawable.ic_item_folder)).getBitmap(),
                ((BitmapDrawable) icon(list, "Folder").getDrawable()).getBitmap());
    }

    /**
     * Writes a 40 by 30 bitmap filled with one colour at quality 100 in the given format.
     */
    private static void image(File file, int color, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
    }

    /**
     * Builds a minimal APK whose manifest names only the package and an application label; it
     * needs aapt on the PATH and the framework resources at the fixed path, and fails the test
     * unless aapt exits with 0.
     */
    private static void apk(File apk, String packageName) throws Exception {
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\"><application android:label=\"Probe\"/></manifest>").getBytes());
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        assertEquals(0, aapt.waitFor());
    }

    /** Taps the row of the file named name and returns the activity the tap started. */
    private static Intent tapRow(Activity activity, String name) throws Exception {
        // The row is found through its icon, whose parent is the clickable row view.
        waitFor(() -> icon(activity.findViewById(R.id.main_pager), name) != null);
        ((View) icon(activity.findViewById(R.id.main_pager), name).getParent()).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Every pending started intent is drained on each poll, keeping the last one with an
            // explicit component.
            for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                started[0] = next.getComponent() != null ? next : started[0];
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Taps the image's row and opens the viewer it starts. */
    private static ImageViewerBinding tap(Activity activity, String name) throws Exception {
        // setup drives the activity through create, start and resume with the intent the row tap
        // produced.
        Activity viewer = Robolectric.buildActivity(ImageViewerActivity.class, tapRow(activity, name))
                .setup().get();
        // The layout root is the first child of the content frame, and binding it gives typed
        // access to the pager and toolbar.
        ImageViewerBinding binding = DataBindingUtil.bind(
                ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0));
        // The adapter fills in the background, so the pager is used only once it reports at least
        // one page.
        waitFor(() -> binding.pager.getAdapter().getCount() > 0);
        return binding;
    }

    /**
     * Title and subtitle are returned together so a single assertEquals checks both.
     */
    private static List<String> toolbar(ImageViewerBinding viewer) {
        return Arrays.asList(String.valueOf(viewer.toolbar.getTitle()),
                String.valueOf(viewer.toolbar.getSubtitle()));
    }

    /** The page of the current item: the pager lays its pages out side by side. */
    private static View page(ImageViewerBinding viewer) {
        for (int i = 0; i < viewer.pager.getChildCount(); i++) {
            View page = viewer.pager.getChildAt(i);
            // Each page sits at its index times the pager width, so the current one has left equal
            // to the current item times the width; with no match an AssertionError is thrown.
            if (page.getLeft() == viewer.pager.getCurrentItem() * viewer.pager.getWidth()) {
                return page;
            }
        }
        throw new AssertionError("no page");
    }

    /**
     * Returns the image view's drawable, which stays null until the page's image has loaded.
     */
    private static Drawable shown(ImageViewerBinding viewer) {
        return ((ImageView) page(viewer).findViewById(R.id.page_image)).getDrawable();
    }

    /** A finger dragged across most of the view, right to left. */
    private static void swipe(View view) {
        // The finger goes down at 90 percent of the width, moves in eight 10 ms steps of 10
        // percent each to 10 percent, and lifts there at 90 ms, a fast leftward fling that turns
        // to the next page.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float width = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    width * (0.9f - 0.1f * i), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        Host.idle();
    }

    /** The icon of the row of the file named name. */
    private static ImageView icon(View view, String name) {
        // A depth-first search: a name view whose text equals the name yields the icon among its
        // siblings; null is returned when no row matches.
        if (view.getId() == R.id.file_item_name && ((TextView) view).getText().toString().equals(name)) {
            return ((View) view.getParent()).findViewById(R.id.file_item_icon);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = icon(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> icons(View list, String... names) {
        String[] colors = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            ImageView icon = icon(list, names[i]);
            // Missing rows and icons without a drawable give null, so the polling loop keeps
            // waiting until all three are present.
            colors[i] = icon == null || icon.getDrawable() == null ? null
                    : Integer.toHexString(center(icon.getDrawable()));
        }
        return Arrays.asList(colors);
    }

    private static int center(Drawable drawable) {
        // The drawable is stretched onto a 48 by 48 bitmap and the pixel at 24, 24 is sampled,
        // which works for bitmaps and plain colour drawables alike.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    /** JPEG shifts colours a little. */
    private static boolean near(int expected, int actual) {
        // Alpha is ignored; the red, green and blue differences must sum to less than 16.
        return Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }
}
