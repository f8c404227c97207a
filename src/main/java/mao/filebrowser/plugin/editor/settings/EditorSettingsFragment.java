package mao.filebrowser.plugin.editor.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;

import mao.common.dialog.ConfirmDialog;
import mao.filebrowser.R;
import mao.filebrowser.plugin.editor.EditorPreferences;
import mao.filebrowser.plugin.editor.syntax.SyntaxConfigLoader;
import mao.filebrowser.ui.BaseApp;

/**
 * Settings fragment for editor settings.
 */
public final class EditorSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Shared by every list preference registered in onCreatePreferences, so each value change goes
     * through updateSummary.
     */
    private final Preference.OnPreferenceChangeListener changeListener = (preference, o) -> updateSummary(preference, o);

    /**
     * Looks up the new value's index and shows the entry at that index as the summary.
     * Returns true in every case.
     */
    private static boolean updateSummary(Preference preference, Object o) {
        String stringValue = o.toString();
        ListPreference listPreference = (ListPreference) preference;
        int index = listPreference.findIndexOfValue(stringValue);
        preference.setSummary(listPreference.getEntries()[index]);
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("text_editor_preferences");
        addPreferencesFromResource(R.xml.text_editor_preferences);

        String[] listPrefs = EditorPreferences.LIST_PREFERENCE_KEYS;
        for (String key : listPrefs) {
            Preference pref = findPreference(key);
            // Keys in LIST_PREFERENCE_KEYS that are not in the inflated XML are skipped.
            if (pref == null) {
                continue;
            }
            // Every key that is found must belong to a ListPreference, or this cast throws.
            ListPreference lpref = (ListPreference) pref;
            CharSequence entry = lpref.getEntry();
            // The current entry is shown only when it is not null.
            if (entry != null) {
                lpref.setSummary(entry);
            }
            // Assigned after the initial pass, so the listener runs only for later changes.
            lpref.setOnPreferenceChangeListener(changeListener);
        }

        // Export config action
        Preference exportConfig = findPreference("export_config");
        if (exportConfig != null) {
            exportConfig.setOnPreferenceClickListener(p -> exportConfig(p));
        }
    }

    /**
     * Handles the export config preference click.
     *
     * @param preference The clicked preference.
     *
     * @return true if handled.
     */
    private boolean exportConfig(Preference preference) {
        Context context = getContext();
        // Returns false, leaving the click unhandled, when there is no context or no external
        // files directory.
        if (context == null) {
            return false;
        }

        File targetDir = context.getExternalFilesDir("syntax");
        if (targetDir == null) {
            return false;
        }

        String[] children = targetDir.list();
        // A non-empty directory holds earlier exports or edited files, and the copy overwrites
        // them by name, so the user is asked first. An empty directory, or a null listing, exports
        // at once.
        if (children != null && children.length > 0) {
            // Confirm before overwriting
            ConfirmDialog dialog = ConfirmDialog.newInstance(
                context.getString(R.string.export_config),
                context.getString(R.string.export_config_exists)
            );
            // Only an explicit true result starts the export. Null or false does nothing.
            dialog.result.observe(this, confirmed -> onExportConfirmed(context, targetDir, confirmed));
            dialog.show(getFragmentManager(), null);
        } else {
            runExport(context, targetDir);
        }

        return true;
    }

    private void onExportConfirmed(Context context, File targetDir, Boolean confirmed) {
        if (confirmed != null && confirmed) {
            runExport(context, targetDir);
        }
    }

    private void runExport(Context context, File targetDir) {
        // Copying runs on the app executor rather than the calling thread. The outcome is reported
        // through showToast.
        BaseApp.getExecutors().scheduled.execute(() -> doExport(context, targetDir));
    }

    private void doExport(Context context, File targetDir) {
        try {
            SyntaxConfigLoader.copySyntaxAssets(context, targetDir);
            BaseApp.showToast(context.getString(R.string.export_config_result, targetDir.getAbsolutePath()));
        } catch (Exception e) {
            BaseApp.showToast(e.getMessage());
        }
    }
}
