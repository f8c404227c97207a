package mao.filecache;

import android.net.Uri;
import android.util.LruCache;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.impl.SardineImpl;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.protocol.HttpContext;

import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.Cancellation;
import org.tallafen.node.IoUtils;
import org.tallafen.node.TempDirectory;
import org.tallafen.node.VfsPath;
import org.tallafen.node.backend.FileBackend;

/**
 * Maps paths under baseUrl to local files from fileMapper. Reads and writes go to those local
 * files, and isCached (VfsPath.refresh) later sends one back only if it changed since its
 * recorded timestamp.
 */
public final class WebDavCache implements FileBackend
{
	private final TempDirectory fileMapper;
	private final String baseUrl;
	private final Sardine sardine;
	/**
	 * Holds metadata for at most 200 paths. Only findResource and list add to it; a change made
	 * through this class removes the items it touches.
	 */
	private final LruCache<VfsPath, DavResource> resourceCache = new LruCache<>(200);
	/**
	 * Holds one local copy per path. Once a path has an entry, getFile, openInput and
	 * openOutput use that file and skip the server.
	 */
	final Map<VfsPath, CacheEntry> entries = new HashMap<>();

	@Override
	public final File getFile(final VfsPath base, VfsPath target) throws IOException
	{
		// The base itself is the root and is never read as a file.
		if (base.pathEquals(target)) throw new FileNotFoundException();
		CacheEntry entry = entries.get(target);
		if (entry != null) return entry.file;
		// The local file sits at the same path relative to base, with parent directories and an
		// empty file created first.
		File file = prepareFile(target.relativePath(base));
		String path = buildPath(base, target);
		try (InputStream is = sardine.get(path);
		     OutputStream os = new FileOutputStream(file))
		{
			IoUtils.copy(is, os);
		}
		// Recorded only once the transfer has completed
		entries.put(target, new CacheEntry(file));
		return file;
	}

	@Override
	public final File getWritableFile(VfsPath base, VfsPath target) throws IOException
	{
		throw new IOException("Do not support");
	}

	private DavResource findResource(VfsPath base, VfsPath target)
	{
		DavResource resource = resourceCache.get(target);
		if (resource != null) return resource;
		List<DavResource> res;
		try
		{
			String p = buildPath(base, target);
			// A null or empty result means the path is unknown, and nothing is cached. An
			// IOException also leaves the cache untouched and yields null.
			if ((res = sardine.list(p)) == null || res.isEmpty()) return null;
			resource = res.get(0);
			resourceCache.put(target, resource);
		}
		catch (IOException ignore)
		{
			ignore.printStackTrace();
		}
		return resource;
	}

	private String buildPath(VfsPath base, VfsPath target)
	{
		String p = target.relativePath(base);
		return baseUrl + Uri.encode(p, "/");
	}

	@Override
	public final InputStream openStream(VfsPath base, VfsPath target) throws IOException
	{
		// Files over 10 * 1024 * 1024 = 10,485,760 bytes give null instead of a stream. An unknown
		// length counts as 0, so that file is opened.
		return getSize(base, target) > 10 * 1024 * 1024
				? null
				: openInput(base, target);
	}

	@Override
	public final InputStream openInput(VfsPath base, VfsPath target) throws IOException
	{
		if (base.pathEquals(target)) throw new FileNotFoundException();
		CacheEntry entry = entries.get(target);
		if (entry != null) return new FileInputStream(entry.file);
		File file = getFile(base, target);
		return new FileInputStream(file);
	}

	@Override
	public final OutputStream openOutput(final VfsPath base, final VfsPath target) throws IOException
	{
		if (base.pathEquals(target)) throw new FileNotFoundException();
		CacheEntry entry = entries.get(target);
		// An existing entry keeps its old timestamp, so isCached sends the file only if this write
		// leaves it with a newer modification time.
		if (entry != null) return new FileOutputStream(entry.file);
		File file = prepareFile(target.relativePath(base));
		FileOutputStream out = new FileOutputStream(file);
		return new OutputStream()
		{
			@Override
			public void write(int i)
			        throws IOException
			{
				out.write(i);
			}

			@Override
			public void write(byte[] buffer)
			        throws IOException
			{
				out.write(buffer);
			}

			@Override
			public void write(byte[] buffer, int offset, int count)
			        throws IOException
			{
				out.write(buffer, offset, count);
			}

			@Override
			public void close()
			        throws IOException
			{
				try
				{
					out.close();
				}
				finally
				{
					// A timestamp of zero makes the next isCached always send this file. It is
					// recorded even if close throws.
					entries.put(target, new CacheEntry(file, (byte) 0));
				}
			}
		};
	}

