/*
 * Reads the first type argument of a class's direct generic superclass through reflection, falling
 * back to Object.class when there is none.
 */
package com.hikvision.cms.cache.core.tools;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型工具
 */
public class GenericsUtils {

    /**
     * 取类的泛型父类的第一个类型参数，如 class A extends B&lt;C, D&gt; 得到 C
     * @return 第一个类型参数，没有时为 Object.class
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getSuperClassGenricType(Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            // Only a plain Class counts, so a type variable or a parameterized argument such as
            // List<String> also yields Object.class. For a class X extends A, where A extends
            // B<C>, the result is Object.class, because only the direct superclass is examined.
            if (params.length > 0 && params[0] instanceof Class) {
                return (Class<T>) params[0];
            }
        }
        return (Class<T>) Object.class;
    }
}
