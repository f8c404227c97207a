package org.tallafen.node;

import android.os.Parcel;
import android.os.Parcelable;

import bridetro.system.StructStat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.tallafen.node.Cancellation.CopyStrategy;
import org.tallafen.node.backend.FileBackend;
import org.tallafen.node.backend.FileStorage;
import org.a.a.mount.PathSegments;

/**
 * Holds information about a file path in contexts of local or remote file system. Holds
 * no handles to any I/O resource.
 *
 * This class is similar to Path in Java NIO.
 */
public final class VfsPath implements Parcelable, Serializable {
    /**
     * Path component. Not null, not ".", not "..".
     */
    public final String name;
    /**
     * Parent entry. Null if this object represents a root path component.
     */
    public final VfsPath parent;
    /**
     * Hash code: (parent == null ? 1 : parent.hashCode()) * 31 + name.hashCode().
     */
    private final int hash;
    /**
     * Cached absolute path to this entry.
     */
    private transient String cachedPath;

    /** {@code name} shall not be null. */
    VfsPath(String name, VfsPath parent) {
        this.name = name;
        this.parent = parent;
        // Root example: a root "a" hashes to 1 * 31 + 97 = 128, and its child "b" to 128 * 31 + 98
        // = 4066. The Parcel constructor repeats this formula, so the two must stay in sync.
        hash = (parent == null ? 1 : parent.hashCode()) * 31 + name.hashCode();
    }

    /**
     * Returns the name of this file.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the absolute path to this file.
     *
     * Returned string shall not be null.
     */
    public String getPath() {
        return buildPath();
    }

    /**
     * Returns the relative path from {@code target} to this handle.
     * Target shall be an ancestor of {@code this}.
     *
     * Returned string shall not be null.
     */
    public String relativePath(VfsPath target) {
        // For target /a and this /a/b/c, the result is "b/c". If target equals this, the result is
        // the empty string.
        StringBuilder result = new StringBuilder(160);
        appendRelativePath(target, result);

        return result.toString();
    }

    /**
     * Appends relative path from {@code target} to this.
     */
    private void appendRelativePath(VfsPath target, StringBuilder result) {
        // Reaching a root without meeting target means target is not an ancestor. This check runs
        // before the equality test, so calling it on a root always throws.
        if (parent == null) {
            throw ErrorFactory.notAncestor(target);
        } else if (pathEquals(target)) {
            return;
        } else if (!parent.pathEquals(target)) {
            parent.appendRelativePath(target, result);
            result.append('/');
        }

        result.append(name);
    }

    /**
     * Returns true if specified path {@code descendant} equals this path
     * or any of its ancestors.
     *
     * False in other cases.
     */
    public boolean hasAncestor(VfsPath descendant) {
        VfsPath path = this;
        while (path != null) {
            // Comparison is structural, not by identity, so a separately resolved equal path also
            // matches.
            if (path.pathEquals(descendant)) {
                return true;
            }

            path = path.parent;
        }

        return false;
    }

    /**
     * Build a displayable versions of an absolute path.
     *
     * Returned string shall not be null.
     */
    public String buildPath() {
        // The cache is transient, so it is rebuilt lazily after deserialization or unparcelling.
        if (cachedPath == null || cachedPath.isEmpty()) {
            boolean addSeparator;
            VfsPath[] entries = collectAncestors(0);

            StringBuilder b = new StringBuilder(50 + entries.length * 30);
            // Entries run from this entry up to the root, so the loop goes backwards to print from
            // the root down.
            for (int i = entries.length - 1; i >= 0; i--) {
                VfsPath entry = entries[i];
                if (entry.parent == null) { // not sep
                    addSeparator = false;
                } else {
                    // Neither the root nor its direct children get a separator, so the root name
                    // supplies the leading one. With a root named "/", /a/b is built from "/", "a"
                    // and "/b".
                    addSeparator = entry.parent.parent != null;
                }

                if (addSeparator) {
                    b.append('/');
                }

                b.append(entry.name);
            }

            cachedPath = b.toString();
        }

        return cachedPath;
    }

