/*
 * Loads icons through PackageManager, either from an APK file on disk or for an installed app.
 * Installed apps are read once into a shared map, built lazily under a class lock.
 */
package mao.fileutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import org.tallafen.node.Cancellation;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageIcons {
  private static final String emulatedSource = System.getenv("EMULATED_STORAGE_SOURCE");
  private static final String emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET");
  private static final String externalStorage = System.getenv("EXTERNAL_STORAGE");
  private static volatile Map<String, ApplicationInfo> installedApps;

  /**
   * Pointing sourceDir and publicSourceDir at the archive lets getApplicationIcon load its
   * resources. Returns null when the archive cannot be parsed.
   */
  public static Drawable loadApkIcon(Context context, File apk) {
    PackageManager pm = context.getPackageManager();
    String apkPath = apk.getAbsolutePath();
    PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
    if (info != null) {
      ApplicationInfo appInfo = info.applicationInfo;
      appInfo.sourceDir = apkPath;
      appInfo.publicSourceDir = apkPath;
      return pm.getApplicationIcon(appInfo);
    }
    return null;
  }

  public static PackageInfo getApkInfo(Context context, String apkPath) {
    return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
  }

  public static Drawable getInstalledAppIcon(Context context, String appPackageOrDir) {
    // Double-checked locking on a volatile field builds the map once per process, so apps
    // installed later are not found.
    if (installedApps == null) {
      synchronized (PackageIcons.class) {
        if (installedApps == null) {
          PackageManager packageManager = context.getPackageManager();
          List<ApplicationInfo> installedAppList = packageManager.getInstalledApplications(0);
          Map<String, ApplicationInfo> apps = new HashMap<>();
          for (ApplicationInfo info : installedAppList) {
            // apps are indexed by the name of their install directory and by package name
            String dir = Cancellation.fromPath(info.sourceDir).parent.name;
            apps.put(dir, info);
            apps.put(info.packageName, info);
          }
          installedApps = apps;
        }
      }
    }
    // The key may be either a package name or an install directory name.
    ApplicationInfo info = installedApps.get(appPackageOrDir);
    if (info != null) {
      return context.getPackageManager().getApplicationIcon(info);
    }
    return null;
  }
}
