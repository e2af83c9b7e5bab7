/*
 * Contract for handing a parsed ListenerProtocol to a protocol-specific register.
 */
package com.hikvision.swdf.core.notify.register;

import com.hikvision.swdf.core.notify.protocol.ListenerProtocol;

public interface IListenerRegister {

    /**
     * 注册代理
     * @param protocol
     */
    void regist(ListenerProtocol protocol);
}
