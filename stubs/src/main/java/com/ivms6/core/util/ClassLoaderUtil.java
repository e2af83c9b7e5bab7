package com.ivms6.core.util;

import java.io.InputStream;

/**
 * Stand-in for the iVMS-6 core library's ClassLoaderUtil (not served by any registry).
 */
public class ClassLoaderUtil {

    /**
     * @return the classpath resource as a stream, null where absent
     */
    public static InputStream getStream(String path) {
        return ClassLoaderUtil.class.getClassLoader().getResourceAsStream(path);
    }
}
