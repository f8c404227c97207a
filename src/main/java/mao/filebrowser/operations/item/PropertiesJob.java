/*
 * Gathers what a properties view shows for a selection. execute publishes the first file's
 * modification time and permission string to public fields, notifying observers only when a value
 * changes, then counts every selected tree and reports byte, file and directory totals as title,
 * subtitle and detail. For one APK it also parses the archive's PackageInfo and hands it to
 * publishPackageInfo on the handler's thread. cancel sets the flag the counting callback polls.
 */
package mao.filebrowser.operations.item;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import bridetro.system.Os;
import bridetro.system.StructStat;

import java.io.IOException;
import java.util.List;

import mao.fileutils.ApkUtils;
import mao.fileutils.SizeFormat;
import mao.filebrowser.operations.FileOperations;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationType;
import mao.filebrowser.ui.BaseApp;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

public final class PropertiesJob extends Operation<PropertiesJob> {

  public final List<VfsPath> files;
  public final PackageManager packageManager;
  public String dateText;
  public PackageInfo packageInfo;
  public String permissionText;
  public volatile boolean cancelled;


  public PropertiesJob(List<VfsPath> files) {
    this.files = files;
    this.packageManager = BaseApp.getInstance().getPackageManager();
  }

  @Override
  public void execute() throws IOException {
    VfsPath file = getFirstFile();
    if (file != null) {
      // Minute precision, so repeated runs within the same minute produce no notification.
      String date = DateFormat.format("yyyy-MM-dd HH:mm", file.getLastModified()).toString();
      if (!date.equals(dateText)) {
        dateText = date;
        notifyPropertyChanged(50);
      }

      StructStat stat = file.getStat();
      // Without a stat result the permission text keeps its previous value.
      if (stat != null) {
        String permStr = Os.getPermStr(stat.st_mode).toString();
        if (!permStr.equals(permissionText)) {
          permissionText = permStr;
          notifyPropertyChanged(58);
        }
      }
    }

    List<VfsPath> files = this.files;
    FileOperations.ProgressListener callback = new FileOperations.ProgressListener() {
      @Override
      public void onCounted(int directoryCount, int fileCount, long byteCount) {
        sendTitle(SizeFormat.format(byteCount));
        sendSubtitle(String.valueOf(fileCount));
        sendDetail(String.valueOf(directoryCount));
      }

      @Override
      public boolean isCancelled() {
        return cancelled;
      }
    };
    // One ScanTotals instance is passed to every countTree call below.
    FileOperations.ScanTotals totals = new FileOperations.ScanTotals(null);
    for (VfsPath each : files) {
      FileOperations.countTree(each, totals, callback);
    }

    if (this.files.size() == 1) {
      VfsPath file0 = this.files.get(0);
      if (isSingleApk()) {
        Cancellation.CopyStrategy strategy = Cancellation.handleOf(file0);
        // PackageManager needs a real file path, so the node is resolved through its backend
        // first.
        String archiveFile = strategy.backend.getFile(strategy.root, file0).getAbsolutePath();
        PackageInfo parsedPackage = packageManager.getPackageArchiveInfo(archiveFile, 0);
        if (parsedPackage != null) {
          // PackageInfo parsed from an archive carries no source paths; setting them lets its
          // label and icon be loaded from the APK file.
          parsedPackage.applicationInfo.sourceDir = archiveFile;
          parsedPackage.applicationInfo.publicSourceDir = archiveFile;
          // Posted so packageInfo is assigned and observers notified on the handler's thread
          // rather than the counting thread.
          handler.post(() -> publishPackageInfo(parsedPackage));
        }
      }
    }
  }

  public VfsPath getFirstFile() {
    // Null for an empty selection; execute then skips the date and permission step.
    return !files.isEmpty() ? files.get(0) : null;
  }

  @Override
  public void cancel() {
    this.cancelled = true;
  }

  public boolean isSingleFile() {
    // False for a directory and for any selection of more or fewer than one item.
    return files.size() == 1 && !files.get(0).isDirectory();
  }

  public boolean isSingleApk() {
    // Judged by the name alone, through ApkUtils.isApk.
    return files.size() == 1 && ApkUtils.isApk(files.get(0).name);
  }

  @Override
  public int getType() {
    return OperationType.PROPERTIES;
  }

  private void publishPackageInfo(PackageInfo packageInfo) {
    this.packageInfo = packageInfo;
    notifyPropertyChanged(28);
    notifyPropertyChanged(78);
    notifyPropertyChanged(9);
  }

}
