/*
 * Single mutable value slot with a plain getter and setter; it does no locking or copying itself.
 */
package com.hikvision.cms.cache.core.cacheclient.cas.process;

/**
 * cas操作中的当前值，处理器可替换它
 */
public class CasEntry {

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
