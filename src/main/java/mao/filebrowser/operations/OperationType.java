package mao.filebrowser.operations;

/**
 * The kinds of operation, as {@link Operation#getType()} returns them.
 */
public final class OperationType {
    /** Copies files (CopyJob). */
    public static final int COPY = 0;
    /** Moves files (MoveOperation). */
    public static final int MOVE = 1;
    /** Deletes files (DeleteOperation). */
    public static final int DELETE = 2;
    /** Creates an archive (ArchiveJob). */
    public static final int CREATE = 3;
    /** Extracts an archive (ArchiveExtractOperation). */
    public static final int EXTRACT = 4;
    /** Mounts an archive or a remote location (OpenUriOperation). */
    public static final int OPEN_URI = 5;
    /** Unmounts mounted locations (UnmountOperation). */
    public static final int UNMOUNT = 6;
    /** Collects the properties of files (PropertiesJob). */
    public static final int PROPERTIES = 7;
    /** Rewrites files in another charset (ConvertJob). */
    public static final int CONVERT = 8;
    /** Searches a folder tree (ListDirOperation). */
    public static final int SEARCH = 9;

    private OperationType() {
    }
}
