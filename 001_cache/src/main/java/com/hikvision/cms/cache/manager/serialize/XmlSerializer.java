/*
 * Turns objects into XStream XML and back through one XStream instance per serializer, whose
 * allowed types the constructor widens before any read; blank input reads back as null rather than
 * failing.
 */
package com.hikvision.cms.cache.manager.serialize;

import org.apache.commons.lang.StringUtils;

import com.thoughtworks.xstream.XStream;

/**
 * 基于XStream的对象xml序列化，错误以XStreamException抛出；
 * 还原时只接受XStream默认许可的类型（基本类型、字符串、集合、日期等）与 com.hikvision 包下的类
 */
public class XmlSerializer {

    private final XStream xstream = new XStream();

    public XmlSerializer() {
        xstream.allowTypesByWildcard(new String[] {"com.hikvision.**"});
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