    /**
     * Returns the time that the file represented by this
     * {@code VfsPath} was last modified, as reported by its backend.
     */
    public long getLastModified() {
        // The backend handle is looked up again on every call and never stored, so this object
        // holds no I/O resource.
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.getLastModified(handle.root, this);
    }

    /**
     * Returns the length of the file represented by this {@code VfsPath},
     * as reported by its backend.
     */
    public long getLength() {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.getSize(handle.root, this);
    }

    /**
     * Returns a boolean indicating whether the file or directory represented by this
     * {@code VfsPath} object exists.
     */
    public boolean exists() {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.exists(handle.root, this);
    }

    /**
     * Returns a boolean indicating whether the file represented by this
     * {@code VfsPath} object is a regular file.
     */
    public boolean isFile() {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.isFile(handle.root, this);
    }

    /**
     * Returns a boolean indicating whether the file represented by this
     * {@code VfsPath} object is a directory.
     */
    public boolean isDirectory() {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.isDirectory(handle.root, this);
    }

    /**
     * Creates a new {@code InputStream} to
     * read from the file represented by this
     * {@code VfsPath} object.
     */
    public InputStream openInputStream() throws IOException {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.openInput(handle.root, this);
    }

    /**
     * Creates a new {@code OutputStream} to
     * write to the file represented by this {@code VfsPath}.
     */
    public OutputStream openOutputStream() throws IOException {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.openOutput(handle.root, this);
    }

    /**
     * Creates this entry through its backend.
     *
     * @return whether the backend reported success.
     */
    public boolean create() throws IOException {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.createFile(handle.root, this);
    }

    /**
     * Get a file handle for this file.
     */
    public File toFile() throws IOException {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.getFile(handle.root, this);
    }

    /**
     * Accesses parent path without validation.
     *
     * @return Parent entry or null if this entry is a root path.
     */
    public VfsPath getParent() {
        return parent;
    }

    /**
     * Builds an array of ancestors beginning with this path and
     * ending with a root element.
     *
     * @param level index of this entry in the array;
     * @return array of ancestors.
     */
    private VfsPath[] collectAncestors(int level) {
        VfsPath[] result;
        if (parent == null) {
            // The array is sized only at the root, once the depth is known. For /a/b: this is at
            // index 0, a at 1, the root at 2, so the length is 3.
            result = new VfsPath[level + 1];
        } else {
            result = parent.collectAncestors(level + 1);
        }

        result[level] = this;
        return result;
    }

    /**
     * Returns a list of children.
     * If this path is not a directory, an empty list is returned.
     *
     * @return {@code List<VfsPath>} Not null.
     */
    public List<VfsPath> list() {
        if (!isDirectory()) {
            return Collections.emptyList();
        }

        CopyStrategy handle = Cancellation.handleOf(this);
        // Names from this set are merged after the backend's names.
        Set<String> values = Cancellation.extraNames(this);
        List<String> current = handle.backend.list(handle.root, this);
        List<VfsPath> entries = new ArrayList<>(current.size() + values.size());

        for (String entry : current) {
            entries.add(new VfsPath(entry, this));
            // A name reported both by the backend and by the extra set appears only once.
            values.remove(entry);
        }

        for (String entry : values) {
            entries.add(new VfsPath(entry, this));
        }

        return entries;
    }

    /**
     * Resolve a relative path that represents a new child entry of this path.
     *
     * <p>Won't check whether a returned entry is a directory or not.
     *
     * @return {@code VfsPath} Not null, not cached.
     */
    public VfsPath resolve(String relative) {
        if (relative == null) {
            throw ErrorFactory.nullArgument("path");
        }

        VfsPath result = this;
        for (final String name : PathSegments.split(relative)) {
            // ".." pops segments added earlier in the same string too, so "a/../b" yields the
            // child b.
            if (PathSegments.isParentDir(name)) {
                if (result.parent == null) {
                    // ".." at a root is ignored, so resolving never climbs above the root. For
                    // example, root.resolve("../x") gives root/x.
                    continue;
                }

                result = result.parent;
            } else if (!PathSegments.isCurrentDir(name)) {
                // Each call creates new objects. Equality with other instances relies on
                // pathEquals, not identity.
                result = new VfsPath(name, result);
            }
        }

        return result;
    }

