/*
 * Contract for creating a register by protocol type and registering listeners.
 */
package com.hikvision.swdf.core.notify.register;

public interface IRegisterFactory {

    /**
     * 根据参数获取注册对象
     * @param protocolType
     * @return
     */
    IListenerRegister createRegister(String protocolType);

    /**
     * 注册监听人
     */
    void registListener();

}