	@Override
	public final boolean delete(VfsPath base, VfsPath target) throws IOException
	{
		if (base.pathEquals(target)) return false;
		sardine.delete(buildPath(base, target));
		// Only the map entries are dropped. The file in fileMapper stays on disk.
		entries.remove(target);
		resourceCache.remove(target);
		String prefix = target.getPath() + "/";
		for (VfsPath key : resourceCache.snapshot().keySet()) {
			if (key.getPath().startsWith(prefix)) resourceCache.remove(key);
		}
		return true;
	}

	@Override
	public final long getSize(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return 0;
		DavResource res = findResource(base, target);
		if (res != null) return res.getContentLength();
		return 0;
	}

	@Override
	public final long getLastModified(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return 0;
		DavResource res = findResource(base, target);
		if (res != null) return res.getModified().getTime();
		return 0;
	}

	@Override
	public final boolean exists(VfsPath base, VfsPath target)
	{
		// The base always counts as an existing directory, so no request is made for it.
		if (base.pathEquals(target)) return true;
		try
		{
			String p = buildPath(base, target);
			return sardine.exists(p);
		}
		catch (IOException ignore)
		{
		}
		return false;
	}

	@Override
	public final boolean isFile(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return false;
		DavResource res = findResource(base, target);
		return res != null && !res.isDirectory();
	}

	@Override
	public final boolean isDirectory(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return true;
		DavResource res = findResource(base, target);
		return res != null && res.isDirectory();
	}

	@Override
	public final boolean isVirtual(VfsPath base, VfsPath target)
	{
		return false;
	}

	@Override
	public final List<String> list(VfsPath base, VfsPath target)
	{
		String p = buildPath(base, target);
		ArrayList<String> result = new ArrayList<>();
		try
		{
			String path = Uri.parse(p).getPath();
			// Strips a trailing slash so the listed directory's own item compares equal below.
			if (path == null) path = "";
			else if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
			List<DavResource> list = sardine.list(p);
			LruCache<VfsPath, DavResource> cache = resourceCache;
			for (DavResource r : list)
			{
				// Skip the listed directory itself, whose path may end in a slash
				if (path.equals(r.getPath()) || (path + "/").equals(r.getPath())) continue;
				String name = r.getName();
				// Listing caches each child's metadata, so isFile, getLength and similar calls on
				// the children avoid another request.
				VfsPath key = target.resolve(name);
				cache.put(key, r);
				result.add(name);
			}
		}
		catch (IOException ignore)
		{
			ignore.printStackTrace();
		}
		return result;
	}

	@Override
	public final void close()
	{
		fileMapper.close();
	}

