/*
 * Extracts and creates archives on VfsPath nodes through the 7-Zip binding, with a separate path
 * through the unrar library for RAR. extract picks one of three routes by format and name.
 * Single-stream formats write their only item straight into the destination file. A name ending in
 * .7z.001 is read across split volumes through VolumeStreams, and any other archive has every item
 * extracted under the destination directory. The callbacks forward totals, progress and password
 * requests to an ExtractListener, and a false progress answer aborts by throwing. createArchive
 * gathers the source trees into path/node pairs, and ArchiveCreateCallback opens each file when
 * the library asks for its item, then closes them all at the end.
 */
package mao.filebrowser.operations;

import android.util.SparseArray;

import androidx.core.util.Pair;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.IArchiveOpenVolumeCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.IOutCreateArchive;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutFeatureSetLevel;
import net.sf.sevenzipjbinding.IOutFeatureSetMultithreading;
import net.sf.sevenzipjbinding.IOutItemAllFormats;
import net.sf.sevenzipjbinding.IOutItemBase;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.impl.VolumedArchiveInStream;

import mao.archive.unrar.ExtractFilter;
import mao.archive.unrar.RarEntry;
import mao.archive.unrar.RarFile;
import mao.archive.unrar.UnrarCallback;
import mao.archive.unrar.UnrarCallbackAdapter;

import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;

/**
 * Its public entry points are static; the nested classes are the callbacks the libraries call back
 * into during opening, extraction and creation.
 */
public final class ArchiveUtils {
    /**
     * One listener object is passed to both the open callback and the extract callback, so onTotal
     * and onProgress may be called once while opening and again while extracting.
     */
    public interface ExtractListener {
        /**
         * 输入密码
         *
         * @return 输入的密码
         */
        String getPassword();

        /**
         * 总进度数
         *
         * @param total 总进度数
         */
        void onTotal(long total);

        /**
         * 进度回调
         *
         * @param completed 当前完成数
         * @return return true to continue
         */
        boolean onProgress(long completed);
    }


