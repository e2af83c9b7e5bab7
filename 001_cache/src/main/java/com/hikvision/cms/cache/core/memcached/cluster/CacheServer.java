/*
 * Holds one parsed server entry: its data type, a major address and an optional backup address,
 * both kept as host:port text.
 */
package com.hikvision.cms.cache.core.memcached.cluster;

import com.hikvision.cms.cache.core.common.CacheConstants;

public class CacheServer {
    
    /**
     * Stays OTHER until the parser sets the type.
     */
    private CacheConstants.DATA_TYPE dataType = CacheConstants.DATA_TYPE.OTHER;
    
    private String major = null;
    
    private String backup = null;
    
    public CacheConstants.DATA_TYPE getDataType() {
        return dataType;
    }
    
    public void setDataType(CacheConstants.DATA_TYPE dataType) {
        this.dataType = dataType;
    }
    
    public String getMajor() {
        return major;
    }
    
    public void setMajor(String major) {
        this.major = major;
    }
    
    public String getBackup() {
        return backup;
    }
    
    public void setBackup(String backup) {
        this.backup = backup;
    }
}
