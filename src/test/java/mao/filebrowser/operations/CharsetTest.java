/*
 * Drives the charset conversion dialog through the file list and checks the converted bytes on
 * disk. Each test writes Chinese text in a known encoding, selects it, fills the dialog through
 * convert and compares the file's raw bytes with the text encoded in the expected charset. A
 * conversion is known to be finished when the success toast appears; the same-charset case instead
 * expects a report toast and unchanged bytes.
 */
package mao.filebrowser.operations;

import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.dialog.CharsetConvertDialog;

@RunWith(RobolectricTestRunner.class)
public class CharsetTest {
    private static final String TEXT = "中文编码转换测试";
    private static final Charset GBK = Charset.forName("GBK");

    /** Opens the conversion dialog on the selection, sets its pattern, depth and charsets (null keeps the default). */
    private static CharsetConvertDialog convert(Screen screen, String pattern, String depth, String from, String to)
            throws Exception {
        screen.bottom(R.id.bottom_action_charset_conversion);
        CharsetConvertDialog dialog = screen.dialog(CharsetConvertDialog.class);
        View view = Screen.view(dialog);
        // The first EditText is taken as the file name pattern and the second as the folder depth,
        // so the dialog must keep its fields in that order.
        List<EditText> edits = Screen.all(view, EditText.class);
        edits.get(0).setText(pattern);
        edits.get(1).setText(depth);
        // A charset is picked only when one is given; null leaves the dialog's own choice, which
        // theSourceCharsetIsDetected relies on.
        if (from != null) {
            Screen.hinted(view, screen.activity.getString(R.string.source_charset)).performClick();
            Screen.pick(from);
        }
        if (to != null) {
            Screen.hinted(view, screen.activity.getString(R.string.target_charset)).performClick();
            Screen.pick(to);
        }
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    /**
     * Creates missing parent folders first so names such as docs/sub/c.txt can be written before
     * any screen exists.
     */
    private static void write(String name, String text, Charset charset) throws Exception {
        Screen.file(name).getParentFile().mkdirs();
        Files.write(Screen.file(name).toPath(), text.getBytes(charset));
    }

    private static byte[] read(String name) throws Exception {
        return Files.readAllBytes(Screen.file(name).toPath());
    }

    @Test
    public void theFilesMatchingThePatternWithinTheDepthAreConverted() throws Exception {
        write("docs/a.txt", TEXT, GBK);
        write("docs/b.md", TEXT, GBK);
        write("docs/sub/c.txt", TEXT, GBK);
        Screen screen = new Screen("docs");
        screen.select("docs");
        // With pattern *.txt and depth 1, only docs/a.txt qualifies: b.md fails the pattern and
        // sub/c.txt lies one level deeper than allowed, so both keep their GBK bytes.
        convert(screen, "*.txt", "1", "GBK", "UTF-8");
        waitFor(() -> screen.activity.getString(R.string.success_conversion).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), read("docs/a.txt"));
        assertArrayEquals(TEXT.getBytes(GBK), read("docs/b.md"));
        assertArrayEquals(TEXT.getBytes(GBK), read("docs/sub/c.txt"));
    }

    @Test
    public void theSourceCharsetIsDetected() throws Exception {
        // The text starts with a UTF-16LE byte order mark, so the source charset can be found
        // without one being picked.
        write("wide.txt", "\uFEFF" + TEXT, StandardCharsets.UTF_16LE);
        Screen screen = new Screen("wide.txt");
        screen.select("wide.txt");
        convert(screen, "*", "1", null, "GBK");
        waitFor(() -> screen.activity.getString(R.string.success_conversion).equals(ShadowToast.getTextOfLatestToast()));
        // the byte order mark has no GBK form and becomes "?"
        assertEquals("?" + TEXT, new String(read("wide.txt"), GBK));
    }

    @Test
    public void theSameCharsetOnBothSidesIsReported() throws Exception {
        write("a.txt", TEXT, GBK);
        Screen screen = new Screen("a.txt");
        screen.select("a.txt");
        // UTF-8 is named on both sides although the file is GBK; the dialog must refuse without
        // touching the file, so its bytes stay GBK.
        convert(screen, "*", "1", "UTF-8", "UTF-8");
        Host.idle();
        assertEquals(screen.activity.getString(R.string.charsets_equals), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(TEXT.getBytes(GBK), read("a.txt"));
    }
}
