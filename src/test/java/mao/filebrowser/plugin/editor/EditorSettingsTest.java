/*
 * Checks how the editor applies syntax and view settings, and how it exports its syntax config
 * files. Each test opens a file in TextEditorActivity and reads the editing engine's state through
 * engine. The settings screen is reached from the editor's menu as an EditorSettingsFragment, and
 * its preferences are set the way their click or dialog would set them. Changes are checked on the
 * open editor after back leaves the settings. Export is checked by the toast it shows, the folder
 * it fills and the dialog it raises when the files already exist.
 */
package mao.filebrowser.plugin.editor;

import static mao.filebrowser.Host.waitFor;
import static mao.filebrowser.plugin.editor.EditorHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import editorjni.Editor;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.databinding.EditorPanelBinding;
import mao.filebrowser.plugin.editor.settings.EditorSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class EditorSettingsTest {

    static Editor engine(TextEditorActivity activity) {
        // Wraps the editor's Scintilla view so that tests can read its lexer, styles, keywords and
        // margins.
        return Editor.of(binding(activity).editor.getScintilla());
    }

    @Test
    public void theLexerFollowsTheSuffixAndTheStylesComeFromTheSyntaxConfig() throws Exception {
        TextEditorActivity activity = open(write("Main.java", "class Main {}\n"));
        EditorPanelBinding binding = binding(activity);
        // The panel's label names the language as "java" while the lexer is "cpp"; both are
        // checked.
        assertEquals("java", binding.primaryText.getText().toString());
        assertEquals("cpp", engine(activity).lexer());
        assertEquals("keywords, from cpp-styles.conf", 0xFF0000FF, engine(activity).styleFore(5));
        assertTrue(engine(activity).keywords(0).contains(" implements "));

        activity.openFile(path(write("layout.xml", "<a/>\n")));
        // openFile loads the new file in the same activity. Waiting for the label to change keeps
        // the next lexer read from seeing the old document.
        waitFor(() -> binding.primaryText.getText().toString().equals("xml"));
        assertEquals("xml", engine(activity).lexer());
        assertEquals("tags, from xml.conf", 0xFF800000, engine(activity).styleFore(1));

        activity.openFile(path(write("readme.md", "# a\n")));
        waitFor(() -> binding.primaryText.getText().toString().equals("text"));
        // A .md file gets the "text" label and the "null" lexer.
        assertEquals("null", engine(activity).lexer());
    }

    static EditorSettingsFragment settings(TextEditorActivity activity) {
        menu(activity, R.id.editor_action_settings);
        // Returns the first EditorSettingsFragment among the activity's fragments once the menu
        // item has been handled.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditorSettingsFragment) {
                return (EditorSettingsFragment) fragment;
            }
        }
        throw new AssertionError("no settings shown");
    }

    /** Picks a value of a list setting, as its dialog does. */
    static void choose(ListPreference list, String value) {
        // As in the list dialog, the value is stored only if the change listener accepts it, so
        // the listener's side effects run as they would for a user.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    @Test
    public void aChangedSettingAppliesToTheOpenEditor() throws Exception {
        TextEditorActivity activity = open(write("Main.java", "class Main {}\n"));
        // The line-number margin starts visible and wrapping starts off.
        assertTrue(engine(activity).marginWidth(0) > 0);
        assertEquals(0, binding(activity).editor.getWrapMode());

        EditorSettingsFragment settings = settings(activity);
        settings.findPreference("view.lineNumber").performClick();
        ListPreference wrap = settings.findPreference("wrap.style");
        choose(wrap, "1");
        assertEquals("At word boundaries", wrap.getSummary().toString());
        choose(settings.findPreference("style.default.32.size"), "24");
        // The assertions below run after back has left the settings screen.
        activity.onBackPressed();

        assertEquals(0, engine(activity).marginWidth(0));
        assertEquals(1, binding(activity).editor.getWrapMode());
        // The size is set in sp and expected in pixels, converted with the display metrics and
        // truncated to an int.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                activity.getResources().getDisplayMetrics()), engine(activity).styleSize(32));
    }

    @Test
    public void exportConfigCopiesTheSyntaxFilesOutAskingBeforeOverwriting() throws Exception {
        TextEditorActivity activity = open(write("a.txt", "a\n"));
        File folder = activity.getExternalFilesDir("syntax");
        Preference export = settings(activity).findPreference("export_config");
        export.performClick();
        waitFor(() -> ("Exported to " + folder).equals(ShadowToast.getTextOfLatestToast()));
        String[] files = folder.list();
        Arrays.sort(files);
        // The export folder's file names, sorted, must equal the names that the assets' syntax
        // folder lists.
        assertArrayEquals(activity.getAssets().list("syntax"), files);

        File edited = new File(folder, "cpp-styles.conf");
        Files.write(edited.toPath(), "style.cpp.5.fore = \"#FF0000\"\n".getBytes());
        export.performClick();
        Host.idle();
        // The first export raised no dialog, so the one dialog counted here is the overwrite
        // question caused by the files already there.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Answering no leaves the edited file as it was.
        assertEquals("style.cpp.5.fore = \"#FF0000\"\n", read(edited));
    }
}
