/*
 * Keeps one process-wide holder for a FilePagesRepository, created by double-checked locking; only
 * the repository passed on the first getInstance call is stored.
 */
package mao.filebrowser.db;

import mao.filebrowser.db.dao.FilePagesRepository;

public class FilePagesStore {
    private static volatile FilePagesStore instance;
    public final FilePagesRepository dao;

    private FilePagesStore(FilePagesRepository dao) {
        this.dao = dao;
    }

    public static FilePagesStore getInstance(FilePagesRepository dao) {
        if (instance == null) {
            synchronized (FilePagesStore.class) {
                if (instance == null) {
                    instance = new FilePagesStore(dao);
                }
            }
        }
        return instance;
    }
}
