/*
 * Holds the parts of one listener registration: the protocol scheme, the address part, the
 * listener id, the subscribed events and any other named parameters. It only stores values and
 * does no parsing of its own.
 */
package com.hikvision.swdf.core.notify.protocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 监听者注册协议，如 local://类名?id=xx&amp;event=e1,e2 或 http://ip:port/path?id=xx&amp;event=e1
 */
public class ListenerProtocol {

    private String protocol;

    private String url;

    private String id;

    /**
     * Null until setEvents is called; toString then prints it as null.
     */
    private List<String> events;

    /**
     * Starts empty and is never null; addParam with an existing key replaces its value.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getEvents() {
        return events;
    }

    public void setEvents(List<String> events) {
        this.events = events;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return protocol + "://" + url + " id=" + id + " events=" + events + " params=" + params;
    }
}
