/*
 * Extends commons-lang StringUtils with parsers for configuration strings. They trim the input
 * first and return a given default instead of throwing.
 */
package com.hikvision.cms.cache.core.tools;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 字符串工具：commons-lang 的 StringUtils 加上配置值的数值、布尔转换
 */
public class StringUtil extends StringUtils {

    /**
     * @return 整数值，空白或无法解析时为0
     */
    public static int toInteger(String value) {
        return toInteger(value, 0);
    }

    /**
     * @return 整数值，空白或无法解析时为默认值
     */
    public static int toInteger(String value, int defaultValue) {
        // trim maps null to null, and NumberUtils.toInt returns the default for null or bad text,
        // so " 42 " gives 42 and "4x" gives the default.
        return NumberUtils.toInt(trim(value), defaultValue);
    }

    /**
     * @return 长整数值，空白或无法解析时为默认值
     */
    public static long toLong(String value, long defaultValue) {
        return NumberUtils.toLong(trim(value), defaultValue);
    }

    /**
     * @return 布尔值，空白或无法解析时为默认值
     */
    public static Boolean toBoolean(String value, Boolean defaultValue) {
        // toBooleanObject accepts words such as true, yes and on and their opposites. Anything
        // else gives null and so the default, which may itself be null.
        Boolean result = BooleanUtils.toBooleanObject(trim(value));
        return result == null ? defaultValue : result;
    }
}
