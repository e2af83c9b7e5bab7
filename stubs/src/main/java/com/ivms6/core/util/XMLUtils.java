package com.ivms6.core.util;

import java.io.File;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the iVMS-6 core library's XMLUtils (not served by any registry):
 * reads a dom4j document with SAXReader.
 */
public class XMLUtils {

    public static Document getXmlDocment(File file) {
        try {
            return new SAXReader().read(file);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("can not read xml " + file, e);
        }
    }

    public static Document getXmlDocment(InputStream in) {
        try {
            return new SAXReader().read(in);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("can not read xml stream", e);
        }
    }
}
