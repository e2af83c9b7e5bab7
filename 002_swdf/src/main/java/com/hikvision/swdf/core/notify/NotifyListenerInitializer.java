/*
 * Registers notification listeners once, on the first Spring application event, through the
 * injected register factory, which must be set before any event arrives.
 */
package com.hikvision.swdf.core.notify;

import com.hikvision.swdf.core.notify.register.IRegisterFactory;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 监听者初始化类
 * @ClassName NotifyListenerInitializer
 * @Description 注册监听者
 */
public class NotifyListenerInitializer implements ApplicationListener<ApplicationEvent> {

    /**
     * Static, so it is shared by every instance; once any instance registers, all of them skip
     * later events.
     */
    private static boolean init = false;

    private IRegisterFactory registerFactory;

    public void onApplicationEvent(ApplicationEvent event) {

        if (init) {
            return;
        }
        
        // If this throws, init stays false and the next event tries again.
        this.getRegisterFactory().registListener();
        
        init = true;
    }
    
    public IRegisterFactory getRegisterFactory() {
        return registerFactory;
    }
    public void setRegisterFactory(IRegisterFactory registerFactory) {
        this.registerFactory = registerFactory;
    }

}
