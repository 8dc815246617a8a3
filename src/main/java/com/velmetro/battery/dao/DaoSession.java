/*
 * Gives each session its own CustomModeDao. The session builds the DAO on its own copy of the
 * master's config and registers it under CustomMode, so that generic entity calls on the session
 * can find it.
 */
package com.velmetro.battery.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session, each with its own copy of the DaoMaster's config and its own
 * identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig customModeDaoConfig;

    private final CustomModeDao customModeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the master's shared config, which every
        // later session also copies.
        customModeDaoConfig = daoConfigMap.get(CustomModeDao.class).clone();
        customModeDaoConfig.initIdentityScope(type);

        customModeDao = new CustomModeDao(customModeDaoConfig, this);

        registerDao(CustomMode.class, customModeDao);
    }

    public CustomModeDao getCustomModeDao() {
        return customModeDao;
    }

}