    /**
     * Returns true only when the library reports OK; a SevenZipException is rethrown as is, even
     * though it is not declared. encode names the charset of entry names, or is null to detect it,
     * and the single-stream formats ignore it.
     */
    public static boolean extract(ArchiveFormat format, VfsPath node, VfsPath destination, ExtractListener listener,
                                  String encode) throws IOException {
        // These formats hold one compressed stream, so destination is the output file itself
        // rather than a directory.
        if (format == ArchiveFormat.GZIP
                || format == ArchiveFormat.BZIP2
                || format == ArchiveFormat.LZMA) {
            File mFile = node.toFile();
            try (RandomAccessFile mRaf = new RandomAccessFile(mFile, "r");
                 IInArchive archive = SevenZip.openInArchive(format, new RandomAccessFileInStream(mRaf),
                         new ArchiveOpenCallback(listener))) {
                // The file is opened read-write and truncated to zero, so a longer existing file
                // leaves no stale tail after the new data.
                try (RandomAccessFile out = new RandomAccessFile(destination.getPath(), "rw")) {
                    out.setLength(0);
                    // 针对单文件的callback
                    ExtractToStreamCallback callback = new ExtractToStreamCallback(
                            new RandomAccessFileOutStream(out), listener);
                    // Only item 0 exists in these formats; false requests real extraction rather
                    // than a test run.
                    archive.extract(new int[]{0}, false, callback);
                    // A null result, which means the library never reported one, also counts as
                    // failure.
                    return callback.result == ExtractOperationResult.OK;
                }
            } catch (SevenZipException e) {
                // sneakyThrow never returns, so this throw only ends the branch; callers receive
                // the original SevenZipException.
                throw sneakyThrow(e);
            }
        } else if (node.name.toLowerCase().endsWith(".7z.001")) {
            // 7z分卷的情况
            try (VolumeStreams streams = new VolumeStreams();
                 IInArchive archive = SevenZip.openInArchive(ArchiveFormat.SEVEN_ZIP,
                         new VolumedArchiveInStream(node.getPath(),
                                 streams), new ArchiveOpenCallback(listener));) {
                // Closing the callback shuts any output file still open, for example when a
                // progress answer aborted in the middle of an entry.
                try (ArchiveExtractCallback callback = new ArchiveExtractCallback(archive, destination, listener, encode)) {
                    // Builds the index list 0 to n-1, so every item is requested, e.g. {0, 1, 2}
                    // for three items; folders are still skipped in getStream.
                    int[] indexs = new int[archive.getNumberOfItems()];
                    for (int i = 0; i < indexs.length; ++i) {
                        indexs[i] = i;
                    }

                    // A single call processes all items, and for each item in turn the library
                    // calls getStream and then setOperationResult.
                    archive.extract(indexs, false, callback);
                    // result holds the first failure reported, or OK when every entry succeeded.
                    return callback.result == ExtractOperationResult.OK;
                }
            } catch (SevenZipException e) {
                throw sneakyThrow(e);
            }
        } else {
            // 多文件的情况
            File mFile = node.toFile();
            try (RandomAccessFile mRaf = new RandomAccessFile(mFile, "r");
                 IInArchive archive = SevenZip.openInArchive(format, new RandomAccessFileInStream(mRaf),
                         new ArchiveOpenCallback(listener))) {
                // The callback's result keeps the first failure across all entries, as in the
                // volume case.
                try (ArchiveExtractCallback callback = new ArchiveExtractCallback(archive, destination, listener, encode)) {
                    int[] indexs = new int[archive.getNumberOfItems()];
                    for (int i = 0; i < indexs.length; ++i) {
                        indexs[i] = i;
                    }

                    archive.extract(indexs, false, callback);
                    return callback.result == ExtractOperationResult.OK;
                }
            } catch (SevenZipException e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Extracts every entry of the RAR archive node under the directory destination through the
     * unrar library. The listener first gets the total of the entry sizes, then the running total
     * of the sizes of the entries offered so far; a false answer skips the entry.
     */
    public static void extractRar(VfsPath node, VfsPath destination, final ExtractListener listener) throws IOException {
        RarFile rarFile = new RarFile(node.toFile());
        // The same password source serves both listing the entries and extracting each one.
        final UnrarCallback passwordCallback = new UnrarCallbackAdapter() {
            @Override
            public String needPassword() {
                return listener != null ? listener.getPassword() : null;
            }
        };
        // Progress moves in whole-entry steps of declared size, not in bytes actually written, and
        // declined entries still add to the sum.
        ExtractFilter filter = new ExtractFilter() {
            long bytesRead = 0;

            @Override
            public boolean accept(RarEntry entry) {
                bytesRead += entry.getSize();
                if (listener != null) {
                    return listener.onProgress(bytesRead);
                }
                return true;
            }
        };
        // The same Iterable is walked twice, first to sum the sizes for onTotal and then to
        // extract.
        Iterable<RarEntry> entries = rarFile.entries(passwordCallback);
        if (listener != null) {
            long total = 0;
            for (RarEntry entry : entries) {
                total += entry.getSize();
            }
            listener.onTotal(total);
        }
        // Entries are taken in archive order; a declined entry is skipped, but later entries are
        // still offered.
        for (RarEntry entry : entries) {
            if (!filter.accept(entry)) {
                continue;
            }
            VfsPath target = destination.resolve(entry.getName());
            // As for the other formats, an entry that resolves outside the destination stops the
            // extraction.
            if (!ArchiveExtractCallback.isWithin(destination.toFile(), target.toFile()))
                throw new IOException("Entry is outside of the target directory: " + entry.getName());
            // Directory entries only create the directory. File entries first ensure their parent
            // exists, since a file may come before its folder entry.
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                if (!target.parent.exists()) {
                    target.parent.mkdirs();
                }
                // The output stream is closed after each entry by try-with-resources, even when
                // extraction throws.
                try (OutputStream out = target.openOutputStream()) {
                    // The entry is looked up again by name, and RarEntryWriter copies each decoded
                    // chunk into out.
                    rarFile.extract(entry.getName(), new RarEntryWriter(out, passwordCallback));
                }
            }
        }
    }

    /**
     * Used only by createArchive: it receives a whole percentage of the total, and false aborts
     * the creation.
     */
    public interface ProgressCallback {
        boolean shouldContinue(int percent);
    }

    /**
     * Walks depth-first and adds children before their directory, e.g. a directory a holding b.txt
     * yields the pair for b.txt and then the pair for a. Every pair's path is relative to base.
     */
    private static void collectEntries(VfsPath base, VfsPath node, List<Pair<String, VfsPath>> items) {
        if (node.isDirectory()) {
            for (VfsPath child : node.list()) {
                collectEntries(base, child, items);
            }
        }

        items.add(new Pair<>(node.relativePath(base), node));
    }

    /**
     * Writes every collected item into dest in format fmt and returns the success flag the library
     * reports at the end. A false answer from callback aborts with a SevenZipException, which is
     * rethrown.
     */
    public static boolean createArchive(ArchiveFormat fmt, List<VfsPath> src, VfsPath dest, String password,
                                        int compressLevel, ProgressCallback callback) throws IOException {
        // An existing dest is deleted and recreated, because opening it in "rw" mode alone would
        // keep its old length and bytes.
        if (!dest.exists())
            dest.create();
        else {
            dest.delete();
            dest.create();
        }

        final List<Pair<String, VfsPath>> items = new ArrayList<>();
        for (VfsPath node : src) {
            // Each source's parent serves as the base, so every stored path begins with the
            // source's own name.
            collectEntries(node.parent, node, items);
        }

        File mtargetFile = dest.toFile();
        // Created outside the try, so the finally block can close the source files it opened even
        // when creating the output archive fails.
        ArchiveCreateCallback fAccessCreateCallbackImpl = new ArchiveCreateCallback(items, password, callback);
        try {
            try (RandomAccessFile mOutRaf = new RandomAccessFile(mtargetFile, "rw");
                 IOutCreateArchive<IOutItemAllFormats> outArchive = SevenZip
                        .openOutArchive(fmt)) {
                // The level and thread count are only set when the chosen format supports that
                // feature. Otherwise they are silently ignored.
                if (outArchive instanceof IOutFeatureSetLevel) {
                    IOutFeatureSetLevel levelSetter = (IOutFeatureSetLevel) outArchive;
                    levelSetter.setLevel(compressLevel);
                }
                if (outArchive instanceof IOutFeatureSetMultithreading) {
                    IOutFeatureSetMultithreading multithreadingSetter = (IOutFeatureSetMultithreading) outArchive;
                    multithreadingSetter.setThreadCount(Runtime.getRuntime().availableProcessors());
                }
                // items.size() fixes the indices the library asks for, 0 to size-1, in
                // getItemInformation and getStream.
                outArchive.createArchive(
                        new RandomAccessFileOutStream(mOutRaf), items.size(),
                        fAccessCreateCallbackImpl);
            } catch (SevenZipException e) {
                throw sneakyThrow(e);
            }
        } finally {
            // Runs whether creation succeeded or threw: it releases every source file opened for
            // the items and refreshes dest.
            fAccessCreateCallbackImpl.close();
            dest.refresh();
        }
        // Stays false when the library never reported a result, e.g. after an abort.
        return fAccessCreateCallbackImpl.succeeded;
    }

    // Passes a checked exception on without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Serves items to the library by index. getItemInformation describes an item and opens its
     * file, getStream hands that same file back, and close releases them all.
     */
    static final class ArchiveCreateCallback implements Closeable, ICryptoGetTextPassword, IOutCreateCallback {
        private final List<Pair<String, VfsPath>> items;
        private final String password;
        private final ProgressCallback progressCallback;
        /**
         * Keyed by item index; only file items get an entry, so directories have none.
         */
        private final SparseArray<RandomAccessFile> openStreams;

        /**
         * Set by the library before progress starts; while it is 0, setCompleted reports 100.
         */
        private long totalSize;

        /**
         * Holds the library's final result, and is false until one is reported.
         */
        boolean succeeded;

        @Override
        public IOutItemBase getItemInformation(int index,
                                               OutItemFactory outItemFactory) throws SevenZipException {
            return buildOutItem(index, outItemFactory);
        }

        ArchiveCreateCallback(List<Pair<String, VfsPath>> items, final String password, final ProgressCallback progressCallback) {
            this.items = items;
            this.password = password;
            this.progressCallback = progressCallback;
            this.openStreams = new SparseArray<>(items.size());
        }

        @Override
        public String cryptoGetTextPassword() {
            return password;
        }

        @Override
        public void setOperationResult(boolean operationResultOk) {
            succeeded = operationResultOk;
        }

        private IOutItemAllFormats buildOutItem(int index,
                                                OutItemFactory<IOutItemAllFormats> outItemFactory) throws SevenZipException {
            // index is the position in the list collectEntries built, so stored paths keep that
            // depth-first order.
            final Pair<String, VfsPath> item = items.get(index);

            IOutItemAllFormats outItem = outItemFactory.createOutItem();

            final String filePath = item.first;
            outItem.setPropertyPath(filePath);
            try {
                final VfsPath node = item.second;
                if (node.isFile()) {
                    // The file is opened here and kept open until close(), because getStream for
                    // the same index reads from it later.
                    openStreams.append(index, new RandomAccessFile(node.toFile(), "r"));
                    outItem.setDataSize(node.getLength());
                } else {
                    // Directories get no data size and no stored stream.
                    outItem.setPropertyIsDir(Boolean.TRUE);
                }

                return outItem;
            } catch (IOException e) {
                // Wraps a failed open so the library sees a SevenZipException and stops the
                // creation.
                throw new SevenZipException("Can't getItem", e);
            }
        }

        @Override
        public ISequentialInStream getStream(int index) {
            // Directories were never stored, so they get null and contribute no data.
            final RandomAccessFile file = openStreams.get(index);
            if (file != null) {
                return new RandomAccessFileInStream(file);
            }

            return null;
        }

        @Override
        public void setTotal(long total) {
            this.totalSize = total;
        }

        @Override
        public void setCompleted(long complete) throws SevenZipException {
            if (progressCallback != null) {
                // Gives a percentage, e.g. 512 of 2048 bytes gives 25. A zero total counts as
                // complete. A false answer aborts the operation by throwing.
                int percent = totalSize > 0 ? (int) (complete * 100 / totalSize) : 100;
                if (!progressCallback.shouldContinue(percent))
                    throw new SevenZipException("Interrupt");
            }
        }

        @Override
        public void close() {
            // SparseArray is walked by position, and keyAt maps each position back to its item
            // index.
            for (int i = 0; i < openStreams.size(); ++i)
                IoUtils.closeQuietly(openStreams.get(openStreams.keyAt(i)));
        }
    }

    /**
     * Writes each extracted item under the directory item, decoding entry names when needed, and
     * records the first failing result.
     */
    static final class ArchiveExtractCallback implements Closeable, IArchiveExtractCallback, ICryptoGetTextPassword {
        private final IInArchive archive;
        private final VfsPath item;
        private final ExtractListener listener;

        /**
         * Null until the first item finishes; after that it holds the first non-OK result, or OK
         * while all items have succeeded.
         */
        ExtractOperationResult result;
        /**
         * Starts as the encode argument. After a confident detection it holds the detected name,
         * which is then used for every later entry.
         */
        private String charset;
        private CharsetDetector charsetDetector = null;
        /**
         * Output files opened for the current entry, keyed by the decoded name; the map is emptied
         * after each entry's result.
         */
        private Map<String, RandomAccessFile> openFiles = new HashMap<>();

        ArchiveExtractCallback(IInArchive archive,
                               VfsPath node,
                               ExtractListener callback, String charset) {
            this.archive = archive;
            this.item = node;
            this.listener = callback;
            this.charset = charset;
        }

        @Override
        public void setTotal(long total) {
            if (listener != null) {
                listener.onTotal(total);
            }
        }

        @Override
        public void setCompleted(long complete) throws SevenZipException {
            if (listener != null) {
                // A false answer throws, which makes the library stop the whole extraction rather
                // than skip one entry.
                if (!listener.onProgress(complete))
                    throw new SevenZipException("Interrupted extract!");
            }
        }

        @Override
        public void setOperationResult(ExtractOperationResult operationResultOk) {
            // Keeps the first failure, so later results are ignored once one is not OK, e.g. OK,
            // CRCERROR, OK leaves CRCERROR.
            if (result == null || result == ExtractOperationResult.OK)
                result = operationResultOk;
            // The entry is finished, so its output file is closed now.
            close();
            // Clearing after closing keeps the map from growing across entries and avoids closing
            // the same file twice.
            openFiles.clear();
        }

        @Override
        public ISequentialOutStream getStream(int index, ExtractAskMode mode) throws SevenZipException {
            if (mode == ExtractAskMode.EXTRACT) {
                // Folders get no stream. A directory is only created as the parent of a file
                // inside it, so empty folders in the archive are not recreated.
                if ((Boolean) archive.getProperty(index, PropID.IS_FOLDER))
                    return null;

                String name = archive.getStringProperty(index, PropID.PATH);
                // 猜测文件名编码
                if (!"UTF-8".equals(charset)) {
                    byte[] bytes = new byte[name.length()];
                    for (int i = 0; i < name.length(); ++i) {
                        bytes[i] = (byte) name.charAt(i);
                    }
                    // With no charset given, ICU's detector guesses one; the detector is created
                    // once and reused for later entries.
                    if (charset == null) {
                        if (charsetDetector == null)
                            charsetDetector = new CharsetDetector();
                        charsetDetector.setText(bytes);
                        CharsetMatch detection = charsetDetector.detect();
                        // A guess is taken only when its confidence is above 60 on ICU's 0 to 100
                        // scale. A UTF-8 guess leaves the name as the library gave it, and a weak
                        // guess leaves it unchanged and keeps detecting for later entries.
                        if (detection.getConfidence() > 60) {
                            charset = detection.getName();
                            if (!detection.getName().equalsIgnoreCase("UTF-8"))
                                name = new String(bytes, Charset.forName(detection.getName()));
                        }
                    } else
                        name = new String(bytes, Charset.forName(charset));
                }
                VfsPath node = item.resolve((name));
                try {
                    // Rejects names such as ../x that resolve outside the destination, comparing
                    // canonical paths; the exception ends the extraction.
                    if (!isWithin(item.toFile(), node.toFile()))
                        throw new SevenZipException("Entry is outside of the target directory: " + name);
                    VfsPath parentFile = node.parent;
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    node.create();
                    // The file stays open while the library writes through the returned stream,
                    // and is closed once the entry's result is reported, or in close().
                    final RandomAccessFile mOutRaf = new RandomAccessFile(node.toFile(), "rw");
                    // Truncated so an existing longer file keeps no leftover bytes past the new
                    // data.
                    mOutRaf.setLength(0);
                    openFiles.put(name, mOutRaf);
                    return new RandomAccessFileOutStream(mOutRaf);
                } catch (IOException e) {
                    throw new SevenZipException(e);
                }
            }
            // Other modes, such as testing or skipping, get no stream, so nothing is written.
            return null;
        }

        @Override
        public String cryptoGetTextPassword() {
            if (listener != null)
                return listener.getPassword();
            else
                return null;
        }

        /**
         * Adds a trailing separator to the base, so /data/out2/x does not count as inside
         * /data/out, and base itself does not count as inside. Canonical paths resolve .. and
         * symbolic links before the comparison.
         */
        private static boolean isWithin(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        }

        @Override
        public void close() {
            // Closes quietly, so a failed close neither hides the entry's result nor stops the
            // loop.
            for (RandomAccessFile file : openFiles.values())
                IoUtils.closeQuietly(file);
        }

        @Override
        public void prepareOperation(ExtractAskMode extractAskMode) {
        }
    }

    /**
     * Sends the single item's data to one stream that the caller owns and closes; this callback
     * never closes it.
     */
    static final class ExtractToStreamCallback implements IArchiveExtractCallback {
        private final ISequentialOutStream outStream;
        ExtractOperationResult result;
        private final ExtractListener listener;

        ExtractToStreamCallback(ISequentialOutStream outStream, ExtractListener callback) {
            this.outStream = outStream;
            this.listener = callback;
        }

        @Override
        public void setTotal(long total) {
            if (listener != null)
                listener.onTotal(total);
        }

        @Override
        public void setCompleted(long complete) throws SevenZipException {
            if (listener != null)
                if (!listener.onProgress(complete))
                    throw new SevenZipException("Interrupted extract!");
        }

        @Override
        public void setOperationResult(ExtractOperationResult operationResultOk) {
            // Keeps only the last result reported; with one item, that is the item's result.
            result = operationResultOk;
        }

        @Override
        public ISequentialOutStream getStream(int index, ExtractAskMode mode) {
            if (mode == ExtractAskMode.EXTRACT) {
                // The same stream is returned for any index asked for in EXTRACT mode.
                return outStream;
            }

            return null;
        }

        @Override
        public void prepareOperation(ExtractAskMode extractAskMode) {
        }
    }

    /**
     * Used while the archive is being opened, before extraction: it forwards the password request
     * and byte counts to the listener.
     */
    static final class ArchiveOpenCallback implements IArchiveOpenCallback, ICryptoGetTextPassword {
        private final ExtractListener listener;

        ArchiveOpenCallback(ExtractListener callback) {
            this.listener = callback;
        }

        /**
         * Reports bytes while opening, when the library knows them; file counts are ignored. A false
         * answer aborts the opening by throwing.
         */
        @Override
        public void setCompleted(Long files, Long bytes) throws SevenZipException {
            if (listener != null && bytes != null && !listener.onProgress(bytes))
                throw new SevenZipException("Interrupted open!");
        }

        @Override
        public void setTotal(Long files, Long bytes) {
            // A null byte count, when the library does not know it, sends no total.
            if (listener != null && bytes != null)
                listener.onTotal(bytes);
        }

        @Override
        public String cryptoGetTextPassword() {
            // With no listener no password is offered, so an encrypted archive cannot be opened.
            if (listener != null)
                return listener.getPassword();
            else
                return null;
        }
    }

    /**
     * Writes the data of one RAR entry to out; the password comes from passwordCallback. A failed
     * write answers false, which stops the extraction.
     */
    static final class RarEntryWriter implements UnrarCallback {
        private final OutputStream out;
        private final UnrarCallback passwordCallback;

        RarEntryWriter(OutputStream out, UnrarCallback passwordCallback) {
            this.out = out;
            this.passwordCallback = passwordCallback;
        }

        @Override
        public boolean processData(byte[] data, int offset, int length) {
            try {
                // Returning true tells the library to keep sending data for this entry.
                out.write(data, offset, length);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public String needPassword() {
            // Asks the same source used when listing the entries, so one listener answers every
            // password request.
            return passwordCallback.needPassword();
        }
    }

    /**
     * Opens volume files by name and caches each one, so a volume requested again reuses its open
     * file from the start. close releases them all.
     */
    static final class VolumeStreams implements Closeable, IArchiveOpenVolumeCallback {
        private Map<String, RandomAccessFile> openVolumes = new HashMap<>();

        private VolumeStreams() {

        }

        @Override
        public Object getProperty(PropID propID) {
            // No volume properties are offered; every request gets null.
            return null;
        }

        @Override
        public IInStream getStream(String filename) {
            try {
                RandomAccessFile mOpenVolumeFile = openVolumes.get(filename);
                if (mOpenVolumeFile != null) {
                    // Rewinds the cached volume so the new stream starts reading at byte 0.
                    mOpenVolumeFile.seek(0L);
                    return new RandomAccessFileInStream(mOpenVolumeFile);
                }
                // filename is used as a path exactly as the volumed stream gives it.
                mOpenVolumeFile = new RandomAccessFile(filename, "r");
                openVolumes.put(filename, mOpenVolumeFile);
                return new RandomAccessFileInStream(mOpenVolumeFile);
            } catch (FileNotFoundException fileNotFoundException) {
                // a missing volume yields no stream
            } catch (Exception e) {
                // Any failure other than a missing file is rethrown unchecked instead of answering
                // null.
                throw new RuntimeException(e);
            }
            return null;
        }

        @Override
        public void close() {
            // Called when extract's try block ends, after the archive that reads these volumes has
            // already been closed.
            for (RandomAccessFile file : openVolumes.values()) {
                IoUtils.closeQuietly(file);
            }
        }
    }
}
