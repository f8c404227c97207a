/*
 * Keeps one process-wide holder for an AssociationRepository, exposed as dao, through which
 * FileOpener looks up associations; later getInstance arguments are ignored.
 */
package mao.filebrowser.db;

import mao.filebrowser.db.dao.AssociationRepository;

public class FilePageRepository {
    private static volatile FilePageRepository instance;
    public final AssociationRepository dao;

    private FilePageRepository(AssociationRepository dao) {
        this.dao = dao;
    }

    public static FilePageRepository getInstance(AssociationRepository dao) {
        if (instance == null) {
            synchronized (FilePageRepository.class) {
                if (instance == null) {
                    instance = new FilePageRepository(dao);
                }
            }
        }
        return instance;
    }
}
