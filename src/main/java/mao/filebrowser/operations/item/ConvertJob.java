/*
 * Transcodes matching files in place: each source is walked by FileTraversal, each regular file
 * visited is transcoded into a temporary file, and that file's bytes are then copied back over the
 * original. The temporary directory is shared by the whole run and closed when execute ends. A
 * failure on one file is stored in error and the walk goes on; cancel stops both the visitor and
 * the loop over sources.
 */
package mao.filebrowser.operations.item;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import mao.fileutils.FileTraversal;
import mao.fileutils.StreamTranscoder;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationType;
import mao.filebrowser.ui.BaseApp;

import org.tallafen.node.IoUtils;
import org.tallafen.node.TempDirectory;
import org.tallafen.node.VfsPath;

public final class ConvertJob extends Operation<ConvertJob> {

  private final List<VfsPath> sources;
  private final int quality;
  private FileTraversal.FileFilter encoder;
  private final String outputSuffix;
  private final String outputCharset;
  private volatile boolean cancelled;

  public ConvertJob(List<VfsPath> files, int quality, String inExt,
                    String outExt, String outputName) {
    this.sources = files;
    this.quality = quality;
    // Built from inExt and passed to FileTraversal.walk as the filter for every source.
    encoder = new FileTraversal.WildcardFilter(inExt);
    this.outputSuffix = outExt;
    this.outputCharset = outputName;
  }

  @Override
  public int getType() {
    return OperationType.CONVERT;
  }

  @Override
  public void execute() throws IOException {
    try (TempDirectory tempDir = BaseApp.getInstance().getTempFileSystem().tempDirFor("convert")) {
      for (VfsPath source : sources) {
        FileTraversal.walk(source, quality, encoder, new FileTraversal.FileVisitor() {
          @Override
          public boolean isCancelled() {
            return cancelled;
          }

          @Override
          public void onFile(VfsPath file) {
            // Only files are transcoded; directories are skipped silently.
            if (!file.isFile()) {
              return;
            }
            sendTitle(file.buildPath());
            try {
              // Named after the file, so a later file with the same name reuses and overwrites
              // this path.
              File temp = tempDir.resolve(file.name);

              StreamTranscoder.transcode(file,
                  outputSuffix, new FileOutputStream(temp), outputCharset);

              try (FileInputStream in = new FileInputStream(temp)) {
                IoUtils.copy(in, file.openOutputStream());
              }

              file.refresh();
            } catch (IOException e) {
              error = e;
            }
          }
        });
        // The visitor only stops the walk of the current source; this check skips the remaining
        // sources.
        if (cancelled) {
          break;
        }
      }
    }
  }

  @Override
  public void cancel() {
    this.cancelled = true;
  }


}
