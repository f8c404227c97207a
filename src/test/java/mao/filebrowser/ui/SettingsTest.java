/*
 * Checks the settings screen against what the main screen shows, and checks the licences dialog.
 * The first test lists a.txt before b.txt, opens settings through SettingsScreen, reads the
 * version row and toggles last_path, then writes the sort type and waits for the order to reverse.
 * The second finds the licences dialog fragment, finds the WebView in its window, and checks the
 * HTML it was given and the licence list passed in its arguments.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.LicensesDialogFragment;
import app.licensemodel.LicenseInfo;
import app.licensemodel.LicenseList;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.prefs.SortPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowTheVersionAndKeepWhatTheMainScreenReads() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "a.txt").createNewFile();
        new File(storage, "b.txt").createNewFile();
        MainActivity main = Host.start();
        View page = main.findViewById(R.id.main_pager);
        // indexOf gives -1 for a missing name, so the wait passes only once both names are listed
        // with a.txt first. For example, a.txt at 0 and b.txt at 1 pass, but a.txt at 0 with b.txt
        // missing gives 0 < -1 and fails.
        waitFor(() -> texts(page).indexOf("a.txt") >= 0 && texts(page).indexOf("a.txt") < texts(page).indexOf("b.txt"));

        MainSettingsActivity settings = SettingsScreen.open(main);
        assertTrue(texts(SettingsScreen.row(settings, "app_version")).contains("0.1"));
        SettingsScreen.click(settings, "last_path");
        // Reading with a default of true, and getting false, shows that the tap turned the stored
        // switch off.
        assertFalse(SortPreferences.readBoolean("last_path", true));

        // The sort popup saves the sort type; the main screen sorts by it at once (2: name, descending).
        SortPreferences.writeInt("file_sort_type", 2);
        // The same pager view is read again, so the reversed order appears without reopening the
        // main screen.
        waitFor(() -> texts(page).indexOf("b.txt") >= 0 && texts(page).indexOf("b.txt") < texts(page).indexOf("a.txt"));
    }

    @Test
    public void theLicencesDialogListsTheLibrariesWithTheirLicenceTexts() {
        MainSettingsActivity settings = SettingsScreen.open(Host.start());
        SettingsScreen.click(settings, "open_source_licenses");

        DialogFragment dialog = null;
        // If more than one licences fragment is present, the last one in the list is kept. If none
        // is present, dialog stays null and the next line throws.
        for (Object fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LicensesDialogFragment) {
                dialog = (DialogFragment) fragment;
            }
        }
        assertTrue(dialog.getDialog().isShowing());
        WebView page = findWebView(dialog.getDialog().getWindow().getDecorView());
        // The HTML is the data last passed to loadDataWithBaseURL, as recorded by the shadow, and
        // not a rendered page.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        for (String text : new String[]{"Glide", "Copyright 2014 Google, Inc. All rights reserved.",
                "BSD 2-Clause License", "Redistribution and use in source and binary forms",
                "jboss-vfs", "Licensed under the Apache License", "Permission is granted, free of charge", "UnRAR"}) {
            assertTrue(text, html.contains(text));
        }
        LicenseList list = dialog.getArguments().getParcelable("license_list");
        // The entry at index 8 of the list passed in the arguments is expected to be Glide's.
        LicenseInfo glide = list.licenses.get(8);
        assertEquals("https://github.com/bumptech/glide", glide.url);
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null when the
     * tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
