/*
 * Settings screen that inflates its layout, uses the toolbar as the action bar with its navigation
 * button acting as Back, and shows an AboutFragment in the preference_fragment container.
 */
package mao.filebrowser.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import mao.filebrowser.R;

public class MainSettingsActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        // replace rather than add, so a recreated activity swaps in a new AboutFragment instead of
        // stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.preference_fragment, new AboutFragment()).commit();
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }
}
