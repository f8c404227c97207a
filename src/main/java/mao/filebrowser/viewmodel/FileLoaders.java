package mao.filebrowser.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Executor;

import org.tallafen.node.VfsPath;

public final class FileLoaders {

    /**
     * Outcome of a background call: state 0 is success, 1 is not found, 2 is error.
     */
    public static final class LoadResult {
        /** Value of the operation, will be null after error or no result. */
        public Object value;
        /** Error of the operation, is only not null after a throw. */
        public final Exception error;
        private final int state;

        /**
         * Called with 0 or 1 here; 2 comes only from the error constructor, and any other value
         * makes all three checks false.
         */
        LoadResult(int result) {
            this.state = result;
            this.error = null;
        }

        LoadResult(Exception error) {
            this.state = 2;
            this.error = error;
        }

        public final boolean isSuccess() {
            return state == 0;
        }

        public final boolean isNotFound() {
            return state == 1;
        }

        public final boolean isError() {
            return state == 2;
        }
    }

    /** Creates the named entry within the parent directory in the background, unless it already exists. */
    public static LiveData<LoadResult> createEntryAsync(boolean isDirectory, Executor executor, VfsPath parent, String name) {
        MutableLiveData<LoadResult> result = new MutableLiveData<>();
        // The task posts exactly one result; postValue hands it to the main thread, so observers
        // get it after this method has returned.
        executor.execute(() -> createEntryTask(parent, name, result, isDirectory));
        return result;
    }

    /** Creates the named entry within the parent directory, unless it already exists. */
    private static void createEntryTask(VfsPath parent, String name, MutableLiveData<LoadResult> result, boolean isDirectory) {
        try {
            VfsPath file = parent.resolve(name);
            // An existing entry yields state 1 without being touched.
            if (file.exists()) {
                result.postValue(new LoadResult(1));
                return;
            }
            if (isDirectory) {
                file.mkdirs();
            } else {
                file.create();
            }
            LoadResult loadResult = new LoadResult(0);
            loadResult.value = file;
            result.postValue(loadResult);
        } catch (Exception e) {
            result.postValue(new LoadResult(e));
        }
    }

    /** Renames the file to given name within its parent directory in the background. */
    public static LiveData<LoadResult> lookupAsync(Executor executor, VfsPath oldFile, String name) {
        MutableLiveData<LoadResult> result = new MutableLiveData<>();
        executor.execute(() -> lookupEntry(oldFile, name, result));
        return result;
    }

    /** Renames the file to given name within its parent directory. */
    private static void lookupEntry(VfsPath oldFile, String newName, MutableLiveData<LoadResult> result) {
        try {
            VfsPath newFile = oldFile.parent.resolve(newName);
            // A false return from renameTo gives state 1, not an error; only a thrown exception
            // gives state 2.
            if (oldFile.renameTo(newFile)) {
                LoadResult loadResult = new LoadResult(0);
                loadResult.value = newFile;
                result.postValue(loadResult);
                return;

            }
            result.postValue(new LoadResult(1));
        } catch (Exception e) {
            result.postValue(new LoadResult(e));
        }
    }
}
