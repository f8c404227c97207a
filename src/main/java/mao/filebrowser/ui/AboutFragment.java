/*
 * Builds the About preference screen: it inflates the preference XML, fills the version entry's
 * summary from the installed package info, and wires the licenses entry to a click handler. The
 * handler builds a fixed list of third-party license records and shows them in a licenses dialog.
 * That dialog goes on whichever activity ThemedActivity.current holds at click time, so that
 * static field must point to a live activity with a usable fragment manager when the entry is
 * tapped.
 */
package mao.filebrowser.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.LicensesDialogFragment;
import app.license.ApacheLicense;
import app.license.BsdThreeClauseLicense;
import app.license.BsdTwoClauseLicense;
import app.license.MitLicense;
import app.licensemodel.LicenseInfo;
import app.licensemodel.LicenseList;
import mao.filebrowser.R;

public final class AboutFragment extends PreferenceFragmentCompat {

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.main_preferences);

		// findPreference returns null when the inflated XML has no entry with this key, and
		// getContext is null when the fragment is detached; either case skips the version summary
		// instead of failing.
		Preference versionPref = findPreference("app_version");
		Context context = getContext();
		if (versionPref != null && context != null) {
			try {
				// Flags 0 requests only the basic package info for the app's own package name; if
				// the lookup throws, the trace is printed and the summary keeps whatever the XML
				// set.
				String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				versionPref.setSummary(versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		Preference licensesPref = findPreference("open_source_licenses");
		if (licensesPref != null) {
			// A static method reference is used, so the handler captures no fragment instance; it
			// returns true to tell the preference framework the click was handled.
			licensesPref.setOnPreferenceClickListener(AboutFragment::onLicensesClick);
		}
	}

	private static boolean onLicensesClick(Preference preference) {
		// The application instance, not the activity, is handed to the dialog builder as its
		// context.
		BaseApp app = BaseApp.getInstance();

		LicenseList licenses = new LicenseList();

		// One instance of each license type is shared by every entry that uses it instead of a new
		// object per entry.
		final ApacheLicense apache = new ApacheLicense();
		final MitLicense mit = new MitLicense();
		final BsdThreeClauseLicense bsd3 = new BsdThreeClauseLicense();
		final Licenses.LgplLicense lgpl = new Licenses.LgplLicense();

		licenses.addLicense(new LicenseInfo("sardine-android", "https://github.com/thegrizzlylabs/sardine-android", "", apache));
		licenses.addLicense(new LicenseInfo("UnRAR", "https://www.rarlab.com/rar_add.htm", "", new Licenses.UnrarLicense()));
		licenses.addLicense(new LicenseInfo("p7zip", "http://p7zip.sourceforge.net/", "7-Zip Copyright (C) 1999-2019 Victor Sample.", lgpl));
		licenses.addLicense(new LicenseInfo("7-Zip-JBinding", "http://sevenzipjbind.sourceforge.net/", "", lgpl));
		licenses.addLicense(new LicenseInfo("jsch", "http://www.jcraft.com/jsch", "Copyright (c) 2002-2015 Kenta Sample, JCraft,Inc.", bsd3));
		licenses.addLicense(new LicenseInfo("jzlib", "http://www.jcraft.com/jzlib", "Copyright (c) 2000-2011 ksample, JCraft,Inc. All rights reserved.", bsd3));
		licenses.addLicense(new LicenseInfo("Android-Terminal-Emulator", "https://github.com/sample-terminal-dev/Android-Terminal-Emulator", "", apache));
		licenses.addLicense(new LicenseInfo("Jota Text Editor", "https://github.com/sample-editor-dev/JotaTextEditor", "Copyright by Aquamarine Networks.", apache));
		licenses.addLicense(new LicenseInfo("Glide", "https://github.com/bumptech/glide", "Copyright 2014 Google, Inc. All rights reserved.", new BsdTwoClauseLicense()));
		licenses.addLicense(new LicenseInfo("jboss-vfs", "https://github.com/jbossas/jboss-vfs", "", apache));
		licenses.addLicense(new LicenseInfo("expandable-recycler-view", "https://github.com/thoughtbot/expandable-recycler-view", "Copyright (c) 2016 Jane Sample and thoughtbot, inc.", mit));
		licenses.addLicense(new LicenseInfo("FastScroll", "https://github.com/L4Digital/FastScroll", "Copyright 2018 L4 Digital.", apache));
		licenses.addLicense(new LicenseInfo("LeakCanary", "https://github.com/square/leakcanary", "Copyright 2015 Square, Inc.", apache));
		licenses.addLicense(new LicenseInfo("PhotoView", "https://github.com/samexample/PhotoView", "Copyright 2018 Sam Example", apache));
		licenses.addLicense(new LicenseInfo("Circle-Progress-View", "https://github.com/sample-progress-dev/Circle-Progress-View", "Copyright (c) 2015 sample-progress-dev", mit));
		licenses.addLicense(new LicenseInfo("circular-progress-button", "https://github.com/rowandale/circular-progress-button", "Copyright (c) 2014 Dale Rowan", mit));
		licenses.addLicense(new LicenseInfo("NumberProgressBar", "https://github.com/lumensample/NumberProgressBar", "Copyright (c) 2014 Lumensample", mit));
		licenses.addLicense(new LicenseInfo("material-menu", "https://github.com/tomasexample/material-menu", "Copyright 2016 Tomas Example", apache));
		licenses.addLicense(new LicenseInfo("Scintilla and SciTE", "https://www.scintilla.org", "Copyright 1998-2002 by Alan Example <alan@mail.example>", new Licenses.HistoricalPermissionLicense()));
		licenses.addLicense(new LicenseInfo("hocon", "https://github.com/lightbend/config", "", apache));

		LicensesDialogFragment.Builder builder = new LicensesDialogFragment.Builder(app);
		builder.licenseList = licenses;
		// Only the listed third-party licenses are shown; the app's own license is left out.
		builder.includeOwnLicense = false;
		LicensesDialogFragment notices;
		if (builder.licenseList != null) {
			notices = LicensesDialogFragment.newInstance(builder.licenseList, builder.includeOwnLicense,
					builder.showFullText, builder.style, builder.themeId, builder.dividerColor);
		} else {
			if (builder.licenseListResId == null) {
				throw new IllegalStateException("Required parameter not set. You need to call setNotices.");
			}
			notices = LicensesDialogFragment.newInstance(builder.licenseListResId.intValue(), builder.includeOwnLicense,
					builder.showFullText, builder.style, builder.themeId, builder.dividerColor);
		}

		// The dialog is shown on the current activity's fragment manager with no tag.
		notices.show(ThemedActivity.current.getSupportFragmentManager(), null);
		return true;
	}
}
