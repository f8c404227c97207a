/*
 * Extracts one archive file into a destination directory, reporting percentage progress and
 * stopping on cancel. The archive format is picked from the lowercase file name suffix. RAR files
 * go to ArchiveUtils.extractRar and every other case goes to ArchiveUtils.extract with the charset
 * the caller supplied. An anonymous ExtractListener links the extractor to this operation: it
 * keeps the total from onTotal, turns each onProgress count into a percentage, reports the negated
 * cancel flag, and asks a PasswordProvider when a password is needed.
 */
package mao.filebrowser.operations.item;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mao.filebrowser.operations.ArchiveUtils;
import mao.filebrowser.operations.OperationInterruptException;
import mao.filebrowser.operations.OperationType;
import net.sf.sevenzipjbinding.ArchiveFormat;
import org.tallafen.node.VfsPath;

public final class ArchiveExtractOperation extends FileOperation {
  private final VfsPath source, destination;
  /** The charset of the entry names, as chosen in the extract dialog. */
  private final String charset;
  
  public ArchiveExtractOperation(VfsPath file, VfsPath dir, String charset) {
    this.source = file;
    this.destination = dir;
    
    this.charset = charset;
  }
  
  @Override
  public final void execute() throws IOException, OperationInterruptException {
    ArchiveUtils.ExtractListener listener = new ArchiveUtils.ExtractListener() {
      // Stays zero until onTotal is called, and onProgress sends no progress while it is zero,
      // which avoids a division by zero.
      private long total;
      @Override
      public final void onTotal(long total) {
        this.total = total;
      }
      
      // One provider serves the whole extraction, so once the user ticks "remember" every later
      // entry gets the same password without a new prompt.
      private final PasswordProvider passwordProvider = new PasswordProvider();
      
      @Override
      public final String getPassword() {
        return this.passwordProvider.getName();
      }
      
      @Override
      public final boolean onProgress(long total) {
        long t = this.total;
        if (t != 0) {
          // The count is multiplied before dividing so integer division keeps precision; for
          // example, 250 of 1000 gives 250*100/1000 = 25.
          int progress = (int) (total * 100 / t);
          
          ArchiveExtractOperation.this.sendProgress(progress);
        }
        // The returned flag turns false as soon as cancel() has set the flag, which the extractor
        // can see during a long run.
        return !ArchiveExtractOperation.this.cancelled;
      }
    };
    
    // An unrecognised suffix leaves the format null, and it is passed on as is. So does ".xz":
    // 7-Zip-JBinding 16.02 has no XZ format.
    ArchiveFormat format = null;
    // Lowercasing lets ".ZIP" match. A name like "a.tar.gz" ends with ".gz", so it is treated as
    // GZIP and not TAR.
    String fileName = this.source.name.toLowerCase();
    if (fileName.endsWith(".zip")) {
      format = ArchiveFormat.ZIP;
    } else if (fileName.endsWith(".7z")) {
      format = ArchiveFormat.SEVEN_ZIP;
    } else if (fileName.endsWith(".gz") || fileName.endsWith(".tgz")) {
      format = ArchiveFormat.GZIP;
    } else if (fileName.endsWith(".bz2")) {
      format = ArchiveFormat.BZIP2;
    } else if (fileName.endsWith(".tar")) {
      format = ArchiveFormat.TAR;
    } else if (fileName.endsWith(".rar")) {
      format = ArchiveFormat.RAR;
    }
    
    if (format == ArchiveFormat.RAR) {
      // RAR archives go through the native unrar library
      ArchiveUtils.extractRar(this.source, this.destination, listener);
      // The RAR path records the destination as output without checking any result, because
      // extractRar returns nothing here.
      this.extracted = Collections.singletonList(this.destination);
    } else {
      if (ArchiveUtils.extract(format, this.source, this.destination, listener, this.charset)) {
        this.extracted = Collections.singletonList(this.destination);
      }
    }
    
    // The check runs after extraction, so a cancel during the run ends in
    // OperationInterruptException even if output was already recorded.
    if (this.cancelled) throw new OperationInterruptException("operation interrupted!");
  }
  
  /**
   * Remains null when extraction reports failure; getOutputFiles turns null into an empty list.
   */
  private List<VfsPath> extracted;
  
  @Override
  public final Collection<VfsPath> getOutputFiles() {
    List<VfsPath> extracted = this.extracted;
    return extracted == null? Collections.<VfsPath>emptyList() : extracted;
  }
  
  @Override
  public final VfsPath getPrimaryFile() {
    return this.destination;
  }
  
  /**
   * Volatile so that a cancel() from another thread is seen by the listener inside execute.
   */
  private volatile boolean cancelled;
  @Override
  public final void cancel() {
    this.cancelled = true;
  }
  
  @Override
  public final int getType() {
    return OperationType.EXTRACT;
  }
}
