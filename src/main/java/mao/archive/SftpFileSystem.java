package mao.archive;

import android.text.TextUtils;
import android.util.LruCache;

import com.jcraft.jsch.Buffer;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.Util;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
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
	private String workDir;
    private final boolean compress;

	private volatile Session session;
    private final LruCache<VfsPath, FileEntry> entryCache = new LruCache<>(3000);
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
		if (!TextUtils.isEmpty(workDir)) this.workDir = workDir;
        this.compress = compressed;
		try {
			connect();
        }
        catch (JSchException e) {
			throw new IOException(e.getMessage());
		}
	}

    private ChannelSftp acquireChannel() {
        ChannelSftp sftp = idleChannel.getAndSet(null);
        if (sftp != null && sftp.g()) return sftp;
        try {
            connect();
            sftp = (ChannelSftp) session.a("sftp");
            sftp.b(30000);

            String encoding = TextUtils.isEmpty(this.encoding) ? "UTF-8" : this.encoding;
            if (!sftp.g()) throw new SftpException(4, "The channel is not connected.");

            if ((3 <= sftp.I && sftp.I <= 5) && !encoding.equals("UTF-8")) {
                throw new SftpException(4, "The encoding can not be changed for this sftp server.");
            }

            sftp.L = encoding.equals("UTF-8") ? "UTF-8" : encoding;
            sftp.M = sftp.L.equals("UTF-8");
            if (workDir == null) workDir = sftp.n();
            return sftp;
        }
        catch (Exception e) {
            disconnect();
            return sftp;
        }
    }

    private boolean exec(String command) {
        try {
            connect();
            ChannelExec channel = (ChannelExec) session.a("exec");
            channel.v = Util.b(command);
            channel.a(null); // InputStream
            channel.b(30000);
            channel.f();
            return true;
        }
        catch (Exception e) {
            disconnect();
        }

        return false;
    }

    final void release(ChannelSftp sftp) {
        if (!idleChannel.compareAndSet(null, sftp)) {
            try {
                sftp.f();
            }
            catch (Exception e) {
                // ignored
            }
        }
    }

	private synchronized void connect() throws JSchException
    {
        if (session == null || !session.c) {
            disconnect();
            JSch sch = new JSch();
            if (!TextUtils.isEmpty(keyPath)) {
                byte[] p = null;
                if (passphrase != null) p = Util.b(passphrase);
                sch.a(keyPath, p);
                if (p != null) Util.c(p);
            }

            if (host == null) throw new JSchException("host must not be null.");
            session = new Session(sch, username, host, port);
            session.a("PreferredAuthentications", "publickey,password");
            session.a("StrictHostKeyChecking", "no");
            session.a("ConnectTimeout", "30");
            if (compress) {
                session.a("compression.s2c", "zlib@openssh.com,zlib,none");
                session.a("compression.c2s", "zlib@openssh.com,zlib,none");
                session.a("compression_level", "9");
            }
            else {
                session.a("compression.s2c", "none");
                session.a("compression.c2s", "none");
                session.a("compression_level", "0");
            }

            if (TextUtils.isEmpty(keyPath) && password != null) session.t = Util.b(password);
            session.a();
        }
	}

    private synchronized void disconnect()
    {
        if (session != null) {
            session.b();
            session = null;
        }
    }

    private FileEntry statEntry(VfsPath root, VfsPath node)
	{
        ChannelSftp sftp = acquireChannel();
        try {
            String path = resolvePath(root, node);
            SftpATTRS attrs = sftp.g(path);
            FileEntry entry = new FileEntry(path, attrs);
            // 40960 = S_IFLNK
            if (entry.attrs.a(40960)) {
                entry.linkTarget = sftp.d(path);
                entry.linkAttrs = sftp.e(path);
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
	public File getSmallFile(VfsPath root, VfsPath node) throws IOException
	{
		if (getSize2(root, node) > 10 * 1024 * 1024) return null;
		return getFile(root, node);
	}

	@Override
	public InputStream openSmallStream(VfsPath root, VfsPath node) throws IOException
	{
		if (getSize2(root, node) > 10 * 1024 * 1024) return null;
		return openStream(root, node);
	}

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
    public InputStream openStream(VfsPath root, VfsPath node) throws IOException
    {
        final FileEntry entry = cachedEntry(root, node);
        if (entry == null) throw new FileNotFoundException(node.getPath());
        final ChannelSftp sftp = acquireChannel();
        try {
            final InputStream in = sftp.c(entry.path);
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
            throw new IOException(e.getMessage());
        }
    }

	@Override
	public OutputStream openOutputStream(VfsPath root, VfsPath node) throws IOException
	{
        final ChannelSftp sftp = acquireChannel();
		try {
            final OutputStream out = sftp.b(resolvePath(root, node));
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
                        release(sftp);
                    }
                }
            };
		}
		catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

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
		FileEntry entry = cachedEntry(root, node);
        if (entry == null) return false;

        ChannelSftp sftp = acquireChannel();
        try {
            if (entry.isDirectory()) {
                String path = entry.path;
                try {
                    ((Channel.MyPipedInputStream) sftp.J).a();
                    Vector paths = sftp.h(sftp.i(path));
                    int size = paths.size();
                    ChannelSftp.Header header = sftp.new Header();
                    for (int i = 0; i < size; i++) {
                        // 15 = SSH_FXP_RMDIR
                        sftp.a((byte) 15, Util.b((String) paths.elementAt(i), sftp.L));
                        header = sftp.a(sftp.G, header);
                        int length = header.a;
                        int type = header.b;
                        sftp.b(sftp.G, length);
                        // 101 = SSH_FXP_STATUS
                        if (type != 101) {
                            throw new SftpException(4, "");
                        }
                        int status = sftp.G.b();
                        if (status != 0) {
                            sftp.a(sftp.G, status);
                        }
                    }
                }
                catch (Exception e) {
                    if (e instanceof SftpException) {
                        throw (SftpException) e;
                    }
                    throw new SftpException("", e);
                }
            }
            else {
                String path = entry.path;
                try {
                    ((Channel.MyPipedInputStream) sftp.J).a();
                    Vector paths = sftp.h(sftp.i(path));
                    int size = paths.size();
                    ChannelSftp.Header header = sftp.new Header();
                    for (int i = 0; i < size; i++) {
                        // 13 = SSH_FXP_REMOVE
                        sftp.a((byte) 13, Util.b((String) paths.elementAt(i), sftp.L));
                        header = sftp.a(sftp.G, header);
                        int length = header.a;
                        int type = header.b;
                        sftp.b(sftp.G, length);
                        if (type != 101) {
                            throw new SftpException(4, "");
                        }
                        int status = sftp.G.b();
                        if (status != 0) {
                            sftp.a(sftp.G, status);
                        }
                    }
                }
                catch (Exception e) {
                    if (e instanceof SftpException) {
                        throw (SftpException) e;
                    }
                    throw new SftpException("", e);
                }
            }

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
	public long getSize2(VfsPath root, VfsPath node)
	{
        if (root.pathEquals(node)) return 0;
        FileEntry entry = cachedEntry(root, node);
        return entry != null ? entry.attrs.b : 0;
	}

	@Override
	public long getLastModified(VfsPath root, VfsPath node)
	{
        if (root.pathEquals(node)) return 0;
        FileEntry entry = cachedEntry(root, node);
        return entry != null ? entry.attrs.g : 0;
	}

	@Override
	public boolean exists(VfsPath root, VfsPath node)
	{
        if (root.pathEquals(node)) return true;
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
        if (root.pathEquals(node)) return true;
        FileEntry entry = cachedEntry(root, node);
        return entry != null && entry.isDirectory();
	}

	@Override
	public List<String> list(final VfsPath root, final VfsPath dir)
	{
        ChannelSftp sftp = acquireChannel();
        final List<String> names = new ArrayList<>();
        try {
            final String fullPath = resolvePath(root, dir);

            // symlinks are resolved after the listing has completed
            final List<FileEntry> links = new ArrayList<>();
            sftp.a(fullPath, new ChannelSftp.LsEntrySelector()
            {
                @Override
                public int a(ChannelSftp.LsEntry e)
                {
                    final String name = e.a;
                    if (".".equals(name) || "..".equals(name)) return 0;

                    VfsPath child = dir.resolve(name);
                    FileEntry entry = new FileEntry(fullPath + "/" + name, e.b);
                    entryCache.put(child, entry);
                    if (entry.attrs.a(40960)) links.add(entry);
                    names.add(name);

                    return 0;
                }
            });

            for (FileEntry entry : links) {
                try {
                    if (entry.attrs.a(40960)) {
                        entry.linkTarget = sftp.d(entry.path);
                        entry.linkAttrs = sftp.e(entry.path);
                    }
                }
                catch (SftpException e) {
                    // ignored
                }
            }
        }
        catch (Exception e) {
            // ignored
        }
        finally {
            release(sftp);
        }

		return names;
	}

    @Override
    public boolean isSymlink(VfsPath root, VfsPath node)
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
	public boolean isModified()
    {
		return false;
	}

	@Override
	public boolean setPermissions(VfsPath root, VfsPath node, int perms)
			throws IOException
	{
        if (root.pathEquals(node)) return false;

        FileEntry entry = cachedEntry(root, node);
        if (entry == null) return false;

        ChannelSftp sftp = acquireChannel();
        try {
            String path = entry.path;
            try {
                ((Channel.MyPipedInputStream) sftp.J).a();
                Vector paths = sftp.h(sftp.i(path));
                int size = paths.size();
                for (int i = 0; i < size; i++) {
                    String file = (String) paths.elementAt(i);
                    SftpATTRS attrs = sftp.f(file);
                    attrs.a = 0;
                    attrs.a |= 4;
                    attrs.e = attrs.e & ~0xfff | perms & 0xfff;

                    // 9 = SSH_FXP_SETSTAT
                    byte[] bs = Util.b(file, sftp.L);
                    sftp.H.a();
                    sftp.a((byte) 9, bs.length + 9 + attrs.a());
                    sftp.G.a(sftp.v++);
                    sftp.G.b(bs);
                    Buffer buffer = sftp.G;
                    buffer.a(attrs.a);
                    if ((1 & attrs.a) != 0) {
                        buffer.a(attrs.b);
                    }
                    if ((attrs.a & 2) != 0) {
                        buffer.a(attrs.c);
                        buffer.a(attrs.d);
                    }
                    if ((attrs.a & 4) != 0) {
                        buffer.a(attrs.e);
                    }
                    if ((attrs.a & 8) != 0) {
                        buffer.a(attrs.f);
                    }
                    if ((attrs.a & 8) != 0) {
                        buffer.a(attrs.g);
                    }
                    if ((attrs.a & 0x80000000) != 0) {
                        int count = attrs.h.length / 2;
                        if (count > 0) {
                            for (int k = 0; k < count; k++) {
                                String[] extended = attrs.h;
                                int index = k * 2;
                                buffer.b(Util.b(extended[index]));
                                buffer.b(Util.b(attrs.h[index + 1]));
                            }
                        }
                    }
                    sftp.h().a(sftp.H, sftp, bs.length + 9 + attrs.a() + 4);
                    ChannelSftp.Header header = sftp.new Header();
                    ChannelSftp.Header reply = sftp.a(sftp.G, header);
                    int length = reply.a;
                    int type = reply.b;
                    sftp.b(sftp.G, length);
                    if (type != 101) {
                        throw new SftpException(4, "");
                    }
                    int status = sftp.G.b();
                    if (status != 0) {
                        sftp.a(sftp.G, status);
                    }
                }
            } catch (Exception e) {
                if (e instanceof SftpException) {
                    throw (SftpException) e;
                }
                throw new SftpException("", e);
            }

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
	public Object getState()
	{
		return null;
	}

    @Override
    public int getFeatures()
    {
        return 11;
    }

	@Override
	public StructStat getStat(VfsPath root, VfsPath node)
	{
        if (root.pathEquals(node)) return null;

        FileEntry entry = cachedEntry(root, node);
        if (entry == null) return null;

		StructStat st = new StructStat(0, 0, entry.attrs.e,
				0, 0, 0, 0, entry.attrs.b, entry.attrs.f, entry.attrs.g, 0, 0, 0);
		return st;
	}

	@Override
	public boolean isEncrypted2(VfsPath root, VfsPath node)
	{
        return false;
	}

	@Override
	public boolean ensureFile(VfsPath root, VfsPath node) throws IOException
	{
		if (cachedEntry(root, node) != null) return false;

        ChannelSftp sftp = acquireChannel();
        try {
            OutputStream out = sftp.b(resolvePath(root, node));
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
	public boolean rename(VfsPath root, VfsPath src, VfsPath dst) throws IOException
	{
        if (Cancellation.getMountPoint(src) != Cancellation.getMountPoint(dst)) return false;

        FileEntry entry = cachedEntry(root, src);
        if (entry == null) return false;
        if (cachedEntry(root, dst) != null) return false;

		ChannelSftp sftp = acquireChannel();
        try {
            String newpath = resolvePath(root, dst);
            String oldpath = entry.path;
            if (sftp.I < 2) {
                throw new SftpException(8, "The remote sshd is too old to support rename operation.");
            }
            try {
                ((Channel.MyPipedInputStream) sftp.J).a();
                String absOld = sftp.i(oldpath);
                String absNew = sftp.i(newpath);
                String uniqueOld = sftp.j(absOld);
                Vector matches = sftp.h(absNew);
                int size = matches.size();
                if (size >= 2) {
                    throw new SftpException(4, matches.toString());
                }
                String extension = null;
                String target;
                if (size == 1) {
                    target = (String) matches.elementAt(0);
                }
                else {
                    if (ChannelSftp.a(absNew, (byte[][]) null)) {
                        throw new SftpException(4, absNew);
                    }
                    target = Util.a(absNew);
                }
                byte[] oldBytes = Util.b(uniqueOld, sftp.L);
                byte[] newBytes = Util.b(target, sftp.L);
                if (sftp.K) {
                    extension = "posix-rename@openssh.com";
                }
                sftp.H.a();
                int length = oldBytes.length + 13 + newBytes.length;
                if (extension == null) {
                    // 18 = SSH_FXP_RENAME
                    sftp.a((byte) 18, length);
                    sftp.G.a(sftp.v++);
                }
                else {
                    // -56 = 200 = SSH_FXP_EXTENDED
                    length += extension.length() + 4;
                    sftp.a((byte) -56, length);
                    sftp.G.a(sftp.v++);
                    sftp.G.b(Util.b(extension));
                }
                sftp.G.b(oldBytes);
                sftp.G.b(newBytes);
                sftp.h().a(sftp.H, sftp, length + 4);
                ChannelSftp.Header header = sftp.new Header();
                ChannelSftp.Header reply = sftp.a(sftp.G, header);
                int replyLength = reply.a;
                int type = reply.b;
                sftp.b(sftp.G, replyLength);
                if (type != 101) {
                    throw new SftpException(4, "");
                }
                int status = sftp.G.b();
                if (status != 0) {
                    sftp.a(sftp.G, status);
                }
            }
            catch (Exception e) {
                if (e instanceof SftpException) {
                    throw (SftpException) e;
                }
                throw new SftpException("", e);
            }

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
            try {
                ((Channel.MyPipedInputStream) sftp.J).a();
                byte[] bs = Util.b(sftp.i(path), sftp.L);
                sftp.H.a();
                // 14 = SSH_FXP_MKDIR
                sftp.a((byte) 14, bs.length + 9 + 4);
                sftp.G.a(sftp.v++);
                sftp.G.b(bs);
                sftp.G.a(0);
                sftp.h().a(sftp.H, sftp, bs.length + 9 + 4 + 4);
                ChannelSftp.Header header = sftp.new Header();
                ChannelSftp.Header reply = sftp.a(sftp.G, header);
                int length = reply.a;
                int type = reply.b;
                sftp.b(sftp.G, length);
                if (type != 101) {
                    throw new SftpException(4, "");
                }
                int status = sftp.G.b();
                if (status != 0) {
                    sftp.a(sftp.G, status);
                }
            }
            catch (Exception e) {
                if (e instanceof SftpException) {
                    throw (SftpException) e;
                }
                throw new SftpException("", e);
            }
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
    public boolean copyFile(VfsPath root, VfsPath src, VfsPath dst, CopyProgressCallback l)
    {
        if (Cancellation.getMountPoint(src) != Cancellation.getMountPoint(dst)) return false;
        return exec(String.format("cp -r %s %s", shellQuote(resolvePath(root, src)), shellQuote(resolvePath(root, dst))));
    }

    // Wraps the argument in single quotes so the remote shell takes it literally.
    private static String shellQuote(String s)
    {
        return "'" + s.replace("'", "'\\''") + "'";
    }

	@Override
	public String readLink(VfsPath root, VfsPath node) {
        if (root.pathEquals(node)) return null;
        FileEntry entry = cachedEntry(root, node);
        return entry != null ? entry.linkTarget : null;
	}

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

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

        // 16384 = S_IFDIR; a symlink is judged by its target
        public boolean isDirectory()
        {
            return linkAttrs != null ? linkAttrs.a(16384) : attrs.a(16384);
        }
    }
}
