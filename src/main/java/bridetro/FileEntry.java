/*
 * Holds one file's stat data, name and symbolic-link target. An entry is built either from a local
 * stat result or decoded from a remote server reply.
 */
package bridetro;

import bridetro.io.LittleEndianInput;
import bridetro.system.StructStat;

import java.io.IOException;

/**
 * An entry for a file from stat/lstat/listFiles.
 */
public final class FileEntry {

    public final StructStat stat;
    public final String name;
    public final String link;

    /**
     * Decodes an entry in wire order: mode, uid and gid as ints, then last-modified time and size
     * as longs, then the name and link strings. The order must match what the server sends, or
     * every later field and entry is misread. Fields that are not sent are passed to StructStat as
     * 0.
     */
    FileEntry(LittleEndianInput in) throws IOException {
        final int mode = in.readInt();
        final int uid = in.readInt();
        final int gid = in.readInt();
        final long lastModified = in.readLong();
        final long size = in.readLong();
        this.stat = new StructStat(0, 0, mode, 0, uid, gid, 0,
                size, 0, lastModified, 0, 0, 0);
        this.name = in.readUTF();
        this.link = in.readUTF();
    }

    /**
     * Create a new {@link FileEntry} for the given stat, name and link.
     */
    public FileEntry(StructStat stat, String name,
                     String link) {
        this.stat = stat;
        this.name = name;
        this.link = link;
    }

    @Override
    public final String toString() {
        return "FileEntry{name='" + this.name + "', link='" + this.link + "', stat=" + this.stat + '}';
    }
}
