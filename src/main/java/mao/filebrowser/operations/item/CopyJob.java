/*
 * Copies the sources into destination through FileOperations.copyFiles, with a CopyProgress as the
 * listener for progress, overwrite prompts and cancellation.
 */
package mao.filebrowser.operations.item;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mao.filebrowser.operations.FileOperations;
import mao.filebrowser.operations.OperationInterruptException;
import mao.filebrowser.operations.OperationType;

import org.tallafen.node.VfsPath;

public class CopyJob extends FileOperation {

  final List<VfsPath> sources;
  final VfsPath destination;
  /**
   * Null until execute stores the values of the map copyFiles returns; getOutputFiles reports an
   * empty collection until then.
   */
  volatile Collection<VfsPath> copiedFiles;
  final CopyProgress progress2;

  public CopyJob(List<VfsPath> fs, VfsPath outputFile) {
    sources = fs;
    destination = outputFile;
    progress2 = new CopyProgress(this);
  }

  @Override
  public int getType() {
    return OperationType.COPY;
  }

  @Override
  public void execute() throws IOException, OperationInterruptException {
    this.copiedFiles = FileOperations.copyFiles(sources, destination,
        progress2).values();
    // copiedFiles is set before this check, so an interrupted copy still lists whatever copyFiles
    // returned.
    if (progress2.cancelled) {
      throw new OperationInterruptException("operation interrupted!");
    }
  }

  @Override
  public final VfsPath getPrimaryFile() {
    return destination;
  }

  @Override
  public final Collection<VfsPath> getOutputFiles() {
    return copiedFiles != null ? copiedFiles : Collections.emptyList();
  }

  @Override
  public final void cancel() {
    // Only sets the flag; the copy sees it through CopyProgress.isCancelled.
    progress2.cancelled = true;
  }

}
