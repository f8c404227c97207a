/*
 * Asks for external storage write permission as soon as an activity of this kind is created, but
 * only on API 23 and later where it is granted at run time; earlier versions grant it at install,
 * so nothing is done there.
 */
package mao.filebrowser.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

@SuppressLint("Registered")
public class StoragePermissionActivity extends ThemedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT>=23) {
			int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			boolean granted = permission == PackageManager.PERMISSION_GRANTED;
			if (!granted) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
			}
		}
	}
}
