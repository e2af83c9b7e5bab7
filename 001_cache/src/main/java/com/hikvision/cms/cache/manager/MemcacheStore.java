/*
 * Adapts the IDataStore contract onto static CacheUtil calls. String reads and writes pass
 * straight through, while objects are turned into XML text by an XmlSerializer before storing and
 * turned back after reading. Every method catches CacheConnectException, and on object paths
 * XStreamException, logs the key and value, then rethrows as DataLoadException, so callers handle
 * one checked type. Overloads without an expiry pass 0L, and object overloads without a type pass
 * DATA_TYPE.TEMP, all funnelling into the four-argument setObject or the typed getObject.
 */
package com.hikvision.cms.cache.manager;

import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.tools.CacheUtil;
import com.hikvision.cms.cache.manager.serialize.XmlSerializer;
import com.ivms6.core.util.StringUtils;
import com.thoughtworks.xstream.XStreamException;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * memcache存储数据
 * </p>
 */
public class MemcacheStore implements IDataStore {
	
	private  Logger log = LoggerFactory.getLogger(MemcacheStore.class);

	
    /**
     * One serializer per store, used by both setObject and getObject so stored XML is read back in
     * the same format.
     */
    private XmlSerializer serializer = new XmlSerializer();
    
    @Override
	public String get(String key) throws DataLoadException {
		try {
			// The cast is unchecked here: a non-string value under this key would raise
			// ClassCastException, which is not caught.
			return (String) CacheUtil.get(key);
		} catch (CacheConnectException e) {
			recordSystemLog(key, "", e, "get");
			throw new DataLoadException(e);
		}
	}
    
    /**
     * Logs the key and value at info level just before each failure is rethrown.
     */
    private  void recordSystemLog(String key, String value, Throwable ce, String action) {
        log.info("write system log for cache error.key:" + key + ",value:" + value);
    }

	@Override
	public boolean set(String key, String value) throws DataLoadException {
		
		// Delegates with expiry 0L; what zero means is decided by CacheUtil.set.
		return this.set(key, value, 0L);
	}

	@Override
	public boolean set(String key, String value, long exp)
			throws DataLoadException {
		try {
			CacheUtil.set(key, value, exp);
			// Returns true whenever CacheUtil.set completes; failure is signalled only by the
			// exception, never by false.
			return true;
		} catch (CacheConnectException e) {
			recordSystemLog(key, value, e, "set");
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean remove(String key) throws DataLoadException {
		try {
			CacheUtil.delete(key);
			return true;
		} catch (CacheConnectException e) {
			recordSystemLog(key, "", e, "remove");
			throw new DataLoadException(e);
		}
	}
	
    @Override
    public String get(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
        try {

            return (String) CacheUtil.get(key,type);
        } catch (CacheConnectException e) {
            recordSystemLog(key, "", e, "get");
            throw new DataLoadException(e);
        }
    }

    @Override
    public boolean remove(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
        try {
        	CacheUtil.delete(key,type);
            return true;
        } catch (CacheConnectException e) {
            recordSystemLog(key, "", e, "remove");
            throw new DataLoadException(e);
        }
    }

    @Override
    public boolean set(String key, String value, CacheConstants.DATA_TYPE type) throws DataLoadException {
        try {
            // The cast to Object selects the CacheUtil.set overload whose value parameter is
            // Object.
            CacheUtil.set(key, (Object) value,type);
            return true;
        } catch (CacheConnectException e) {
            recordSystemLog(key, value, e, "set");
            throw new DataLoadException(e);
        }
    }

    @Override
    public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type) throws DataLoadException {
        try {
            CacheUtil.set(key, value, exp,type);
            return true;
        } catch (CacheConnectException e) {
            recordSystemLog(key, value, e, "set");
            throw new DataLoadException(e);
        }
    }

	@Override
	public Object getObject(String key) throws DataLoadException {
		// Untyped object reads default to TEMP, the same type the untyped setObject overloads
		// write to, so such values round-trip.
		return this.getObject(key, CacheConstants.DATA_TYPE.TEMP);
	}

	@Override
	public boolean setObject(String key, Object value) throws DataLoadException {
		 return this.setObject(key, value, 0L,CacheConstants.DATA_TYPE.TEMP);
	}

    @Override
    public boolean setObject(String key, Object value, long exp) throws DataLoadException {
		 return this.setObject(key, value, exp,CacheConstants.DATA_TYPE.TEMP);
    }

    @Override
    public boolean setObject(String key, Object value, long exp, CacheConstants.DATA_TYPE type) throws DataLoadException {
    	// Starts as an empty string so the catch blocks can log it even when serialization fails
    	// before assignment.
    	String xml="";
        try {
            xml = serializer.serialize(value);
            // An empty serialization stores nothing and returns false, the only false result in
            // this class.
            if (StringUtils.isEmpty(xml)) {
                return false;
            }
            try {
                // The limit applies to UTF-8 bytes, not characters: 1,000 characters that each
                // need three bytes count as 3,000 against XML_MAX_LENGTH.
                if (xml.getBytes("utf-8").length > IDataStore.XML_MAX_LENGTH) {
                    DataLoadException e = new DataLoadException("object is too big to save.");
                    recordSystemLog(key, xml, e, "setObject");
                    // Thrown straight out of the method, since the outer catches only handle cache
                    // and XStream errors.
                    throw e;
                }
            } catch (UnsupportedEncodingException e) {
                recordSystemLog(key, xml, e, "setObject");
                throw new DataLoadException("object is illegal.", e);
            }
            CacheUtil.set(key, xml, exp, type);
            return true;
        } catch (CacheConnectException e) {
            recordSystemLog(key, xml, e, "setObject");
            throw new DataLoadException(e);
        } catch (XStreamException e) {
            recordSystemLog(key, xml, e, "setObject");
            throw new DataLoadException("serialized value error.", e);
        }
    }
    
    @Override
    public Object getObject(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
        try {
            String xml = (String) CacheUtil.get(key,type);
            // Whatever CacheUtil returned goes straight to unSerialize, with no null or empty
            // check here.
            return serializer.unSerialize(xml);
        } catch (CacheConnectException e) {
            recordSystemLog(key, "", e, "getObject");
            throw new DataLoadException(e);
        } catch (XStreamException e) {
            recordSystemLog(key, "", e, "setObject");
            throw new DataLoadException("deserialized value error.", e);
        }
    }

    @Override
    public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type) throws DataLoadException {
        // Typed object writes without an expiry pass 0L, like the untyped set(key, value).
        return this.setObject(key, value, 0L, type);

    }

}
