/*
 * Exposes a remote host as a file backend over SFTP using JSch. One shared session is opened by
 * the constructor and rebuilt on demand by connect. Operations borrow an sftp channel through
 * acquireChannel and hand it back through release, which keeps at most one idle channel for reuse.
 * Metadata from lstat or from directory listings is kept in an LRU cache keyed by VfsPath, and
 * writes, deletes, renames and chmod drop the affected key. Remote paths are built by resolvePath
 * from the working directory, and copies run a shell cp over an exec channel.
 */
package mao.archive;

import android.text.TextUtils;
import android.util.LruCache;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.tallafen.node.Cancellation;
import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.VfsPath;
import org.tallafen.node.backend.FileBackend;

/*
 * File backend that accesses a remote host over SFTP.
 * Copying runs "cp" through an ssh exec channel.
 */
public final class SftpFileSystem implements FileBackend
{
	private final String username;
	private final String host;
	private final int port;
	private final String password;
	private final String keyPath;
	private final String passphrase;
	private final String encoding;
	/**
	 * Stays null when the constructor gets an empty value, until acquireChannel fills it from the
	 * server's current directory on the first channel it opens; resolvePath prefixes every remote
	 * path with it.
	 */
	private String workDir;
    private final boolean compress;

	/**
	 * Volatile because acquireChannel and exec read it outside the synchronized connect and
	 * disconnect, which replace it or clear it.
	 */
	private volatile Session session;
    /**
     * Holds up to 3000 entries, filled one at a time by cachedEntry and in bulk by list; only
     * successful lookups are stored.
     */
    private final LruCache<VfsPath, FileEntry> entryCache = new LruCache<>(3000);
	/**
	 * Holds at most one connected spare channel; the atomic swaps ensure two threads never take
	 * the same channel.
	 */
	private AtomicReference<ChannelSftp> idleChannel = new AtomicReference<>(null);
	
	public SftpFileSystem(String username,String host, int port, String password,
                          String keyPath, String passphrase, String encoding, String workDir, boolean compressed) throws IOException
	{
		this.username = username;
		this.host = host;
		this.port = port;
		this.password = password;
		this.keyPath = keyPath;
		this.passphrase = passphrase;
		this.encoding = encoding;
		// An empty value leaves workDir null so that the server's own starting directory is used.
		if (!TextUtils.isEmpty(workDir)) this.workDir = workDir;
        this.compress = compressed;
		// Connecting here makes a bad host or bad credentials fail at construction, surfacing only
		// the JSch message inside an IOException.
		try {
			connect();
        }
        catch (JSchException e) {
			throw new IOException(e.getMessage());
		}
	}

    private ChannelSftp acquireChannel() {
        // Taking the spare atomically empties the slot; a spare that has dropped is discarded and
        // a new channel is opened instead.
        ChannelSftp sftp = idleChannel.getAndSet(null);
        if (sftp != null && sftp.isConnected()) return sftp;
        try {
            // Does nothing while the session is still connected, so only a dropped session is
            // rebuilt here.
            connect();
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(30000);

            // Remote file names are decoded with the configured charset, falling back to UTF-8
            // when none is set.
            String encoding = TextUtils.isEmpty(this.encoding) ? "UTF-8" : this.encoding;
            sftp.setFilenameEncoding(encoding);
            if (workDir == null) workDir = sftp.pwd();
            return sftp;
        }
        catch (Exception e) {
            // Any failure tears down the whole session so the next call reconnects; the
            // IOException is thrown unchecked because this method declares none.
            disconnect();
            throw sneakyThrow(new IOException(e.getMessage()));
        }
    }

    /**
     * Runs one shell command on a fresh exec channel and returns true only for exit status 0; any
     * exception, including an interrupt while waiting, disconnects the session and returns false.
     */
    private boolean exec(String command) {
        try {
            connect();
            ChannelExec channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            channel.setInputStream(null);
            channel.connect(30000);
            // the exit status is known once the channel is closed
            while (!channel.isClosed()) Thread.sleep(100);
            channel.disconnect();
            return channel.getExitStatus() == 0;
        }
        catch (Exception e) {
            disconnect();
        }

        return false;
    }

