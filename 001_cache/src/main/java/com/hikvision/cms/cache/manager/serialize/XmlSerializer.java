package com.hikvision.cms.cache.manager.serialize;

import org.apache.commons.lang.StringUtils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

/**
 * 基于XStream的对象xml序列化，错误以XStreamException抛出
 */
public class XmlSerializer {

    private final XStream xstream = new XStream();

    public XmlSerializer() {
        xstream.addPermission(AnyTypePermission.ANY);
    }

    public String serialize(Object value) {
        return xstream.toXML(value);
    }

    public Object unSerialize(String xml) {
        if (StringUtils.isBlank(xml)) {
            return null;
        }
        return xstream.fromXML(xml);
    }
}
