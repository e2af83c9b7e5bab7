/*
 * Converts objects to and from XML strings using one JAXBContext built for a root class at
 * construction. JAXB checked exceptions are rethrown unchecked: IllegalArgumentException when the
 * class cannot be bound, and IllegalStateException on marshal or unmarshal errors.
 */
package com.hikvision.cms.cache.core.tools;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * 基于JAXB的对象与xml互转
 */
public class JaxbBinder {

    /**
     * Built once and shared by every call, since a JAXBContext is thread-safe and costly to
     * create.
     */
    private final JAXBContext jaxbContext;

    public JaxbBinder(Class<?> clazz) {
        try {
            this.jaxbContext = JAXBContext.newInstance(clazz);
        } catch (JAXBException e) {
            throw new IllegalArgumentException("can not bind class " + clazz, e);
        }
    }

    public String toXml(Object root) {
        try {
            StringWriter writer = new StringWriter();
            // A new Marshaller is created for each call because Marshaller instances are not
            // thread-safe.
            Marshaller marshaller = jaxbContext.createMarshaller();
            // Sets the encoding named in the XML declaration; the result is still a Java String.
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            marshaller.marshal(root, writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new IllegalStateException("marshal error", e);
        }
    }

    public Object fromXml(String xml) {
        try {
            // Returns the unmarshalled root as Object, so callers cast it to the bound class.
            return jaxbContext.createUnmarshaller().unmarshal(new StringReader(xml));
        } catch (JAXBException e) {
            throw new IllegalStateException("unmarshal error", e);
        }
    }
}
