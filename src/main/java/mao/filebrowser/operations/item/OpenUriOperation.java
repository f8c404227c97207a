/*
 * Mounts a path into ArchiveCache according to its URI scheme. "archive" URIs pick an archive
 * handler from the "mime" query parameter. "sftp" opens an SftpFileSystem and "http" or "https"
 * opens a WebDavCache, each mounted at the file itself. The rar, sftp and web branches do nothing
 * when the cache already holds the file, and unknown schemes or mime types do nothing at all.
 * cancel() is empty, so execute always runs to the end.
 */
package mao.filebrowser.operations.item;

import android.net.Uri;

import java.io.IOException;
import java.util.Set;

import mao.archive.RarFileSystem;
import mao.archive.SftpFileSystem;
import mao.archivecache.ArchiveCache;
import mao.filecache.WebDavCache;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationType;
import net.sf.sevenzipjbinding.ArchiveFormat;
import org.tallafen.node.TempDirectory;
import org.tallafen.node.VfsPath;

public final class OpenUriOperation extends Operation<OpenUriOperation> {
  public final VfsPath file;
  private Uri uri;
  
  public OpenUriOperation(VfsPath file, Uri uri) {
    this.file = file;
    this.uri = uri;
  }
  
  @Override
  public final int getType() {
    return OperationType.OPEN_URI;
  }
  
  @Override
  public final void cancel() {
  }
  
  @Override
  public final void execute() throws IOException {
    String scheme = this.uri.getScheme();
    // A URI with no scheme, such as a relative one, mounts nothing.
    if (scheme == null) return;
    
    switch (scheme) {
      default:
        break;
      case "archive": {
        // Without a "mime" parameter the archive branch returns without mounting anything.
        String mimeType = this.uri.getQueryParameter("mime");
        if (mimeType != null) {
          switch (mimeType) {
            default:
              break;
            case "application/x-7z-compressed": {
              // 7z, zip and tar go through addArchive with a PasswordProvider, while bzip2, gzip
              // and xz go through addRarArchive without one.
              ArchiveCache.getInstance().addArchive(ArchiveFormat.SEVEN_ZIP, this.file, new PasswordProvider());
              break;
            }
            case "application/x-bzip2": {
              ArchiveCache.getInstance().addRarArchive(ArchiveFormat.BZIP2, this.file);
              break;
            }
            case "application/zip": {
              ArchiveCache.getInstance().addArchive(ArchiveFormat.ZIP, this.file, new PasswordProvider());
              break;
            }
            case "application/x-gzip": {
              ArchiveCache.getInstance().addRarArchive(ArchiveFormat.GZIP, this.file);
              break;
            }
            case "application/x-tar": {
              ArchiveCache.getInstance().addArchive(ArchiveFormat.TAR, this.file, new PasswordProvider());
              break;
            }
            case "application/x-xz": {
              // 7-Zip-JBinding 16.02 names no XZ format: a null format lets 7-Zip detect it.
              ArchiveCache.getInstance().addRarArchive(null, this.file);
              break;
            }
            case "application/rar": {
              ArchiveCache cache = ArchiveCache.getInstance();
              PasswordProvider provider = new PasswordProvider();
              if (!cache.contains(this.file)) {
                // RAR archives get a mount point and a temp directory, both keyed by the file
                // name, and RarFileSystem reads the archive through toFile().
                VfsPath mountPoint = cache.obtainArchiveLocation(this.file.name);
                TempDirectory cacheDir = cache.storage.tempDirFor(this.file.name);
                cache.openArchive(new RarFileSystem(this.file.toFile(), cacheDir, provider), mountPoint, this.file);
              }
              break;
            }
          }
        }
        return;
      }
      case "sftp": {
        ArchiveCache cache = ArchiveCache.getInstance();
        if (!cache.contains(this.file)) {
          String username = this.uri.getQueryParameter("username");
          String password = this.uri.getQueryParameter("password");
          // getPort returns -1 when the URI has no port; for example, an authority ending in
          // ":2222" gives 2222, and no port gives 22.
          int port = this.uri.getPort();
          // default SSH port
          if (port == -1) port = 22;
          Set<String> params = this.uri.getQueryParameterNames();
          // Checking the names first means an absent key gives null. A key present with no value
          // gives whatever getQueryParameter returns for it.
          String privateKey = params.contains("privateKey") ? this.uri.getQueryParameter("privateKey") : null;
          String passphrase = params.contains("passphrase") ? this.uri.getQueryParameter("passphrase") : null;
          // "compression=1", or a bare "compression", turns compression on. "compression=0" or a
          // missing key leaves it off.
          boolean compression = params.contains("compression")
              && !"0".equals(this.uri.getQueryParameter("compression"));
          String host = this.uri.getHost();
          // The SFTP root directory is the URI path, and names are decoded as UTF-8.
          cache.openArchive(new SftpFileSystem(username, host, port, password, privateKey, passphrase, "UTF-8",
              this.uri.getPath(), compression), this.file, this.file);
        }
        break;
      }
      case "http":
      case "https": {
        ArchiveCache cache = ArchiveCache.getInstance();
        if (!cache.contains(this.file)) {
          String username = this.uri.getQueryParameter("username");
          String password = this.uri.getQueryParameter("password");
          // strip the credentials from the query
          Uri location = new Uri.Builder().scheme(this.uri.getScheme()).authority(this.uri.getAuthority())
              .path(this.uri.getPath()).build();
          // The WebDAV cache directory is keyed by the file's name.
          TempDirectory cacheDir = cache.storage.tempDirFor(this.file.name);
          cache.openArchive(new WebDavCache(location.toString(), username, password, cacheDir), this.file, this.file);
        }
        break;
      }
    }
  }
}