    /**
     * Returns the quoted absolute path to this entry.
     */
    @Override
    public String toString() {
        return '\"' + getPath() + '\"';
    }

    /**
     * Checks whether this handle points to the same path as another object.
     *
     * @param other Object to compare this one with.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof VfsPath && pathEquals((VfsPath) other);
    }

    public boolean pathEquals(VfsPath other) {
        if (other == this) {
            return true;
        } else if (other == null) {
            return false;
        } else if (hash != other.hash || !name.equals(other.name)) {
            return false;
        }

        VfsPath thisParent = this.parent;
        VfsPath otherParent = other.parent;

        return !(otherParent != null && (thisParent == null ||
                !thisParent.pathEquals(otherParent)));
    }

    /**
     * Returns a hash value of this path.
     */
    @Override
    public int hashCode() {
        return hash;
    }

    /**
     * Tells the backend that this entry was changed from outside it, as by a write through
     * {@link #openOutputStream()}.
     */
    public boolean refresh() {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.isCached(handle.root, this);
    }

    /**
     * Returns file status of this entry.
     */
    public StructStat getStat() {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.getStat(handle.root, this);
    }

    /**
     * Deletes this entry.
     *
     * @return whether the backend reported success.
     */
    public boolean delete() throws IOException {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.delete(handle.root, this);
    }

    /**
     * Moves this entry to {@code dest}.
     *
     * @param dest new destination location.
     * @return {@code false} if move process has failed.
     */
    public boolean renameTo(VfsPath dest) throws IOException {
        CopyStrategy from = Cancellation.handleOf(this);
        // dest is passed to the source's backend and root, and its own handle is not looked up.
        return from.backend.moveTo(from.root, this, dest);
    }

    /**
     * Creates this directory with the missing ones above it.
     *
     * @return whether the backend reported success.
     */
    public boolean mkdirs() {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.createDirectory(handle.root, this);
    }

    /**
     * Returns the link target of this file.
     */
    public String getTarget() {
        CopyStrategy handle = Cancellation.handleOf(this);
        return handle.backend.readLink(handle.root, this);
    }

    /**
     * Returns a file system manager of this file.
     */
    public FileBackend getFileSystem() {
        return Cancellation.handleOf(this).backend;
    }

    /**
     * Returns the backend handle resolved for this path.
     */
    public CopyStrategy getHandle() {
        return Cancellation.handleOf(this);
    }

    /**
     * Returns the file key reported by the backend.
     */
    public Object getFileKey() {
        CopyStrategy from = Cancellation.handleOf(this);
        return from.backend.getExtra();
    }

    /**
     * Reports whether this file can be accessed remotely.
     */
    public boolean isRemote() {
        CopyStrategy from = Cancellation.handleOf(this);
        return from.backend.isRemote();
    }

    /**
     * Reports whether this entry's backend is read-only.
     */
    public boolean isReadOnly() {
        CopyStrategy from = Cancellation.handleOf(this);
        return from.backend.isReadOnly();
    }

    /**
     * Reports whether the kind of this entry's backend is a container.
     */
    public boolean isDirectoryLike() {
        CopyStrategy from = Cancellation.handleOf(this);
        return FileKind.isContainer(from.backend.getKind());
    }

    /**
     * Returns true if this entry is served by {@link FileStorage#instance}.
     */
    public boolean isLocal() {
        // This is a reference comparison with the single local backend instance.
        return Cancellation.handleOf(this).backend == FileStorage.instance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The parent is written as a nested parcelable, so the whole ancestor chain is parcelled.
        // Deep paths nest as deeply.
        dest.writeParcelable(this.parent, flags);
    }

    protected VfsPath(Parcel in) {
        this.name = in.readString();
        this.parent = in.readParcelable(VfsPath.class.getClassLoader());
        // The hash is not parcelled, so it is recomputed here with the same formula as the main
        // constructor.
        hash = (parent == null ? 1 : parent.hashCode()) * 31 + name.hashCode();
    }

    public static final Creator<VfsPath> CREATOR = new Creator<VfsPath>() {
        @Override
        public VfsPath createFromParcel(Parcel in) {
            return new VfsPath(in);
        }

        @Override
        public VfsPath[] newArray(int size) {
            return new VfsPath[size];
        }
    };
}