    /**
     * If the idle slot is empty the channel is parked there for the next acquireChannel; otherwise
     * it is closed, so at most one channel stays open between calls. A null argument, left when
     * acquiring failed, just leaves the slot empty.
     */
    final void release(ChannelSftp sftp) {
        if (!idleChannel.compareAndSet(null, sftp)) {
            try {
                sftp.disconnect();
            }
            catch (Exception e) {
                // ignored
            }
        }
    }

	/**
	 * Synchronized so that concurrent callers build at most one session; a missing or dropped
	 * session is first cleared by disconnect and then rebuilt from the stored settings.
	 */
	private synchronized void connect() throws JSchException
    {
        if (session == null || !session.isConnected()) {
            disconnect();
            JSch sch = new JSch();
            // With a key file the identity is used and the password is never set (see the check
            // below); without one, password authentication is the only option.
            if (!TextUtils.isEmpty(keyPath)) sch.addIdentity(keyPath, passphrase);

            if (host == null) throw new JSchException("host must not be null.");
            session = sch.getSession(username, host, port);
            // Public key is tried before password.
            session.setConfig("PreferredAuthentications", "publickey,password");
            session.setConfig("StrictHostKeyChecking", "no");
            session.setConfig("ConnectTimeout", "30");
            // With compression on, the delayed zlib variant is preferred, then plain zlib, at the
            // highest level 9; otherwise both directions are left uncompressed.
            if (compress) {
                session.setConfig("compression.s2c", "zlib@openssh.com,zlib,none");
                session.setConfig("compression.c2s", "zlib@openssh.com,zlib,none");
                session.setConfig("compression_level", "9");
            }
            else {
                session.setConfig("compression.s2c", "none");
                session.setConfig("compression.c2s", "none");
                session.setConfig("compression_level", "0");
            }

            if (TextUtils.isEmpty(keyPath) && password != null) session.setPassword(password);
            session.connect();
        }
	}

