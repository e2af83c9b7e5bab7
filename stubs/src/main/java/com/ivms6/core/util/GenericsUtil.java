package com.ivms6.core.util;

/**
 * Stand-in for the iVMS-6 core library's GenericsUtil (not served by any registry).
 */
public class GenericsUtil {

    /**
     * @return true when the class or one of its superclasses implements the named interface
     */
    public static boolean isImplements(Class<?> clazz, String interfaceName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (i.getName().equals(interfaceName) || isImplements(i, interfaceName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
