/*
 * Routes every cache read, write and removal to one of three injected IDataStore backends and
 * returns that backend's result unchanged. The backend is picked per call: a "true" value for
 * cache.thirdpart in the cache-store configuration sends everything to the third-party store.
 * Otherwise a single flag chooses between the memory store and the database store. Overloads
 * without the flag behave as if it were true. The stores are wired through the setters and must be
 * assigned before any cache call, because the chosen field is used as it is.
 */
package com.hikvision.cms.cache.manager;

import com.hikvision.cms.cache.core.common.CacheConstants;
import com.ivms6.core.util.cm.ConfigManager;

/**
 * <p>
 * 缓存操作管理类
 * </p>
 */
public class DataManager {

    /**
     * Chosen when the third-party switch is off and the caller passes single=true or uses an
     * overload without the flag.
     */
    private IDataStore memoryStore;

    /**
     * Chosen only when the third-party switch is off and the caller passes single=false.
     */
    private IDataStore dbStore;

    /**
     * Receives every call while the switch reads "true", whatever single flag the caller passed.
     */
    private IDataStore thirdPartyStore;

    /**
     * Raw switch value read lazily; null means not read yet, so a lookup that returns null is
     * repeated on the next call.
     */
    private String config = null;

    /**
     * The match is exact and case-sensitive: "TRUE" or " true" count as off. Once a non-null value
     * is cached, later configuration changes are not seen by this instance.
     */
    public boolean isThirdStore() {
        if (config == null) {
            config = ConfigManager.getConfiguration("cache-store",
                    "cache.thirdpart");
        }
        if ("true".equals(config)) {
            return true;
        }
        return false;
    }

    /**
     * Decision order: the third-party switch wins first, then the flag. For example, with the
     * switch off, getStore(false) gives dbStore; with it on, it gives thirdPartyStore.
     */
    private IDataStore getStore(boolean single) {
        if (isThirdStore()) {
            return thirdPartyStore;
        }
        if (single) {
            return memoryStore;
        }
        return dbStore;
    }

    /**
     * Every overload down to getObject passes true, so it uses the memory store unless the switch
     * is on.
     */
    public boolean set(String key, String value) throws DataLoadException {
        return getStore(true).set(key, value);
    }

    public boolean set(String key, String value, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return getStore(true).set(key, value, type);
    }

    public boolean set(String key, String value, long exp) throws DataLoadException {
        return getStore(true).set(key, value, exp);
    }

    public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return getStore(true).set(key, value, exp, type);
    }

    public String get(String key) throws DataLoadException {
        return getStore(true).get(key);
    }

    public String get(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return getStore(true).get(key, type);
    }

    public boolean remove(String key) throws DataLoadException {
        return getStore(true).remove(key);
    }

    public boolean remove(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return getStore(true).remove(key, type);
    }

    public boolean setObject(String key, Object value) throws DataLoadException {
        return getStore(true).setObject(key, value);
    }

    public boolean setObject(String key, Object value, long exp) throws DataLoadException {
        return getStore(true).setObject(key, value, exp);
    }

    public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return getStore(true).setObject(key, value, type);
    }

    public boolean setObject(String key, Object value, long exp, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return getStore(true).setObject(key, value, exp, type);
    }

    /**
     * Forwards to an interface method marked deprecated; the same holds for the typed overload
     * below.
     */
    public Object getObject(String key) throws DataLoadException {
        return getStore(true).getObject(key);
    }

    public Object getObject(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return getStore(true).getObject(key, type);
    }


    /**
     * The flagged overloads mirror the ones above. For example, get("k", false) reads from dbStore
     * when the switch is off and from thirdPartyStore when it is on.
     */
    public boolean set(String key, String value, boolean single) throws DataLoadException {
        return getStore(single).set(key, value);
    }

    public boolean set(String key, String value, CacheConstants.DATA_TYPE type, boolean single) throws DataLoadException {
        return getStore(single).set(key, value, type);
    }

    public boolean set(String key, String value, long exp, boolean single) throws DataLoadException {
        return getStore(single).set(key, value, exp);
    }

    public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type, boolean single) throws DataLoadException {
        return getStore(single).set(key, value, exp, type);
    }

    public String get(String key, boolean single) throws DataLoadException {
        return getStore(single).get(key);
    }

    public String get(String key, CacheConstants.DATA_TYPE type, boolean single) throws DataLoadException {
        return getStore(single).get(key, type);
    }

    public boolean remove(String key, boolean single) throws DataLoadException {
        return getStore(single).remove(key);
    }

    public boolean remove(String key, CacheConstants.DATA_TYPE type, boolean single) throws DataLoadException {
        return getStore(single).remove(key, type);
    }

    public boolean setObject(String key, Object value, boolean single) throws DataLoadException {
        return getStore(single).setObject(key, value);
    }

    public boolean setObject(String key, Object value, long exp, boolean single) throws DataLoadException {
        return getStore(single).setObject(key, value, exp);
    }

    public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type, boolean single) throws DataLoadException {
        return getStore(single).setObject(key, value, type);
    }

    public boolean setObject(String key, Object value, long exp, CacheConstants.DATA_TYPE type, boolean single) throws DataLoadException {
        return getStore(single).setObject(key, value, exp, type);
    }

    public Object getObject(String key, boolean single) throws DataLoadException {
        return getStore(single).getObject(key);
    }

    public Object getObject(String key, CacheConstants.DATA_TYPE type, boolean single) throws DataLoadException {
        return getStore(single).getObject(key, type);
    }

    /**
     * These accessors exist for wiring. getStore returns these fields without a check, so an
     * unassigned store surfaces only when a call is routed to it.
     */
    public IDataStore getMemoryStore() {
        return memoryStore;
    }

    public void setMemoryStore(IDataStore memoryStore) {
        this.memoryStore = memoryStore;
    }

    public IDataStore getDbStore() {
        return dbStore;
    }

    public void setDbStore(IDataStore dbStore) {
        this.dbStore = dbStore;
    }

    public IDataStore getThirdPartyStore() {
        return thirdPartyStore;
    }

    public void setThirdPartyStore(IDataStore thirdPartyStore) {
        this.thirdPartyStore = thirdPartyStore;
    }


}
