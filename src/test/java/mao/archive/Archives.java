/*
 * Test helpers that build archives and read them back with 7-Zip-JBinding directly, so the code
 * under test is checked against a separate path. create streams name, text pairs into a new
 * archive through Creator. 7-Zip-JBinding calls Creator for each index's properties and data, and
 * for the password. read opens any format 7-Zip detects and returns each file's text keyed by its
 * path.
 */
package mao.archive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IOutCreateArchive;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutFeatureSetEncryptHeader;
import net.sf.sevenzipjbinding.IOutFeatureSetSolid;
import net.sf.sevenzipjbinding.IOutItemAllFormats;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;
import net.sf.sevenzipjbinding.util.ByteArrayStream;

/**
 * Makes and reads archives for the tests with 7-Zip-JBinding itself, apart from the code under test.
 */
public final class Archives {
    private Archives() {
    }

    /**
     * Writes the entries given as name, text, name, text... A password encrypts the data, and with
     * encryptHeader the names too (7z only).
     */
    public static File create(ArchiveFormat format, File file, String password, boolean encryptHeader, String... entries)
            throws Exception {
        // Try-with-resources closes both the archive writer and the file once createArchive
        // returns or throws.
        try (IOutCreateArchive<IOutItemAllFormats> out = SevenZip.openOutArchive(format);
             RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The cast succeeds only for writers that support header encryption; for any other
            // format it throws ClassCastException.
            if (encryptHeader) {
                ((IOutFeatureSetEncryptHeader) out).setHeaderEncryption(true);
            } else if (out instanceof IOutFeatureSetSolid) {
                // ArchiveFileSystem's writer gives 7-Zip no password, which it would need to repack
                // an encrypted solid block when an entry in it changes (7-Zip only encrypts the
                // names of solid archives)
                ((IOutFeatureSetSolid) out).setSolid(false);
            }
            // entries.length / 2 is the item count, so with 7 strings only 3 items are written and
            // the last name is ignored.
            out.createArchive(new RandomAccessFileOutStream(raf), entries.length / 2, new Creator(entries, password));
        }
        return file;
    }

    private static final class Creator implements IOutCreateCallback<IOutItemAllFormats>, ICryptoGetTextPassword {
        private final String[] entries;
        private final String password;

        Creator(String[] entries, String password) {
            this.entries = entries;
            this.password = password;
        }

        @Override
        public IOutItemAllFormats getItemInformation(int index, OutItemFactory<IOutItemAllFormats> factory) {
            IOutItemAllFormats item = factory.createOutItem();
            // Index n maps to the pair at 2 * n: index 1 reads entries[2] as the path and
            // entries[3] as the text.
            item.setPropertyPath(entries[2 * index]);
            // The size is the text's char count, which equals the UTF-8 byte count from getStream
            // only when the text is ASCII.
            item.setDataSize((long) entries[2 * index + 1].length());
            // Every entry gets the same fixed modification time.
            item.setPropertyLastModificationTime(new Date(1_600_000_000_000L));
            return item;
        }

        @Override
        public ISequentialInStream getStream(int index) {
            return new ByteArrayStream(entries[2 * index + 1].getBytes(StandardCharsets.UTF_8), false);
        }

        @Override
        public String cryptoGetTextPassword() {
            // Returns null when the archive was created without a password.
            return password;
        }

        @Override
        public void setOperationResult(boolean ok) {
        }

        @Override
        public void setTotal(long total) {
        }

        @Override
        public void setCompleted(long complete) {
        }
    }

    /**
     * The files of an archive (any format 7-Zip detects) by path, with their text.
     */
    public static Map<String, String> read(File file, String password) throws Exception {
        Map<String, String> files = new TreeMap<>();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r");
             IInArchive archive = SevenZip.openInArchive(null, new RandomAccessFileInStream(raf), password)) {
            for (ISimpleInArchiveItem item : archive.getSimpleInterface().getArchiveItems()) {
                // Folders are skipped, so the map holds only files.
                if (!item.isFolder()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    // The callback keeps every chunk and returns its full length, which marks the
                    // whole chunk as consumed.
                    item.extractSlow(bytes -> {
                        data.write(bytes, 0, bytes.length);
                        return bytes.length;
                    }, password);
                    files.put(item.getPath(), data.toString("UTF-8"));
                }
            }
        }
        return files;
    }
}
