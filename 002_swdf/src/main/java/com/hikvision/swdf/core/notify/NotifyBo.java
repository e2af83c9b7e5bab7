/*
 * Plain data holder for one notification: DefaultNotifyPersistence writes it as a notify_data row
 * and maps each row back into one.
 */
package com.hikvision.swdf.core.notify;

import java.util.Date;

/**
 * 消息内容，每个监听者持久化一份
 */
public class NotifyBo {

    /**
     * Not set by persist; filled when a row is read back, and used to delete that row.
     */
    private Long id;

    private String event;

    /**
     * Stored in the notify_key column, and the keyed queries filter on it.
     */
    private String key;

    /**
     * Stored in the notify_value column.
     */
    private String value;

    /**
     * Names the listener that owns this copy; every query filters on it.
     */
    private String listener;

    /**
     * If this is null when the message is persisted, the current time is stored instead.
     */
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getListener() {
        return listener;
    }

    public void setListener(String listener) {
        this.listener = listener;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
