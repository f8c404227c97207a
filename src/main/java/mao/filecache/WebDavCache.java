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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.u;

import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.Cancellation;
import org.tallafen.node.IoUtils;
import org.tallafen.node.TempDirectory;
import org.tallafen.node.VfsPath;
import org.tallafen.node.backend.FileBackend;

/**
 * Maps paths under baseUrl to local files from fileMapper. Reads and writes go to those local
 * files, and upload later sends one back only if it changed since its recorded timestamp.
 */
public final class WebDavCache implements FileBackend
{
	private final TempDirectory fileMapper;
	private final String baseUrl;
	private final com.thegrizzlylabs.sardine.b_2 sardine;
	/**
	 * Holds metadata for at most 200 paths. Only findResource and list add to it, and nothing in
	 * this class removes an item.
	 */
	private final LruCache<VfsPath, com.thegrizzlylabs.sardine.a_2> resourceCache = new LruCache<>(200);
	/**
	 * Holds one local copy per path. Once a path has an entry, download, openStream and
	 * openOutputStream use that file and skip the server.
	 */
	final Map<VfsPath, CacheEntry> entries = new HashMap<>();

	@Override
	public final File download(final VfsPath base, VfsPath target) throws IOException
	{
		// The base itself is the root and is never read as a file.
		if (base.pathEquals(target)) throw new FileNotFoundException();
		CacheEntry entry = entries.get(target);
		if (entry != null) return entry.file;
		// The local file sits at the same path relative to base, with parent directories and an
		// empty file created first.
		File file = prepareFile(target.relativePath(base));
		String path = buildPath(base, target);
		try (InputStream is = sardine.b(path);
		     OutputStream os = new FileOutputStream(file))
		{
			IoUtils.copy(is, os);
		}
		finally
		{
			// The local file is recorded even when the transfer fails
			entries.put(target, new CacheEntry(file));
		}
		return file;
	}

	@Override
	public final File resolveUnsupported(VfsPath base, VfsPath target) throws IOException
	{
		throw new IOException("Do not support");
	}

