/*
 * Emulates POSIX file calls with java.nio on string paths. stat and lstat read the "unix"
 * attribute view into a StructStat; they differ only in whether a final link is followed. chmod
 * and access map mode bits onto PosixFilePermission and the Files checks. The S_IS* tests and
 * getPermStr decode st_mode values. Checked IOExceptions are rethrown undeclared through
 * sneakyThrow.
 */
package bridetro.system;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * File system calls on paths. Failures are thrown as IOException without being declared, as the
 * system calls they stand for report them.
 */
public final class Os {
    /**
     * Octal file-type values; S_IFMT masks the type field out of a mode.
     */
    public static final int S_IFMT = 0170000;
    public static final int S_IFLNK = 0120000;
    public static final int S_IFREG = 0100000;
    public static final int S_IFDIR = 0040000;

    /**
     * The enum order is owner, group, others, each as read, write, execute, which chmod relies on.
     */
    private static final PosixFilePermission[] PERMISSIONS = PosixFilePermission.values();

    private Os() {
    }

    public static StructStat stat(String path) {
        return stat(path, new LinkOption[0]);
    }

    public static StructStat lstat(String path) {
        return stat(path, LinkOption.NOFOLLOW_LINKS);
    }

    private static StructStat stat(String path, LinkOption... options) {
        try {
            Map<String, Object> a = Files.readAttributes(Paths.get(path),
                    "unix:dev,ino,mode,nlink,uid,gid,rdev,size,lastAccessTime,lastModifiedTime,ctime", options);
            // Block size is fixed at 4096, and blocks are counted in 512-byte units rounded up: a
            // size of 1000 gives (1000 + 511) / 512 = 2.
            return new StructStat((Long) a.get("dev"), (Long) a.get("ino"), (Integer) a.get("mode"),
                    (Integer) a.get("nlink"), (Integer) a.get("uid"), (Integer) a.get("gid"),
                    (Long) a.get("rdev"), (Long) a.get("size"), seconds(a.get("lastAccessTime")),
                    seconds(a.get("lastModifiedTime")), seconds(a.get("ctime")), 4096,
                    ((Long) a.get("size") + 511) / 512);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private static long seconds(Object time) {
        // Milliseconds are cut down to whole seconds, so sub-second precision is lost.
        return ((FileTime) time).toMillis() / 1000;
    }

    public static String readlink(String path) {
        try {
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean rename(String from, String to) {
        // Failure comes back as false rather than an exception.
        return new java.io.File(from).renameTo(new java.io.File(to));
    }

    public static void chmod(String path, int mode) {
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        // PosixFilePermission lists OWNER_READ (0400) down to OTHERS_EXECUTE (0001).
        for (int i = 0; i < PERMISSIONS.length; i++) {
            // Example: mode 0755 tests 0400, 0200 and so on down to 0001, setting all three owner
            // permissions plus read and execute for group and others. Bits above 0777 are ignored.
            if ((mode & (0400 >> i)) != 0) {
                permissions.add(PERMISSIONS[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), permissions);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Mode 0 (F_OK) tests existence, without following a final link; 4, 2 and 1 test reading,
     * writing and executing.
     */
    public static boolean access(String path, int mode) {
        Path p = Paths.get(path);
        if (mode == 0) {
            // Only existence is tested, and a dangling link still counts as present.
            return Files.exists(p, LinkOption.NOFOLLOW_LINKS);
        }
        // Each requested bit must pass its check; bits not requested are skipped, so mode 6 tests
        // reading and writing only.
        return ((mode & 4) == 0 || Files.isReadable(p)) && ((mode & 2) == 0 || Files.isWritable(p))
                && ((mode & 1) == 0 || Files.isExecutable(p));
    }

    public static boolean S_ISLNK(int mode) {
        return (mode & S_IFMT) == S_IFLNK;
    }

    public static boolean S_ISREG(int mode) {
        return (mode & S_IFMT) == S_IFREG;
    }

    public static boolean S_ISDIR(int mode) {
        return (mode & S_IFMT) == S_IFDIR;
    }

    /**
     * The nine permission bits as "rwxr-xr-x", with the set-user-id, set-group-id and sticky bits
     * shown as s, S, t or T in the execute places.
     */
    public static CharSequence getPermStr(int mode) {
        // Example: 0640 gives "rw-r-----".
        char[] s = "rwxrwxrwx".toCharArray();
        for (int i = 0; i < 9; i++) {
            if ((mode & (0400 >> i)) == 0) {
                s[i] = '-';
            }
        }
        special(s, 2, (mode & 04000) != 0, 's');
        special(s, 5, (mode & 02000) != 0, 's');
        special(s, 8, (mode & 01000) != 0, 't');
        return new String(s);
    }

    private static void special(char[] s, int index, boolean set, char c) {
        if (set) {
            // Lowercase means the execute bit is also set: 04755 gives "rwsr-xr-x", while 04644
            // gives "rwSr--r--".
            s[index] = s[index] == 'x' ? c : Character.toUpperCase(c);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
