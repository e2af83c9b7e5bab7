/*
 * Lets code outside Spring look up beans by name through a static ApplicationContext, which Spring
 * sets when this class is declared as a bean.
 */
package com.hikvision.swdf.core;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 按名称查找Spring bean；自身作为bean声明，由容器注入ApplicationContext
 */
public class ServiceLocator implements ApplicationContextAware {

    /**
     * Static, so all callers share the last context set; before it is set, every lookup returns
     * null.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        ServiceLocator.applicationContext = context;
    }

    /**
     * @return 该名称的bean，不存在时为null
     */
    public static Object findService(String name) {
        // Checking containsBean first keeps getBean from throwing for unknown names, so a missing
        // bean gives null.
        if (applicationContext == null || !applicationContext.containsBean(name)) {
            return null;
        }
        return applicationContext.getBean(name);
    }
}
