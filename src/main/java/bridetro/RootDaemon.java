package bridetro;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import bridetro.io.LittleEndianInput;
import bridetro.io.LittleEndianOutput;
import bridetro.system.Os;
import bridetro.system.StructStat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The root file server: the other end of FileAccessor's remote mode. RootDaemonInstaller runs it
 * through su as a process of its own (app_process with the app's code), so its file calls have
 * root's rights. It listens on a UNIX socket in the file-system namespace, serves each connection
 * on a thread of its own, one request after another, and ends when its standard input ends: the
 * installer's exit signal, or the app's death.
 */
public final class RootDaemon {

    /** Printed on standard output once the socket takes connections. */
    public static final String READY = "bridetro ready";

    /** Chunk lengths go out as shorts: at most 32767 bytes. */
    private static final int CHUNK = Short.MAX_VALUE;

    /** The uid that owns the socket's directory: the app's; besides root, the only peer served. */
    private static int appUid = -1;

    private RootDaemon() {
    }

    /** args[0]: the socket's path. */
    public static void main(String[] args) throws IOException {
        final File socketFile = new File(args[0]);
        // A socket left by an earlier run would make the bind fail.
        socketFile.delete();
        LocalSocket socket = new LocalSocket();
        socket.bind(new LocalSocketAddress(socketFile.getPath(), LocalSocketAddress.Namespace.FILESYSTEM));
        final LocalServerSocket server = new LocalServerSocket(socket.getFileDescriptor());
        // The app, another user than root, must be able to connect.
        Os.chmod(socketFile.getPath(), 0666);
        appUid = ownerOf(socketFile.getAbsoluteFile().getParent());
        start(() -> accept(server));
        System.out.println(READY);
        System.out.flush();
        while (System.in.read() != -1) {
            // Nothing is read from the app's pipe but its end.
        }
        socketFile.delete();
        System.exit(0);
    }

    /** The uid that owns path; -1 when its stat fails. */
    private static int ownerOf(String path) {
        try {
            return Os.stat(path).st_uid;
        } catch (Exception e) {
            return -1;
        }
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private static void accept(LocalServerSocket server) {
        try {
            while (true) {
                final LocalSocket client = server.accept();
                int uid;
                try {
                    uid = client.getPeerCredentials().getUid();
                } catch (IOException e) {
                    uid = -1;
                }
                if (uid < 0 || (uid != 0 && uid != appUid)) {
                    try {
                        client.close();
                    } catch (IOException ignored) {
                    }
                    continue;
                }
                start(() -> serve(client));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Serves one connection until the client closes it or sends an unknown request. */
    private static void serve(LocalSocket client) {
        try {
            LittleEndianInput in = new LittleEndianInput(new BufferedInputStream(client.getInputStream()));
            LittleEndianOutput out = new LittleEndianOutput(new BufferedOutputStream(client.getOutputStream()));
            while (true) {
                reply(in.readByte(), in, out);
                out.flush();
            }
        } catch (IOException e) {
            // The connection's end.
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The opcodes are those FileAccessor.RemoteFileAccessor sends. */
    private static void reply(int opcode, LittleEndianInput in, LittleEndianOutput out) throws IOException {
        switch (opcode) {
            case 0: { // listFiles: each entry after true, then false
                String dir = in.readUTF();
                String[] names = new File(dir).list();
                for (int i = 0; names != null && i < names.length; i++) {
                    writeEntry(out, entry(dir + File.separator + names[i], false));
                }
                out.write(0);
                break;
            }
            case 1: // lstat: true and the entry, or false
            case 2: { // stat
                FileEntry entry = entry(in.readUTF(), opcode == 2);
                if (!writeEntry(out, entry)) {
                    out.write(0);
                }
                break;
            }
            case 3: {
                boolean created;
                try {
                    created = new File(in.readUTF()).createNewFile();
                } catch (IOException e) {
                    created = false;
                }
                out.write(created ? 1 : 0);
                break;
            }
            case 4:
                out.write(new File(in.readUTF()).mkdirs() ? 1 : 0);
                break;
            case 5:
                out.write(Os.rename(in.readUTF(), in.readUTF()) ? 1 : 0);
                break;
            case 6: {
                String path = in.readUTF();
                int mode = in.readInt();
                boolean changed = true;
                try {
                    Os.chmod(path, mode);
                } catch (Exception e) {
                    changed = false;
                }
                out.write(changed ? 1 : 0);
                break;
            }
            case 8:
                out.write(new File(in.readUTF()).delete() ? 1 : 0);
                break;
            case 10: { // exists: the path, then the access(2) mode byte
                String path = in.readUTF();
                out.write(Os.access(path, in.readByte()) ? 1 : 0);
                break;
            }
            case 11:
                sendFile(in.readUTF(), out);
                break;
            case 12:
                receiveFile(in.readUTF(), in, out);
                break;
            case 40:
                out.write(run(in.readUTF()) ? 1 : 0);
                break;
            default:
                throw new IOException("unknown request " + opcode);
        }
    }

    /** The lstat (or stat) of path, with its link's target when it is a link; null when it fails. */
    private static FileEntry entry(String path, boolean follow) {
        try {
            StructStat own = Os.lstat(path);
            String link = Os.S_ISLNK(own.st_mode) ? Os.readlink(path) : null;
            return new FileEntry(follow ? Os.stat(path) : own, new File(path).getName(), link);
        } catch (Exception e) {
            return null;
        }
    }

    /** The layout FileEntry(LittleEndianInput) reads, after true; nothing for null. */
    private static boolean writeEntry(LittleEndianOutput out, FileEntry entry) {
        if (entry == null) {
            return false;
        }
        out.write(1);
        out.writeInt(entry.stat.st_mode);
        out.writeInt(entry.stat.st_uid);
        out.writeInt(entry.stat.st_gid);
        out.writeLong(entry.stat.st_mtime);
        out.writeLong(entry.stat.st_size);
        out.writeUTF(entry.name);
        out.writeUTF(entry.link);
        return true;
    }

    /** true and chunks, each after its short length, ended by -1; or false and an errno. */
    private static void sendFile(String path, LittleEndianOutput out) throws IOException {
        InputStream file;
        try {
            file = new FileInputStream(path);
        } catch (IOException e) {
            out.write(0);
            out.writeInt(errno(e));
            return;
        }
        out.write(1);
        byte[] buffer = new byte[CHUNK];
        try {
            for (int n; (n = file.read(buffer)) > 0; ) {
                out.writeShort(n);
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The reader gets what was read: the stream has no error mark.
        } finally {
            file.close();
        }
        out.writeShort(-1);
    }

    /** true, then the chunks are written to path until a zero length; or false and an errno. */
    private static void receiveFile(String path, LittleEndianInput in, LittleEndianOutput out) throws IOException {
        FileOutputStream file;
        try {
            file = new FileOutputStream(path);
        } catch (IOException e) {
            out.write(0);
            out.writeInt(errno(e));
            return;
        }
        out.write(1);
        out.flush();
        byte[] buffer = new byte[CHUNK];
        try {
            for (int n; (n = in.readShort()) > 0; ) {
                for (int off = 0; off < n; ) {
                    int count = in.read(buffer, off, n - off);
                    if (count < 0) {
                        throw new IOException("connection ended in a chunk");
                    }
                    off += count;
                }
                file.write(buffer, 0, n);
            }
        } finally {
            file.close();
        }
    }

    /** errno of a failed open, from the message java.io gives it. */
    private static int errno(IOException e) {
        String message = String.valueOf(e.getMessage());
        if (message.endsWith("(No such file or directory)")) {
            return 2; // ENOENT
        }
        if (message.endsWith("(Permission denied)")) {
            return 13; // EACCES
        }
        return message.endsWith("(Is a directory)") ? 21 : 5; // EISDIR, else EIO
    }

    /** Runs a shell command (e.g. MountManager's remount); its output goes to the log. */
    private static boolean run(String command) {
        try {
            Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            InputStream output = process.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = output.read(buffer)) > 0; ) {
                System.out.write(buffer, 0, n);
            }
            System.out.flush();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }
}
