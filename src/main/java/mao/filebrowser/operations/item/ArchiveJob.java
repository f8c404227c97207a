package mao.filebrowser.operations.item;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mao.filebrowser.operations.ArchiveUtils;
import mao.filebrowser.operations.OperationType;
import mao.filebrowser.ui.BaseApp;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.tallafen.node.Cancellation;
import org.tallafen.node.TempDirectory;
import org.tallafen.node.VfsPath;

/**
 * Writes the sources into archive using one or two formats. It reports the archive as its result
 * only on success.
 */
public final class ArchiveJob extends FileOperation {

  private final List<VfsPath> sources;
  private final VfsPath archive;
  private final List<ArchiveFormat> formats;
  private final String password;
  private final CancelListener cancelFlag;
  private volatile List<VfsPath> extracted = Collections.emptyList();
  /** Not used: 7-Zip-JBinding sets no charset for the entry names of a new archive. */
  private String charset;
  private int level;

  public ArchiveJob(List<VfsPath> files, VfsPath commonFile,
                    List<ArchiveFormat> formats, String password,
                    String charset, int level) {
    this.sources = files;
    this.archive = commonFile;
    this.formats = formats;
    this.password = password;
    this.charset = charset;
    this.level = level;
    cancelFlag = new CancelListener(this);
  }

  @Override
  public void execute() throws IOException {
    sendTitle(archive.name);
    boolean successful = false;
    // Any other number of formats does nothing and leaves successful false.
    if (formats.size() == 1) {
      successful = ArchiveUtils.createArchive(formats.get(0), sources,
          archive, password, level, cancelFlag);
    } else if (formats.size() == 2) {
      // Two formats: pack into a temporary archive first, then wrap it with the second format
      try (final TempDirectory directory = BaseApp.getInstance()
          .getTempFileSystem().tempDirFor(archive.name)) {
        // Writes to a dot-prefixed temporary file inside a temp directory. The directory is closed
        // when the block ends.
        File tempFile = directory.resolve("." + archive.name);
        VfsPath temp = Cancellation.fromPath(tempFile.getAbsolutePath());
        // The inner pass has no callback, so it cannot be cancelled or show progress. The outer
        // pass runs only if the inner pass succeeded.
        boolean packed = ArchiveUtils.createArchive(formats.get(0), sources,
            temp, password, level, null);

        List<VfsPath> tempList = Collections.singletonList(temp);
        successful = packed && ArchiveUtils.createArchive(formats.get(1), tempList,
            archive, password, level, cancelFlag);
      }
    }
    archive.refresh();

    if (successful) {
      // Stays empty unless creation succeeded, so follow-up steps see no file after a failure.
      extracted = Collections.singletonList(this.archive);
    }
  }

  @Override
  public VfsPath getPrimaryFile() {
    return archive;
  }

  @Override
  public Collection<VfsPath> getOutputFiles() {
    return extracted;
  }

  @Override
  public void cancel() {
    cancelFlag.cancelled = true;
  }

  @Override
  public int getType() {
    return OperationType.CREATE;
  }

}