	private com.thegrizzlylabs.sardine.a_2 findResource(VfsPath base, VfsPath target)
	{
		com.thegrizzlylabs.sardine.a_2 resource = resourceCache.get(target);
		if (resource != null) return resource;
		List<com.thegrizzlylabs.sardine.a_2> res;
		try
		{
			String p = buildPath(base, target);
			// A null or empty result means the path is unknown, and nothing is cached. An
			// IOException also leaves the cache untouched and yields null.
			if ((res = sardine.a(p)) == null || res.isEmpty()) return null;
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
		return baseUrl + p;
	}

	@Override
	public final InputStream openSmallStream(VfsPath base, VfsPath target) throws IOException
	{
		// Files over 10 * 1024 * 1024 = 10,485,760 bytes give null instead of a stream. An unknown
		// length counts as 0, so that file is opened.
		return getLength(base, target) > 10 * 1024 * 1024
				? null
				: openStream(base, target);
	}

	@Override
	public final InputStream openStream(VfsPath base, VfsPath target) throws IOException
	{
		if (base.pathEquals(target)) throw new FileNotFoundException();
		CacheEntry entry = entries.get(target);
		if (entry != null) return new FileInputStream(entry.file);
		File file = download(base, target);
		return new FileInputStream(file);
	}

	@Override
	public final OutputStream openOutputStream(final VfsPath base, final VfsPath target) throws IOException
	{
		if (base.pathEquals(target)) throw new FileNotFoundException();
		CacheEntry entry = entries.get(target);
		// An existing entry keeps its old timestamp, so upload sends the file only if this write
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
					// A timestamp of zero makes the next upload always send this file. It is
					// recorded even if close throws.
					entries.put(target, new CacheEntry(file, (byte) 0));
				}
			}
		};
	}

	@Override
	public final boolean delete(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return false;
		sardine.c(buildPath(base, target));
		// Only the map entry is dropped. The file in fileMapper stays on disk.
		entries.remove(target);
		return true;
	}

	@Override
	public final long getLength(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return 0;
		com.thegrizzlylabs.sardine.a_2 res = findResource(base, target);
		if (res != null) return res.a.h;
		return 0;
	}

	@Override
	public final long getLastModified(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return 0;
		com.thegrizzlylabs.sardine.a_2 res = findResource(base, target);
		if (res != null) return res.a.b.getTime();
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
			return sardine.e(p);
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
		com.thegrizzlylabs.sardine.a_2 res = findResource(base, target);
		return res != null && !res.a();
	}

	@Override
	public final boolean isDirectory(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return true;
		com.thegrizzlylabs.sardine.a_2 res = findResource(base, target);
		return res != null && res.a();
	}

	@Override
	public final boolean isSymlink(VfsPath base, VfsPath target)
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
			List<com.thegrizzlylabs.sardine.a_2> list = sardine.a(p);
			LruCache<VfsPath, com.thegrizzlylabs.sardine.a_2> cache = resourceCache;
			for (com.thegrizzlylabs.sardine.a_2 r : list)
			{
				// Skip the listed directory itself
				if (path.equals(r.c())) continue;
				String name = r.b();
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
	public final boolean upload(VfsPath base, VfsPath target)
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
				sardine.a(path, entry.file);
			}
			finally
			{
				// The timestamp is refreshed even when the send throws, so the same content is not
				// sent again until the file changes.
				entry.refreshTimestamp();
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
	public final boolean createFile(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return false;
		String path = buildPath(base, target);
		sardine.a(path, new byte[0]);
		return true;
	}

	@Override
	public final boolean copy(VfsPath base, VfsPath source, VfsPath dest)
	{
		// Copy and move run only between paths with the same Cancellation.getMountPoint result; otherwise
		// they return false.
		if (Cancellation.getMountPoint(source) != Cancellation.getMountPoint(dest)) return false;
		sardine.a(buildPath(base, source), buildPath(base, dest));
		return true;
	}

	@Override
	public final boolean makeDirectory(VfsPath base, VfsPath target)
	{
		if (base.pathEquals(target)) return false;
		sardine.d(buildPath(base, target));
		return true;
	}

	@Override
	public final Object getNativeHandle()
	{
		return null;
	}

	@Override
	public final boolean move(VfsPath base, VfsPath source, VfsPath dest, CopyProgressCallback callback)
	{
		if (Cancellation.getMountPoint(source) != Cancellation.getMountPoint(dest)) return false;
		sardine.b(buildPath(base, source), buildPath(base, dest));
		return true;
	}

	@Override
	public final boolean isAvailable()
	{
		return false;
	}

	@Override
	public final int getFlags()
	{
		return 8;
	}

	@Override
	public final String getChecksum(VfsPath base, VfsPath target)
	{
		return null;
	}

	@Override
	public final StructStat getStat(VfsPath base, VfsPath target)
	{
		return null;
	}

	@Override
	public final boolean canExecute(VfsPath base, VfsPath target, int uid)
	{
		return false;
	}

	public WebDavCache(String url, String user, String psw, TempDirectory fileMapper)
	{
		// The base URL always ends in "/" so relative paths can be appended directly, e.g. "dav"
		// becomes "dav/".
		baseUrl = !url.endsWith("/") ? url + "/" : url;
		this.fileMapper = fileMapper;
		com.thegrizzlylabs.sardine.impl.b_2 s = new com.thegrizzlylabs.sardine.impl.b_2();
		u client = s.a;
		// Builds a new client from s's existing one with the user and password set. The result
		// replaces s.a, so every later call uses it.
		u.a_2 builder = new u.a_2(client);
		builder.r = new com.thegrizzlylabs.sardine.impl.a_2(user, psw);
		u authClient = builder.a();
		s.a = authClient;
		sardine = s;
		sardine.e(baseUrl);
	}

	/**
	 * The parent directories and an empty file exist before any stream opens the path. Calling
	 * this on an existing file leaves it as it is.
	 */
	private File prepareFile(String relative) throws IOException
	{
		File file = fileMapper.getFile(relative);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/**
	 * Pairs a local file with the modification time at its last fetch or upload. upload compares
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
		 * Leaves the timestamp at zero, so the file counts as changed on upload.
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