    private synchronized void disconnect()
    {
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    /**
     * Uses lstat so a symlink is described as itself; for a link it also reads the target path and
     * the target's attributes so that FileEntry.isDirectory can follow it. Any failure, including
     * a missing path, returns null, which callers read as "does not exist".
     */
    private FileEntry statEntry(VfsPath root, VfsPath node)
	{
        ChannelSftp sftp = null;
        try {
            sftp = acquireChannel();
            String path = resolvePath(root, node);
            SftpATTRS attrs = sftp.lstat(path);
            FileEntry entry = new FileEntry(path, attrs);
            if (entry.attrs.isLink()) {
                entry.linkTarget = sftp.readlink(path);
                entry.linkAttrs = sftp.stat(path);
            }
            return entry;
        }
		catch (Exception e) {
			return null;
		}
        finally {
            release(sftp);
        }
	}

	@Override
	public File getFile(VfsPath root, VfsPath node) throws IOException
	{
		throw new IOException("Can't supported");
	}

	@Override
	public File getWritableFile(VfsPath root, VfsPath node) throws IOException
	{
		// Files over 10 MiB (10,485,760 bytes) give null; smaller ones reach getFile, which throws
		// for this backend.
		if (getSize(root, node) > 10 * 1024 * 1024) return null;
		return getFile(root, node);
	}

	@Override
	public InputStream openStream(VfsPath root, VfsPath node) throws IOException
	{
		// The size comes from cachedEntry; a missing path reports 0, passes the limit and then
		// fails in openInput with FileNotFoundException.
		if (getSize(root, node) > 10 * 1024 * 1024) return null;
		return openInput(root, node);
	}

    /**
     * Null results are not cached, so a path that is missing is looked up again on every call
     * until it exists.
     */
    private FileEntry cachedEntry(VfsPath root, VfsPath node)
    {
        FileEntry entry = entryCache.get(node);
        if (entry == null) {
            entry = statEntry(root, node);
            if (entry != null) entryCache.put(node, entry);
        }
        return entry;
    }

    @Override
    public InputStream openInput(VfsPath root, VfsPath node) throws IOException
    {
        final FileEntry entry = cachedEntry(root, node);
        if (entry == null) throw new FileNotFoundException(node.getPath());
        // The channel belongs to the returned stream and goes back to the pool only when the
        // caller closes it.
        final ChannelSftp sftp = acquireChannel();
        try {
            final InputStream in = sftp.get(entry.path);
            return new InputStream()
            {
                @Override
                public int read() throws IOException
                {
                    return in.read();
                }

                @Override
                public int read(byte[] b) throws IOException
                {
                    return in.read(b);
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException
                {
                    return in.read(b, off, len);
                }

                @Override
                public void close() throws IOException
                {
                    // The finally block returns the channel even if closing the underlying stream
                    // throws.
                    try {
                        in.close();
                    }
                    finally {
                        release(sftp);
                    }
                }
            };
        }
        catch (Exception e) {
            // When the transfer cannot start, the channel is returned at once, since no stream
            // will ever close it.
            release(sftp);
            throw new IOException(e.getMessage());
        }
    }

	@Override
	public OutputStream openOutput(VfsPath root, VfsPath node) throws IOException
	{
        // Does not consult the cache, so it serves both new and existing files.
        final ChannelSftp sftp = acquireChannel();
		try {
            final OutputStream out = sftp.put(resolvePath(root, node));
            return new OutputStream()
            {
                @Override
                public void write(int i) throws IOException
                {
                    out.write(i);
                }

                @Override
                public void write(byte[] bytes) throws IOException
                {
                    out.write(bytes);
                }

                @Override
                public void write(byte[] bytes, int i, int i1) throws IOException
                {
                    out.write(bytes, i, i1);
                }

                @Override
                public void close() throws IOException
                {
                    try {
                        out.close();
                    }
                    finally {
                        // Dropping the cached entry on close makes the next query re-stat the file
                        // and see its new size and time.
                        entryCache.remove(node);
                        release(sftp);
                    }
                }
            };
		}
		catch (Exception e) {
			release(sftp);
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Example: with workDir "/home/u" and relative path "a/b" the result is "/home/u/a/b"; with
	 * workDir "/" it is "/a/b". The replace collapses the double slash that a workDir ending in
	 * "/" would produce, e.g. "/home/u//a/b".
	 */
	private String resolvePath(VfsPath root, VfsPath node)
	{
		String path;
        if (!"/".equals(workDir)) {
            path = workDir + "/" + node.relativePath(root);
        }
        else {
            path = "/" + node.relativePath(root);
        }
        path = path.replace("//","/");
		return path;
	}

	@Override
	public boolean delete(VfsPath root, VfsPath node)
	{
		// The cached entry decides between rmdir and rm; any failure, such as a non-empty
		// directory, returns false.
		FileEntry entry = cachedEntry(root, node);
        if (entry == null) return false;

        ChannelSftp sftp = null;
        try {
            sftp = acquireChannel();
            if (entry.isDirectory()) sftp.rmdir(entry.path);
            else sftp.rm(entry.path);

            entryCache.remove(node);
        }
        catch (Exception e) {
            return false;
        }
        finally {
            release(sftp);
        }

		return true;
	}

	@Override
	public long getSize(VfsPath root, VfsPath node)
	{
        // The root itself is never looked up remotely and reports size 0.
        if (root.pathEquals(node)) return 0;
        FileEntry entry = cachedEntry(root, node);
        return entry != null ? entry.attrs.getSize() : 0;
	}

	@Override
	public long getLastModified(VfsPath root, VfsPath node)
	{
        if (root.pathEquals(node)) return 0;
        FileEntry entry = cachedEntry(root, node);
        // SFTP times are whole seconds; multiplying by 1000L turns them into milliseconds in long
        // arithmetic, e.g. 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
        return entry != null ? entry.attrs.getMTime() * 1000L : 0;
	}

	@Override
	public boolean exists(VfsPath root, VfsPath node)
	{
        if (root.pathEquals(node)) return true;
		// Unlike the other queries this bypasses the cache and asks the server each time, without
		// storing the result.
		return statEntry(root, node) != null;
	}

	@Override
	public boolean isFile(VfsPath root, VfsPath node)
	{
        if (root.pathEquals(node)) return false;
        FileEntry entry = cachedEntry(root, node);
        return entry != null && !entry.isDirectory();
	}

	@Override
	public boolean isDirectory(VfsPath root, VfsPath node)
	{
        // The root counts as a directory and, in isFile above, never as a file.
        if (root.pathEquals(node)) return true;
        FileEntry entry = cachedEntry(root, node);
        return entry != null && entry.isDirectory();
	}

	@Override
	public List<String> list(final VfsPath root, final VfsPath dir)
	{
        // Besides returning names, the listing caches an entry for every child from the attributes
        // the server sends, so later queries on those children need no further round trip.
        ChannelSftp sftp = acquireChannel();
        final List<String> names = new ArrayList<>();
        try {
            final String fullPath = resolvePath(root, dir);

            // symlinks are resolved after the listing has completed
            final List<FileEntry> links = new ArrayList<>();
            sftp.ls(fullPath, new ChannelSftp.LsEntrySelector()
            {
                @Override
                public int select(ChannelSftp.LsEntry e)
                {
                    final String name = e.getFilename();
                    // Returning 0 tells JSch to keep listing; the "." and ".." entries are skipped
                    // and never cached.
                    if (".".equals(name) || "..".equals(name)) return 0;

                    VfsPath child = dir.resolve(name);
                    FileEntry entry = new FileEntry(fullPath + "/" + name, e.getAttrs());
                    entryCache.put(child, entry);
                    if (entry.attrs.isLink()) links.add(entry);
                    names.add(name);

                    return 0;
                }
            });

            // The link entries are the same objects already placed in the cache, so filling in
            // their targets here updates the cached entries too.
            for (FileEntry entry : links) {
                try {
                    if (entry.attrs.isLink()) {
                        entry.linkTarget = sftp.readlink(entry.path);
                        entry.linkAttrs = sftp.stat(entry.path);
                    }
                }
                catch (SftpException e) {
                    // ignored
                }
            }
        }
        catch (Exception e) {
            // The interface method declares no IOException, so errors are thrown unchecked.
            throw sneakyThrow(new IOException(e.getMessage()));
        }
        finally {
            release(sftp);
        }

		return names;
	}

    @Override
    public boolean isVirtual(VfsPath root, VfsPath node)
    {
        return false;
    }

    @Override
	public void close()
    {
		disconnect();
	}

	@Override
	public boolean isReadOnly()
    {
		return false;
	}

	@Override
	public boolean isRemote()
    {
		return false;
	}

	@Override
	public boolean chmod(VfsPath root, VfsPath node, int perms)
			throws IOException
	{
        // The permission bits are passed unchanged to the server; unlike delete, a failure raises
        // an IOException rather than returning false.
        if (root.pathEquals(node)) return false;

        FileEntry entry = cachedEntry(root, node);
        if (entry == null) return false;

        ChannelSftp sftp = acquireChannel();
        try {
            sftp.chmod(perms, entry.path);

            entryCache.remove(node);
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        finally {
            release(sftp);
        }

        return true;
	}

	@Override
	public Object getExtra()
	{
		return null;
	}

    @Override
    public int getKind()
    {
        return 11;
    }

	@Override
	public StructStat getStat(VfsPath root, VfsPath node)
	{
        if (root.pathEquals(node)) return null;

        FileEntry entry = cachedEntry(root, node);
        if (entry == null) return null;

		// Only the mode, size, access time and modification time are filled, the times in seconds;
		// because they come from lstat, a symlink reports its own attributes, not its target's.
		StructStat st = new StructStat(0, 0, entry.attrs.getPermissions(),
				0, 0, 0, 0, entry.attrs.getSize(), entry.attrs.getATime(), entry.attrs.getMTime(), 0, 0, 0);
		return st;
	}

	@Override
	public boolean isCached(VfsPath root, VfsPath node)
	{
        return false;
	}

	@Override
	public boolean createFile(VfsPath root, VfsPath node) throws IOException
	{
		// An existing path returns false; otherwise opening and at once closing an upload stream
		// leaves an empty file.
		if (cachedEntry(root, node) != null) return false;

        ChannelSftp sftp = acquireChannel();
        try {
            OutputStream out = sftp.put(resolvePath(root, node));
            out.close();
        }
        catch (Exception e) {
			throw new IOException(e.getMessage());
		}
        finally {
            release(sftp);
        }

        return true;
    }

	@Override
	public boolean moveTo(VfsPath root, VfsPath src, VfsPath dst) throws IOException
	{
        // Source and destination must share the same mount point object, and the destination must
        // not already exist.
        if (Cancellation.getMountPoint(src) != Cancellation.getMountPoint(dst)) return false;

        FileEntry entry = cachedEntry(root, src);
        if (entry == null) return false;
        if (cachedEntry(root, dst) != null) return false;

		ChannelSftp sftp = acquireChannel();
        try {
            String newpath = resolvePath(root, dst);
            String oldpath = entry.path;
            sftp.rename(oldpath, newpath);

            // Only the source key needs dropping: the destination had no cached entry, because
            // cachedEntry just returned null for it and null is never stored.
            entryCache.remove(src);
        }
		catch (Exception e) {
			throw new IOException(e.getMessage());
		}
        finally {
            release(sftp);
        }

        return true;
	}

	@Override
	public boolean createDirectory(VfsPath root, VfsPath node)
	{
		if (cachedEntry(root, node) != null) return false;

        ChannelSftp sftp = acquireChannel();
		try {
            String path = resolvePath(root, node);
            sftp.mkdir(path);
		}
		catch (Exception e) {
			// the interface method declares no IOException, so it is thrown unchecked
			throw sneakyThrow(new IOException(e.getMessage()));
		}
        finally {
            release(sftp);
        }
        return true;
	}

    @Override
    public boolean copyTo(VfsPath root, VfsPath src, VfsPath dst, CopyProgressCallback l)
    {
        if (Cancellation.getMountPoint(src) != Cancellation.getMountPoint(dst)) return false;
        // Copies recursively on the server and reports success by the exit status of cp; the
        // progress callback is not called.
        return exec(String.format("cp -r %s %s", shellQuote(resolvePath(root, src)), shellQuote(resolvePath(root, dst))));
    }

    // Wraps the argument in single quotes so the remote shell takes it literally.
    private static String shellQuote(String s)
    {
        // Each embedded quote closes the quoted run, adds an escaped quote and reopens it, e.g.
        // /tmp/it's becomes '/tmp/it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
    }

	@Override
	public String readLink(VfsPath root, VfsPath node) {
        if (root.pathEquals(node)) return null;
        FileEntry entry = cachedEntry(root, node);
        // Gives null for the root, for missing paths, for non-links and for links whose target
        // could not be read.
        return entry != null ? entry.linkTarget : null;
	}

    /**
     * The cast to the erased type parameter lets a checked exception escape a method with no
     * throws clause; the RuntimeException return type only lets callers write "throw
     * sneakyThrow(...)", since the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Holds the full remote path and the entry's own attributes; linkTarget and linkAttrs are set
     * only for symlinks whose target could be read.
     */
    final static class FileEntry
    {
        final String path;
        final SftpATTRS attrs;

        String linkTarget;
        SftpATTRS linkAttrs;

        FileEntry(String path, SftpATTRS attrs)
        {
            this.path = path;
            this.attrs = attrs;
        }

        // a symlink is judged by its target
        public boolean isDirectory()
        {
            // linkAttrs is null for ordinary entries and for links whose target could not be
            // statted, in which case the link's own attributes decide.
            return linkAttrs != null ? linkAttrs.isDir() : attrs.isDir();
        }
    }
}
