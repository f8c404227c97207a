/*
 * Builds an association repository from the database's DAO and the executors and returns the
 * FilePageRepository singleton around it; after the first call, the singleton keeps its original
 * repository.
 */
package mao.filebrowser.db;

import mao.fileutils.AppExecutors;
import mao.filebrowser.db.dao.AssociationRepository;

public final class RepositoryFactory {
    public static FilePageRepository create(AppDatabase appDatabase, AppExecutors executors) {
        AssociationRepository entityRepository = new AssociationRepository(
                appDatabase.associationDao(),
                executors);
        return FilePageRepository.getInstance(entityRepository);
    }
}
