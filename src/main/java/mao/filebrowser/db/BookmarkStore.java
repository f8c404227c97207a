/*
 * Holds one process-wide BookmarkStore around a BookmarkRepository and forwards bookmark inserts
 * to it; only the repository from the first getInstance call is kept.
 */
package mao.filebrowser.db;

import androidx.lifecycle.LiveData;

import mao.filebrowser.db.dao.BookmarkRepository;
import mao.filebrowser.db.entity.Bookmark;

public class BookmarkStore {
    private static volatile BookmarkStore instance;
    public final BookmarkRepository dao;

    private BookmarkStore(BookmarkRepository dao) {
        this.dao = dao;
    }

    public static BookmarkStore getInstance(BookmarkRepository dao) {
        if (instance == null) {
            synchronized (BookmarkStore.class) {
                if (instance == null) {
                    instance = new BookmarkStore(dao);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the LiveData from the repository's insert unchanged.
     */
    public final LiveData<Boolean> observeDefault(Bookmark bookmark) {
        return dao.insert(bookmark);
    }
}