	@Override
	public final boolean isCached(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return false;
		CacheEntry entry = entries.get(target);
		if (entry == null) return false;
		// Sends only files modified after the recorded time. Entries from openOutputStream start
		// at 0 and always qualify.
		if (entry.file.lastModified() > entry.lastModified)
		{
			String path = buildPath(base, target);
			try
			{
				sardine.put(path, entry.file, null);
				resourceCache.remove(target);
				// Only a send that went through refreshes the timestamp, so a failed one is tried
				// again on the next call.
				entry.refreshTimestamp();
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			return true;
		}
		return false;
	}

	@Override
	public final boolean isReadOnly()
	{
		return false;
	}

	@Override
	public final boolean createFile(VfsPath base, VfsPath target) throws IOException
	{
		if (base.pathEquals(target)) return false;
		String path = buildPath(base, target);
		sardine.put(path, new byte[0]);
		resourceCache.remove(target);
		return true;
	}

	@Override
	public final boolean moveTo(VfsPath base, VfsPath source, VfsPath dest) throws IOException
	{
		// Move and copy run only between paths with the same Cancellation.getMountPoint result; otherwise
		// they return false.
		if (Cancellation.getMountPoint(source) != Cancellation.getMountPoint(dest)) return false;
		sardine.move(buildPath(base, source), buildPath(base, dest));
		entries.remove(source);
		resourceCache.remove(source);
		resourceCache.remove(dest);
		return true;
	}

	@Override
	public final boolean createDirectory(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return false;
		try
		{
			sardine.createDirectory(buildPath(base, target));
		}
		catch (IOException e)
		{
			return false;
		}
		resourceCache.remove(target);
		return true;
	}

	@Override
	public final Object getExtra()
	{
		return null;
	}

	@Override
	public final boolean copyTo(VfsPath base, VfsPath source, VfsPath dest, CopyProgressCallback callback)
	{
		if (Cancellation.getMountPoint(source) != Cancellation.getMountPoint(dest)) return false;
		try
		{
			sardine.copy(buildPath(base, source), buildPath(base, dest));
		}
		catch (IOException e)
		{
			return false;
		}
		resourceCache.remove(dest);
		return true;
	}

	@Override
	public final boolean isRemote()
	{
		return false;
	}

	@Override
	public final int getKind()
	{
		return 8;
	}

	@Override
	public final String readLink(VfsPath base, VfsPath target)
	{
		return null;
	}

	@Override
	public final StructStat getStat(VfsPath base, VfsPath target)
	{
		return null;
	}

	@Override
	public final boolean chmod(VfsPath base, VfsPath target, int uid)
	{
		return false;
	}

	public WebDavCache(String url, String user, String psw, TempDirectory fileMapper) throws IOException
	{
		// The base URL always ends in "/" so relative paths can be appended directly, e.g. "dav"
		// becomes "dav/".
		baseUrl = !url.endsWith("/") ? url + "/" : url;
		this.fileMapper = fileMapper;
		// The user and password answer the server's authentication challenges on every later call.
		sardine = new SardineImpl(user, psw)
		{
			@Override
			protected ConnectionSocketFactory createDefaultSecureSocketFactory()
			{
				return new PlatformTlsSocketFactory();
			}
		};
		sardine.exists(baseUrl);
	}

	/**
	 * The parent directories and an empty file exist before any stream opens the path. Calling
	 * this on an existing file leaves it as it is.
	 */
	private File prepareFile(String relative) throws IOException
	{
		File file = fileMapper.resolve(relative);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/**
	 * https over the platform's default TLS context, with httpclient's host name check. Sardine's
	 * default, httpclient's SSLConnectionSocketFactory, can't load on Android: the platform's own
	 * older org.apache.http.conn.ssl classes stand in place of those it needs.
	 */
	static final class PlatformTlsSocketFactory implements LayeredConnectionSocketFactory
	{
		@Override
		public Socket createSocket(HttpContext context)
		{
			return new Socket();
		}

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException
		{
			if (local != null) socket.bind(local);
			socket.connect(remote, timeout);
			return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException
		{
			SSLSocket ssl;
			try
			{
				ssl = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(socket, target, port, true);
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new IOException(e);
			}
			ssl.startHandshake();
			if (!new DefaultHostnameVerifier().verify(target, ssl.getSession()))
			{
				ssl.close();
				throw new SSLPeerUnverifiedException("The certificate does not match " + target);
			}
			return ssl;
		}
	}

	/**
	 * Pairs a local file with the modification time at its last fetch or upload. isCached compares
	 * the file's current time against it.
	 */
	static final class CacheEntry
	{
		final File file;
		long lastModified;

		public CacheEntry(File file)
		{
			this.file = file;
			lastModified = file.lastModified();
		}

		/**
		 * Leaves the timestamp at zero, so the file counts as changed on isCached.
		 */
		public CacheEntry(File file, byte marker)
		{
			this.file = file;
			lastModified = 0;
		}

		final void refreshTimestamp()
		{
			lastModified = file.lastModified();
		}
	}
}
