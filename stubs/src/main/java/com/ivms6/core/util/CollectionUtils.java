package com.ivms6.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the iVMS-6 core library's CollectionUtils (not served by any registry).
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * 逗号分隔的字符串转为列表，如 "a,b" -> [a, b]
     */
    public static List<String> toList(String value) {
        List<String> list = new ArrayList<String>();
        for (String item : StringUtils.split(value, ',')) {
            list.add(item.trim());
        }
        return list;
    }
}
